// Stand-in for the Terramity mod's RocketLauncherRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class RocketLauncherRightclickedProcedure {
}
