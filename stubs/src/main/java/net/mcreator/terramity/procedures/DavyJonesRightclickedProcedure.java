// Stand-in for the Terramity mod's DavyJonesRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DavyJonesRightclickedProcedure {
}
