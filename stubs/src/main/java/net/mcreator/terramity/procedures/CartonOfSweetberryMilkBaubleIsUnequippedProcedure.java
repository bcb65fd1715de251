// Stand-in for the Terramity mod's CartonOfSweetberryMilkBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfSweetberryMilkBaubleIsUnequippedProcedure {
}
