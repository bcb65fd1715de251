// Stand-in for the Terramity mod's MeteorGunRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class MeteorGunRightclickedProcedure {
}
