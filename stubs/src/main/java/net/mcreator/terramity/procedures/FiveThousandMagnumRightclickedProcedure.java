// Stand-in for the Terramity mod's FiveThousandMagnumRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class FiveThousandMagnumRightclickedProcedure {
}
