/*
 * Declares an empty Forge mod class with no logic of its own.
 */
package com.wellevo.linggango.quest_additions_fix;

import net.minecraftforge.fml.common.Mod;

/**
 * Forge requires this id to match the modId in the mod's metadata.
 */
@Mod("quest_additions_fix")
public class QuestAdditionsFix {

}
