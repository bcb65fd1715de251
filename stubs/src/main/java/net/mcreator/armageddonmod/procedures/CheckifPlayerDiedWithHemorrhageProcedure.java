// Stand-in for the Armageddon mod's CheckifPlayerDiedWithHemorrhageProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class CheckifPlayerDiedWithHemorrhageProcedure {
}
