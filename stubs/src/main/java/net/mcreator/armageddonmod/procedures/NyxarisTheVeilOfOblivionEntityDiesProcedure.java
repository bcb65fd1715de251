// Stand-in for the Armageddon mod's NyxarisTheVeilOfOblivionEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class NyxarisTheVeilOfOblivionEntityDiesProcedure {
}
