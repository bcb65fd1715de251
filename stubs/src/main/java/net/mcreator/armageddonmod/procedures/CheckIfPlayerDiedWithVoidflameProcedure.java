// Stand-in for the Armageddon mod's CheckIfPlayerDiedWithVoidflameProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class CheckIfPlayerDiedWithVoidflameProcedure {
}
