// Stand-in for the Terramity mod's CartonOfChocolateMilkBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfChocolateMilkBaubleIsUnequippedProcedure {
}
