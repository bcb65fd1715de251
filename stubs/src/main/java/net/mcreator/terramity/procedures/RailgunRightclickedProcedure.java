// Stand-in for the Terramity mod's RailgunRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class RailgunRightclickedProcedure {
}
