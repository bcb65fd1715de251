// Stand-in for the Terramity mod's TerramityMod: only the members this project calls.
package net.mcreator.terramity;

public class TerramityMod {
}
