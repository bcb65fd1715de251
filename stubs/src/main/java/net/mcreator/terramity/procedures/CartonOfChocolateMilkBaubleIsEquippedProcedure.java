// Stand-in for the Terramity mod's CartonOfChocolateMilkBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CartonOfChocolateMilkBaubleIsEquippedProcedure {
}
