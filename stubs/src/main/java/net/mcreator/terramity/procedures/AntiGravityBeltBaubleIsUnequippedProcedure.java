// Stand-in for the Terramity mod's AntiGravityBeltBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AntiGravityBeltBaubleIsUnequippedProcedure {
}
