// Stand-in for the Terramity mod's HolyHeartNecklaceBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class HolyHeartNecklaceBaubleIsEquippedProcedure {
}
