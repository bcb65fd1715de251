// Stand-in for the Terramity mod's HellfireFlurryRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class HellfireFlurryRightclickedProcedure {
}
