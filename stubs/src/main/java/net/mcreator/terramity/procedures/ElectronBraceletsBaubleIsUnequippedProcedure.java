// Stand-in for the Terramity mod's ElectronBraceletsBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class ElectronBraceletsBaubleIsUnequippedProcedure {
}
