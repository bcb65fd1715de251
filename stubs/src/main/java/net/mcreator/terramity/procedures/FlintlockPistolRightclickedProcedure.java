// Stand-in for the Terramity mod's FlintlockPistolRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class FlintlockPistolRightclickedProcedure {
}
