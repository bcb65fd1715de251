// Stand-in for the Rhino mod's ScriptRuntime: only the members this project calls.
package dev.latvian.mods.rhino;

public class ScriptRuntime {
}
