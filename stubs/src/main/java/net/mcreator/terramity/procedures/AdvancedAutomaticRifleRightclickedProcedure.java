// Stand-in for the Terramity mod's AdvancedAutomaticRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AdvancedAutomaticRifleRightclickedProcedure {
}
