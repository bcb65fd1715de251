// Stand-in for the Terramity mod's HoneyNecklaceBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class HoneyNecklaceBaubleIsEquippedProcedure {
}
