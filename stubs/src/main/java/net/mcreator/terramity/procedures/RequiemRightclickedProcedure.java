// Stand-in for the Terramity mod's RequiemRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class RequiemRightclickedProcedure {
}
