// Stand-in for the Terramity mod's LeatherBeltBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class LeatherBeltBaubleIsEquippedProcedure {
}
