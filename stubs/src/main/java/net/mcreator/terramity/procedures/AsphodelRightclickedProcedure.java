// Stand-in for the Terramity mod's AsphodelRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AsphodelRightclickedProcedure {
}
