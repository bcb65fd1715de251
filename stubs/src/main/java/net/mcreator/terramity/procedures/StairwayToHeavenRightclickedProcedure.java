// Stand-in for the Terramity mod's StairwayToHeavenRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class StairwayToHeavenRightclickedProcedure {
}
