// Stand-in for the Terramity mod's GuardiansHandBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class GuardiansHandBaubleIsEquippedProcedure {
}
