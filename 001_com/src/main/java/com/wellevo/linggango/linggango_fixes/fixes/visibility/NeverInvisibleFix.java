/*
 * On the server, a lowest-priority listener for effects about to be applied looks at entities
 * whose type carries the never_invisible tag. For those entities it denies vanilla Invisibility
 * and the effect registered as irons_spellbooks:true_invisibility, and it clears the entity's
 * invisible flag. register must be given the Forge bus before anything is blocked.
 */
package com.wellevo.linggango.linggango_fixes.fixes.visibility;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Blocks Invisibility and irons_spellbooks' True Invisibility on entity types tagged
 * linggango_fixes:never_invisible (server side only).
 */
public final class NeverInvisibleFix {

    private static final TagKey<EntityType<?>> NEVER_INVISIBLE = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("linggango_fixes", "never_invisible"));
    /**
     * This effect is matched by registry key rather than by an effect object, so no class from
     * that mod is needed here.
     */
    private static final ResourceLocation TRUE_INVISIBILITY = new ResourceLocation("irons_spellbooks", "true_invisibility");

    private NeverInvisibleFix() {}

    public static void register(IEventBus forgeBus) {
        // LOWEST priority runs this after other listeners, so its DENY is the result left on the
        // event. Passing false means canceled events are not delivered.
        forgeBus.addListener(EventPriority.LOWEST, false, MobEffectEvent.Applicable.class, NeverInvisibleFix::onApplicable);
    }

    private static void onApplicable(MobEffectEvent.Applicable event) {
        LivingEntity target = event.getEntity();
        // Returns early on the client level and for any entity whose type lacks the tag.
        if (target.m_9236_().m_5776_() || !target.m_6095_().m_204039_(NEVER_INVISIBLE)) {
            return;
        }
        MobEffect effect = event.getEffectInstance().m_19544_();
        // Vanilla Invisibility is compared by identity. An effect with no registry key gives null,
        // which fails the equals instead of throwing.
        if (effect == MobEffects.f_19609_ || TRUE_INVISIBILITY.equals(ForgeRegistries.MOB_EFFECTS.getKey(effect))) {
            // Deny the effect and clear the invisibility flag.
            event.setResult(Event.Result.DENY);
            target.m_6842_(false);
        }
    }
}
