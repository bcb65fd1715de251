// Stand-in for the Armageddon mod's EldoraththeAncientBuilderEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class EldoraththeAncientBuilderEntityDiesProcedure {
}
