// Stand-in for the Terramity mod's ChthonicNectarBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class ChthonicNectarBaubleIsEquippedProcedure {
}
