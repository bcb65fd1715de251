// Stand-in for the Terramity mod's ElectronBraceletsBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class ElectronBraceletsBaubleIsEquippedProcedure {
}
