// Stand-in for the Terramity mod's LeatherBeltBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class LeatherBeltBaubleIsUnequippedProcedure {
}
