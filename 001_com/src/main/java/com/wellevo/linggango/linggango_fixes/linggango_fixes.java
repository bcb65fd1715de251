/*
 * Forge calls this constructor for the mod. It first registers the common config spec from
 * BlendConfig, then hooks the handler classes onto the Forge game event bus. EntityRelatedFixes is
 * registered as a class, so only its static subscriber methods receive events. Each other handler
 * is given the bus through its own register method.
 */
package com.wellevo.linggango.linggango_fixes;

import com.wellevo.linggango.linggango_fixes.fixes.blend.BlendConfig;
import com.wellevo.linggango.linggango_fixes.fixes.bossesrise.UnderworldKnightTuning;
import com.wellevo.linggango.linggango_fixes.fixes.fallentraits.FallenTraitsFixes;
import com.wellevo.linggango.linggango_fixes.fixes.macabre.AttributeCompatibilityFix;
import com.wellevo.linggango.linggango_fixes.fixes.macabre.EntityRelatedFixes;
import com.wellevo.linggango.linggango_fixes.fixes.macabre.LeafDecayFix;
import com.wellevo.linggango.linggango_fixes.fixes.summonity.SummonityDefaultsOnRespawnFix;
import com.wellevo.linggango.linggango_fixes.fixes.summonity.SummonityDroneModifierFix;
import com.wellevo.linggango.linggango_fixes.fixes.summonity.SummonityWarHornRemap;
import com.wellevo.linggango.linggango_fixes.fixes.terracurio.TerraCurioFixes;
import com.wellevo.linggango.linggango_fixes.fixes.terramity.TerramityCurioAttributes;
import com.wellevo.linggango.linggango_fixes.fixes.visibility.NeverInvisibleFix;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Mod entry point (modid {@code linggango_fixes}). Registers the common {@link BlendConfig} spec and hooks each
 * fix from the {@code fixes.<mod>} packages onto the Forge event bus.
 */
@Mod(linggango_fixes.MOD_ID)
public class linggango_fixes {
    public static final String MOD_ID = "linggango_fixes";

    public linggango_fixes() {
        // Registering the spec in the constructor ties it to this mod as a COMMON config during
        // mod construction.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, BlendConfig.SPEC);

        // This is the game event bus. Mod lifecycle events, such as the load-complete event used
        // by the attribute range class, arrive on the mod bus instead.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        forgeBus.register(EntityRelatedFixes.class);
        AttributeCompatibilityFix.register(forgeBus);
        LeafDecayFix.register(forgeBus);
        TerramityCurioAttributes.register(forgeBus);
        TerraCurioFixes.register(forgeBus);
        SummonityDroneModifierFix.register(forgeBus);
        SummonityWarHornRemap.register(forgeBus);
        SummonityDefaultsOnRespawnFix.register(forgeBus);
        NeverInvisibleFix.register(forgeBus);
        UnderworldKnightTuning.register(forgeBus);
        FallenTraitsFixes.register(forgeBus);
    }
}
