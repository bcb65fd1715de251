// Stand-in for the Terramity mod's BigIronRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BigIronRightclickedProcedure {
}
