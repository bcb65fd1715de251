// Stand-in for the Terramity mod's PlaguebringerRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PlaguebringerRightclickedProcedure {
}
