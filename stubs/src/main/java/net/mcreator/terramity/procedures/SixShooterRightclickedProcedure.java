// Stand-in for the Terramity mod's SixShooterRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SixShooterRightclickedProcedure {
}
