// Stand-in for the Terramity mod's StepHeightUnequipProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class StepHeightUnequipProcedure {
}
