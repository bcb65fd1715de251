// Stand-in for the Terramity mod's AdvancedPistolRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AdvancedPistolRightclickedProcedure {
}
