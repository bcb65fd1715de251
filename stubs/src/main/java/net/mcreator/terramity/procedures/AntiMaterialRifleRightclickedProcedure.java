// Stand-in for the Terramity mod's AntiMaterialRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AntiMaterialRifleRightclickedProcedure {
}
