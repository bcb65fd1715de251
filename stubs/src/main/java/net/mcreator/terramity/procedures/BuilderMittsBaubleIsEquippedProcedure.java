// Stand-in for the Terramity mod's BuilderMittsBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BuilderMittsBaubleIsEquippedProcedure {
}
