// Stand-in for the Terramity mod's OlympusRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class OlympusRightclickedProcedure {
}
