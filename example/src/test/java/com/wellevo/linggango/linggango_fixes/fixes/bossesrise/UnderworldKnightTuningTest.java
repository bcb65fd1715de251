package com.wellevo.linggango.linggango_fixes.fixes.bossesrise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import example.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.unusual.blockfactorysbosses.entity.SoulShockwaveEntity;
import net.unusual.blockfactorysbosses.entity.UnderworldKnightEntity;

class UnderworldKnightTuningTest {
    @Test
    void knightIsFasterTougherAndFansItsShockwavesInPhaseTwo() {
        ServerLevel level = Host.get().server().m_129783_();
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("block_factorys_bosses", "soul_shockwave"),
                new EntityType<SoulShockwaveEntity>(new ResourceLocation("block_factorys_bosses", "soul_shockwave"), SoulShockwaveEntity::new));
        ModList.get().add(new ModContainer("block_factorys_bosses"));
        try {
            EventBus bus = new EventBus();
            UnderworldKnightTuning.register(bus);
            UnderworldKnightEntity knight = new UnderworldKnightEntity(null, level);
            bus.post(new EntityJoinLevelEvent(knight, level));
            bus.post(new EntityJoinLevelEvent(knight, level));
            assertEquals(0.7 * 3, knight.m_21133_(Attributes.f_22279_), 1e-9);

            knight.m_20088_().m_135381_(UnderworldKnightEntity.DATA_armor_cooldown, 3);
            bus.post(new LivingEvent.LivingTickEvent(knight));
            assertEquals(5, knight.m_20088_().m_135370_(UnderworldKnightEntity.DATA_armor_cooldown));

            knight.m_20088_().m_135381_(UnderworldKnightEntity.DATA_hit_animtime, 45);
            LivingHurtEvent hurt = new LivingHurtEvent(knight, new DamageSource("generic", null, null), 20f);
            bus.post(hurt);
            assertEquals(1f, hurt.getAmount(), 1e-6);

            knight.m_20088_().m_135381_(UnderworldKnightEntity.DATA_boss_phase, 1);
            Wight target = new Wight(null, level);
            target.m_6034_(10, 0, 0);
            knight.m_6710_(target);
            SoulShockwaveEntity wave = new SoulShockwaveEntity(null, level);
            wave.m_5602_(knight);
            int before = level.entities().size();
            bus.post(new EntityJoinLevelEvent(wave, level));
            assertEquals(before + 3, level.entities().size());
        } finally {
            ModList.get().remove("block_factorys_bosses");
        }
    }
}
