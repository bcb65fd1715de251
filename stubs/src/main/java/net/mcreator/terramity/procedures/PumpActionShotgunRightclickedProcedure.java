// Stand-in for the Terramity mod's PumpActionShotgunRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PumpActionShotgunRightclickedProcedure {
}
