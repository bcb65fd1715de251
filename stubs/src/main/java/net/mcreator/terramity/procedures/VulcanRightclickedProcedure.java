// Stand-in for the Terramity mod's VulcanRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class VulcanRightclickedProcedure {
}
