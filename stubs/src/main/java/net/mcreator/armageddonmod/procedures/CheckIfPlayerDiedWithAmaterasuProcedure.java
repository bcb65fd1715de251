// Stand-in for the Armageddon mod's CheckIfPlayerDiedWithAmaterasuProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class CheckIfPlayerDiedWithAmaterasuProcedure {
}
