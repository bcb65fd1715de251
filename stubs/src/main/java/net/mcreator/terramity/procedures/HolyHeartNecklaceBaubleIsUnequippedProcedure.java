// Stand-in for the Terramity mod's HolyHeartNecklaceBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class HolyHeartNecklaceBaubleIsUnequippedProcedure {
}
