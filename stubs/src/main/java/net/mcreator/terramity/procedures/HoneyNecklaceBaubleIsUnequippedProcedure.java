// Stand-in for the Terramity mod's HoneyNecklaceBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class HoneyNecklaceBaubleIsUnequippedProcedure {
}
