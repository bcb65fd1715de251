// Stand-in for the Terramity mod's StepHeightEquipProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class StepHeightEquipProcedure {
}
