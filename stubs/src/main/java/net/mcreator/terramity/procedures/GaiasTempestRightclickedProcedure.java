// Stand-in for the Terramity mod's GaiasTempestRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class GaiasTempestRightclickedProcedure {
}
