// Stand-in for the Terramity mod's AntimatterRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AntimatterRifleRightclickedProcedure {
}
