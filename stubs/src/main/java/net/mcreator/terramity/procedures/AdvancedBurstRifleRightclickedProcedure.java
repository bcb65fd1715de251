// Stand-in for the Terramity mod's AdvancedBurstRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AdvancedBurstRifleRightclickedProcedure {
}
