// Stand-in for the Terramity mod's CardboardNecklaceBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CardboardNecklaceBaubleIsUnequippedProcedure {
}
