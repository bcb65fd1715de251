// Stand-in for the Terramity mod's FortunesFavorRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class FortunesFavorRightclickedProcedure {
}
