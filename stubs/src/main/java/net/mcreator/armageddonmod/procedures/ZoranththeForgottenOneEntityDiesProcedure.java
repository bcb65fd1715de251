// Stand-in for the Armageddon mod's ZoranththeForgottenOneEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class ZoranththeForgottenOneEntityDiesProcedure {
}
