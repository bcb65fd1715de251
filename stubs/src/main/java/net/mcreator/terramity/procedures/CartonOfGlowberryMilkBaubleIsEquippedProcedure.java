// Stand-in for the Terramity mod's CartonOfGlowberryMilkBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfGlowberryMilkBaubleIsEquippedProcedure {
}
