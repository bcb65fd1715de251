/*
 * Returns the difficulty id used by both AI goals. When difficulty_enhancement is loaded, it
 * reflectively calls getCurrentDifficulty and reads the public "id" field of the result.
 * Otherwise, or if any step throws, it returns "normal".
 */
package com.wellevo.linggango.armageddon_tactics.compat;

import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

public class DifficultyHook {
    public static String getDifficulty(Level level) {
        if (ModList.get().isLoaded("difficulty_enhancement")) {
            try {
                Class<?> eventsClass = Class.forName("com.wellevo.linggango.difficulty_enhancement.LinggangoEvents");
                Object diffDef = eventsClass.getMethod("getCurrentDifficulty", Level.class).invoke(null, level);
                return (String) diffDef.getClass().getField("id").get(diffDef);
            } catch (Exception e) {
                return "normal";
            }
        }
        return "normal";
    }
}
