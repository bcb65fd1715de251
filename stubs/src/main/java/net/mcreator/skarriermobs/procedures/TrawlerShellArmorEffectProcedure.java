// Stand-in for the Skarrier Mobs mod's TrawlerShellArmorEffectProcedure: only the members this project calls.
package net.mcreator.skarriermobs.procedures;

public class TrawlerShellArmorEffectProcedure {
}
