// Stand-in for the Terramity mod's DivineInterventionRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DivineInterventionRightclickedProcedure {
}
