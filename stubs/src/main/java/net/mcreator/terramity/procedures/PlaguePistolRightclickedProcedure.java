// Stand-in for the Terramity mod's PlaguePistolRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PlaguePistolRightclickedProcedure {
}
