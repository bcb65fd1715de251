// Stand-in for the Terramity mod's SwordsmansSarashiBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SwordsmansSarashiBaubleIsEquippedProcedure {
}
