// Stand-in for the Terramity mod's EliteRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class EliteRifleRightclickedProcedure {
}
