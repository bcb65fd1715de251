// Stand-in for the Armageddon mod's CheckIfPlayerDiedWithSunburnProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class CheckIfPlayerDiedWithSunburnProcedure {
}
