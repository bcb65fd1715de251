/*
 * Cleans up after fallen_traits effects through two Forge listeners. When a living entity leaves a
 * server level, armor its Shredder trait took is handed back. If its removal reason passes
 * m_146965_, its scoreboard entry is also dropped when it belongs to one of the trait glow teams.
 * When a mob with the Mimic trait dies on the server, the equipment slots the trait copied are
 * emptied.
 */
package com.wellevo.linggango.linggango_fixes.fixes.fallentraits;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;

import java.util.Set;

import net.kayn.fallen_traits.content.traits.legendary.MimicTrait;
import net.kayn.fallen_traits.init.FTTraits;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class FallenTraitsFixes {

    private static final Set<String> TRAIT_TEAMS = Set.of(
            "fallen_traits_clone_glow",
            "fallen_traits_infernal_glow"
    );

    private FallenTraitsFixes() {}


    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, EntityLeaveLevelEvent.class, FallenTraitsFixes::onLeave);

        // LOWEST priority means this runs after every higher-priority death listener.
        bus.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, FallenTraitsFixes::onDeath);
    }

    private static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof LivingEntity mob)) {
            return;
        }

        // Runs on every leave, not only when the removal reason passes m_146965_.
        ShredderSteal.giveBack(mob, level.m_7654_());

        Entity.RemovalReason reason = mob.m_146911_();
        if (reason != null && reason.m_146965_()) {
            Scoreboard scoreboard = level.m_6188_();
            PlayerTeam team = scoreboard.m_83500_(mob.m_6302_());
            // Only the listed glow teams are touched; membership in any other team is kept.
            if (team != null && TRAIT_TEAMS.contains(team.m_5758_())) {
                scoreboard.m_6519_(mob.m_6302_(), team);
            }
        }
    }

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || mob.m_9236_().m_5776_()
                || !MobTraitCap.HOLDER.isProper(mob)) {
            return;
        }

        MobTraitCap cap = MobTraitCap.HOLDER.get(mob);
        if (!cap.hasTrait(FTTraits.MIMIC.get())) return;

        MimicTrait.Data data = cap.getData(FTTraits.MIMIC.get().getRegistryName());
        if (data == null) return;

        // Slots are matched against copiedSlots by their m_20751_ name. Each matching slot is
        // overwritten, and slots that were not copied are left as they are.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (data.copiedSlots.contains(slot.m_20751_())) {
                mob.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }
}
