// Stand-in for the Terramity mod's CartonOfGlowberryMilkBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfGlowberryMilkBaubleIsUnequippedProcedure {
}
