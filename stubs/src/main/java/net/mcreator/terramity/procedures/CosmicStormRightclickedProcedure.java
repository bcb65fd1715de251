// Stand-in for the Terramity mod's CosmicStormRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CosmicStormRightclickedProcedure {
}
