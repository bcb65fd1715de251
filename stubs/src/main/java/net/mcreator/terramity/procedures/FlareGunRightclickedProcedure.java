// Stand-in for the Terramity mod's FlareGunRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class FlareGunRightclickedProcedure {
}
