// Stand-in for the Terramity mod's OnyxStormRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class OnyxStormRightclickedProcedure {
}
