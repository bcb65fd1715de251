/*
 * Checks three behaviours of the fallen traits fixes on one host server. A shredder hit moves part
 * of the player's Attributes.f_22284_ value to the mob. The mob leaving the level gives that value
 * back and drops its scoreboard team entry. A mimic's death empties only the equipment slots
 * recorded as copied. The first two parts share the same player and mob, so the give-back check
 * depends on the steal done just before it.
 */
package com.wellevo.linggango.linggango_fixes.fixes.fallentraits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import dev.xkmc.l2damagetracker.contents.attack.AttackCache;
import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;
import dev.xkmc.l2hostility.content.logic.TraitEffectCache;
import example.Host;
import net.kayn.fallen_traits.content.traits.legendary.MimicTrait;
import net.kayn.fallen_traits.init.FTTraits;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

class FallenTraitsFixesTest {
    @Test
    void shredderStealIsCappedAndGivenBackAndTraitLeftoversAreCleared() {
        Host host = Host.get();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.addPlayer("Shredded", 0);
        // A base of 10 makes the split visible: after the hit the player holds 5 and the mob 5, so
        // 5 was moved rather than the whole 10.
        player.m_21051_(Attributes.f_22284_).m_22100_(10);
        Wight mob = new Wight(null, level);
        MobTraitCap cap = new MobTraitCap();
        MobTraitCap.HOLDER.attach(mob, cap);
        AttackCache cache = new AttackCache();
        cache.setLivingHurtEvent(new LivingHurtEvent(player, new DamageSource("mob", mob, mob), 6f));
        // The trait hook is called directly with level 10 and an attack cache whose hurt event
        // names the mob as the damage source's entities, so no real combat is needed.
        ShredderSteal.onHit(FTTraits.SHREDDER.get(), 10, mob, cache, new TraitEffectCache(player));
        assertEquals(5.0, player.m_21133_(Attributes.f_22284_), 1e-9);
        assertEquals(5.0, mob.m_21133_(Attributes.f_22284_), 1e-9);

        // Puts the mob's scoreboard name into the fallen_traits_clone_glow team so the leave-level
        // handling has an entry to remove; the null check after the event expects no team for that
        // name.
        PlayerTeam glow = level.m_6188_().m_83492_("fallen_traits_clone_glow");
        level.m_6188_().m_6546_(mob.m_6302_(), glow);
        mob.m_142687_(Entity.RemovalReason.KILLED);
        // The leave event is posted by hand after removal with reason KILLED; the handlers it
        // reaches must bring the player back to 10 and clear the team entry.
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(mob, level));
        assertEquals(10.0, player.m_21133_(Attributes.f_22284_), 1e-9);
        assertNull(level.m_6188_().m_83500_(mob.m_6302_()));

        Wight mimic = new Wight(null, level);
        MobTraitCap mimicCap = new MobTraitCap();
        // The mimic data lists only head as copied, so the death must replace the helmet with the
        // empty stack while the main-hand sword stays the very same instance.
        mimicCap.traits.put(FTTraits.MIMIC.get(), 1);
        mimicCap.getOrCreateData(FTTraits.MIMIC.get().getRegistryName(), MimicTrait.Data::new).copiedSlots.add("head");
        MobTraitCap.HOLDER.attach(mimic, mimicCap);
        ItemStack helmet = new ItemStack(new Item());
        ItemStack sword = new ItemStack(new Item());
        mimic.m_8061_(EquipmentSlot.HEAD, helmet);
        mimic.m_8061_(EquipmentSlot.MAINHAND, sword);
        // A generic source with no entities is enough to run the death.
        mimic.m_6667_(new DamageSource("generic", null, null));
        assertSame(ItemStack.f_41583_, mimic.m_6844_(EquipmentSlot.HEAD));
        assertSame(sword, mimic.m_21205_());
    }
}
