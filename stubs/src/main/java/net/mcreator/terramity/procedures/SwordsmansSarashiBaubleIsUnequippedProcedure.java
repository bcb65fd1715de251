// Stand-in for the Terramity mod's SwordsmansSarashiBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SwordsmansSarashiBaubleIsUnequippedProcedure {
}
