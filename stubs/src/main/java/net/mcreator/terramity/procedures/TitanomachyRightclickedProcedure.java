// Stand-in for the Terramity mod's TitanomachyRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class TitanomachyRightclickedProcedure {
}
