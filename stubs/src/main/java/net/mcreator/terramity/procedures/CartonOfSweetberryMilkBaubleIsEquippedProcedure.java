// Stand-in for the Terramity mod's CartonOfSweetberryMilkBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfSweetberryMilkBaubleIsEquippedProcedure {
}
