// Stand-in for the Terramity mod's BlasphemicRaptureRightclickedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BlasphemicRaptureRightclickedProcedure {
}
