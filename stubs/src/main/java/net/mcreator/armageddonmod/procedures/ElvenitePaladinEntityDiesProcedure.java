// Stand-in for the Armageddon mod's ElvenitePaladinEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class ElvenitePaladinEntityDiesProcedure {
}
