// Stand-in for the Terramity mod's SawedOffShotgunRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SawedOffShotgunRightclickedProcedure {
}
