// Stand-in for the Terramity mod's BasicPistolRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BasicPistolRightclickedProcedure {
}
