// Stand-in for the Terramity mod's CelestialSixtyRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CelestialSixtyRightclickedProcedure {
}
