// Stand-in for the Terramity mod's NihilityRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class NihilityRightclickedProcedure {
}
