// Stand-in for the Terramity mod's AntiGravityBeltBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AntiGravityBeltBaubleIsEquippedProcedure {
}
