// Stand-in for the Terramity mod's AmbrosiaBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AmbrosiaBaubleIsEquippedProcedure {
}
