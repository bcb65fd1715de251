// Stand-in for the Terramity mod's SuppressedAdvancedPistolRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SuppressedAdvancedPistolRightclickedProcedure {
}
