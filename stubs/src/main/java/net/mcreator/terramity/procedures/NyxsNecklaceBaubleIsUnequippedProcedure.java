// Stand-in for the Terramity mod's NyxsNecklaceBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class NyxsNecklaceBaubleIsUnequippedProcedure {
}
