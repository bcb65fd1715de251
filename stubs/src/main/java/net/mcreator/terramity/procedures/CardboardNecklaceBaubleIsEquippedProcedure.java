// Stand-in for the Terramity mod's CardboardNecklaceBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CardboardNecklaceBaubleIsEquippedProcedure {
}
