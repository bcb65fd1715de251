// Stand-in for the Terramity mod's ConductiteLaserRifleRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class ConductiteLaserRifleRightclickedProcedure {
}
