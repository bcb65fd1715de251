// Stand-in for the Terramity mod's BasicRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BasicRifleRightclickedProcedure {
}
