/*
 * Reports whether mob griefing at a position is blocked by an FTB Chunks claim whose team
 * disallows it. It answers false when FTB Chunks is absent, the level's m_5776_ check is true, the
 * claim manager isn't loaded, or the chunk is unclaimed.
 */
package com.wellevo.linggango.linggango_fixes.fixes.claims;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

public final class ClaimGuard {

    /**
     * Read once when the class initialises.
     */
    private static final boolean FTB_CHUNKS = ModList.get().isLoaded("ftbchunks");

    private ClaimGuard() {}


    public static boolean mobGriefingDenied(Level level, BlockPos pos) {
        // The short-circuit means FtbChunks is reached only when FTB Chunks is loaded.
        return FTB_CHUNKS && !level.m_5776_() && FtbChunks.denied(level, pos);
    }

    /**
     * Holds every FTB Chunks API use, so those uses run only after FTB_CHUNKS is confirmed.
     */
    private static final class FtbChunks {
        static boolean denied(Level level, BlockPos pos) {
            FTBChunksAPI.API api = FTBChunksAPI.api();
            if (!api.isManagerLoaded()) return false;
            ClaimedChunk chunk = api.getManager().getChunk(new ChunkDimPos(level, pos));
            return chunk != null && !chunk.getTeamData().allowMobGriefing();
        }
    }
}
