// Stand-in for the Rhino mod's Scriptable: only the members this project calls.
package dev.latvian.mods.rhino;

public class Scriptable {
}
