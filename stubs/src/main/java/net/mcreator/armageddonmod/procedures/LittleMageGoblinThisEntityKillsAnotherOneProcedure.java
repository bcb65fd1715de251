// Stand-in for the Armageddon mod's LittleMageGoblinThisEntityKillsAnotherOneProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class LittleMageGoblinThisEntityKillsAnotherOneProcedure {
}
