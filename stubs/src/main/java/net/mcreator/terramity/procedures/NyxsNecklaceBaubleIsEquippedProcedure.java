// Stand-in for the Terramity mod's NyxsNecklaceBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class NyxsNecklaceBaubleIsEquippedProcedure {
}
