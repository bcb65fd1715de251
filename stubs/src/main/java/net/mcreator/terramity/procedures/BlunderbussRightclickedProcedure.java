// Stand-in for the Terramity mod's BlunderbussRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BlunderbussRightclickedProcedure {
}
