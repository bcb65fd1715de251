/*
 * Drives LinggangoEvents through the Host by posting Forge events, running commands, sending the
 * selection packet and ticking the server, then reads back saved data, entity values, effects and
 * client flags. The cases cover command permission, first-join setup, tier scaling on join, damage
 * rules, the cozy tick, herd revenge, protection before setup, the cripple overlay and chaos
 * unlocking. Config edits made through set take effect straight away because set reloads the
 * configs. A shared reset at both ends of each test returns the configs, saved difficulty and
 * spawned Beasts to their starting state.
 */
package com.wellevo.linggango.difficulty_enhancement;

import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.BEAST;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.COMMON;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.OTHER_BEAST;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.choose;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.data;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.overworld;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.set;
import static com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.Beast;
import com.wellevo.linggango.difficulty_enhancement.client.DifficultySelectionScreen;

import example.Host;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

class LinggangoEventsTest {
    private final Host host = Host.get();

    /**
     * Running the reset both before and after each test also clears state left by a test that
     * failed partway.
     */
    @BeforeEach
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    /**
     * Reads the same "linggango_setup_stage" key that settledPlayer writes.
     */
    private static int stage(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128451_("linggango_setup_stage");
    }

    @Test
    void commandOpensTheSelectionScreenForOperatorsOnly() {
        // The host's own player can run the command, and the screen opens; a player added at level
        // 0 gets "Unknown command" and no screen.
        host.run("difficultyenhancement");
        assertInstanceOf(DifficultySelectionScreen.class, host.screen());

        host.client().m_91152_(null);
        ServerPlayer guest = host.addPlayer("Visitor", 0);
        assertTrue(host.runAs(guest, "difficultyenhancement").get(0).startsWith("Unknown command"));
        assertNull(host.screen());
    }

    @Test
    void firstJoinPromptsOrAutoSelectsAndALaterJoinIsPastSetup() {
        // Under the default config, a login before setup opens the screen and leaves the stage at
        // 0 and setupComplete false.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player()));
        assertInstanceOf(DifficultySelectionScreen.class, host.screen());
        assertEquals(0, stage(host.player()));
        assertFalse(data().setupComplete);

        // The screen is cleared first, so the later assertNull shows that auto-selection opened
        // nothing.
        host.client().m_91152_(null);
        set(COMMON, "general", "autoSelectDifficulty", "true");
        set(COMMON, "general", "defaultAutoDifficulty", "\"torture\"");
        set(COMMON, "torture", "commands", "[\"probe %player%\"]");
        // With auto-select on and torture as the default, the first join completes setup without
        // the screen: the difficulty is torture, the stage is 1, and torture's command runs with
        // %player% replaced by the name, giving ["First"].
        ServerPlayer first = host.addPlayer("First", 0);
        assertTrue(data().setupComplete);
        assertEquals("torture", data().difficultyId);
        assertEquals("torture", LinggangoEvents.getCurrentDifficulty(overworld()).id);
        assertEquals(1, stage(first));
        assertEquals(List.of("First"), DifficultyTestWorld.PROBED);
        assertNull(host.screen());

        set(COMMON, "general", "autoSelectDifficulty", "false");
        // Once setup is complete, a later join reaches stage 1 even with auto-select off, and the
        // tier's commands don't run again.
        assertEquals(1, stage(host.addPlayer("Later", 0)));
        assertEquals(List.of("First"), DifficultyTestWorld.PROBED);
    }

    @Test
    void joiningMobsGetTheTierHealthExceptPlayersBlacklistedTypesTheDragonAndBosses() {
        choose("torture", false);
        // Spawned with 10, the Beast reads 20 on both values under torture; the joining player
        // keeps 20.
        Beast beast = spawn(BEAST, 0, 64, 0, 10);
        assertEquals(20.0, beast.m_21233_());
        assertEquals(20f, beast.m_21223_());
        ServerPlayer player = host.addPlayer("Tall", 0);
        assertEquals(20.0, player.m_21233_());
        EnderDragon dragon = new EnderDragon(EntityType.f_20565_, overworld());
        overworld().m_7967_(dragon);
        // The dragon ends with its attribute's base value, so no tier scaling was applied.
        assertEquals(dragon.m_21051_(Attributes.f_22276_).m_22115_(), dragon.m_21233_());

        set(COMMON, "general", "entityBlacklist", "[\"test:other_beast\"]");
        // A type listed in entityBlacklist keeps the 10 it was spawned with.
        assertEquals(10.0, spawn(OTHER_BEAST, 0, 64, 0, 10).m_21233_());
        set(COMMON, "general", "applyToBosses", "false");
        @SuppressWarnings({ "unchecked", "rawtypes" })
        EnderDragon boss = new EnderDragon((EntityType) EntityType.f_20496_, overworld());
        overworld().m_7967_(boss);
        assertEquals(boss.m_21051_(Attributes.f_22276_).m_22115_(), boss.m_21233_());
    }

    @Test
    void playerDamageFollowsTheTierWithFallCripplingAndBleeding() {
        set(COMMON, "normal", "dmgMultiplier", "2.0");
        // With normal's dmgMultiplier at 2.0, a mob's 5 becomes 10 and takes 100 down to 90.
        choose("normal", false);
        ServerPlayer player = DifficultyTestWorld.settledPlayer("Hurt");
        Beast beast = spawn(BEAST, 0, 64, 0, 10);
        player.m_6469_(new DamageSource("mob", beast, beast), 5f);
        assertEquals(90f, player.m_21223_());

        set(COMMON, "mechanics", "bleedingChance", "1.0");
        // bleedingChance 1.0 makes the bleed roll always succeed. On torture a fall of 2 costs 3
        // (87) with no f_19597_ effect yet.
        choose("torture", false);
        player.m_6469_(new DamageSource("fall", null, null), 2f);
        assertEquals(87f, player.m_21223_());
        assertNull(player.m_21124_(MobEffects.f_19597_));
        // A fall of 4 costs 6 (81) and cripples: f_19597_ at amplifier 2, f_19613_ at 1, and the
        // chat message.
        player.m_6469_(new DamageSource("fall", null, null), 4f);
        assertEquals(81f, player.m_21223_());
        assertEquals(2, player.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(1, player.m_21124_(MobEffects.f_19613_).m_19564_());
        assertTrue(player.messages().stream().anyMatch(m -> m.getString().equals("You're Crippled!")));
        // Torture turns the mob's 5 into 10 (81 to 71), adds f_19615_ at amplifier 0, and leaves
        // an exhaustion of 0.5.
        player.m_6469_(new DamageSource("mob", beast, beast), 5f);
        assertEquals(71f, player.m_21223_());
        assertEquals(0, player.m_21124_(MobEffects.f_19615_).m_19564_());
        assertEquals(0.5f, player.m_36324_().exhaustion());
    }

    @Test
    void cozyRegeneratesAndGivesAirUnderwater() {
        choose("cozy", false);
        ServerPlayer player = DifficultyTestWorld.settledPlayer("Cozy");
        // The tick starts from 50 with f_19797_ at 100, eyes in f_13131_ and air at 100. One tick
        // gives 51 and 104, and a fall of 4 then costs only 2 (51 to 49).
        player.m_21153_(50f);
        player.f_19797_ = 100;
        player.setEyeInFluid(FluidTags.f_13131_);
        player.m_20301_(100);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(player));
        assertEquals(51f, player.m_21223_());
        assertEquals(104, player.m_20146_());
        player.m_6469_(new DamageSource("fall", null, null), 4f);
        assertEquals(49f, player.m_21223_());
    }

    @Test
    void hittingAnAnimalTurnsItAndThreeOfItsKindNearbyOnTheAttacker() {
        choose("extreme", false);
        ServerPlayer attacker = DifficultyTestWorld.settledPlayer("Hunter");
        // The victim stands at x 0, four kin at x 1 to 4, one kin at x 20, and an other_beast at
        // (1, 1).
        Beast victim = spawn(BEAST, 0, 64, 0, 10);
        List<Beast> herd = List.of(spawn(BEAST, 1, 64, 0, 10), spawn(BEAST, 2, 64, 0, 10), spawn(BEAST, 3, 64, 0, 10), spawn(BEAST, 4, 64, 0, 10));
        Beast far = spawn(BEAST, 20, 64, 0, 10);
        Beast other = spawn(OTHER_BEAST, 1, 64, 1, 10);
        // The hit turns the victim on the attacker, but exactly 3 of the 4 nearby kin, never the
        // far one or the other type.
        victim.m_6469_(new DamageSource("player", attacker, attacker), 1f);
        assertSame(attacker, victim.m_5448_());
        assertSame(attacker, victim.m_21188_());
        assertEquals(3, herd.stream().filter(b -> b.m_5448_() == attacker).count());
        assertNull(far.m_5448_());
        assertNull(other.m_5448_());

        // A creative attacker turns nothing, and neither does a survival attacker on normal.
        Beast spared = spawn(BEAST, 50, 64, 0, 10);
        attacker.m_143403_(GameType.CREATIVE);
        spared.m_6469_(new DamageSource("player", attacker, attacker), 1f);
        assertNull(spared.m_5448_());
        choose("normal", false);
        attacker.m_143403_(GameType.SURVIVAL);
        spared.m_6469_(new DamageSource("player", attacker, attacker), 1f);
        assertNull(spared.m_5448_());
    }

    @Test
    void untilTheWorldIsSetUpThePlayerIsUnhurtAndRestored() {
        ServerPlayer player = host.addPlayer("Newcomer", 0);
        // Before setup the hit is refused (false) and the value stays 20.
        assertFalse(player.m_6469_(new DamageSource("mob", null, null), 5f));
        assertEquals(20f, player.m_21223_());
        player.m_21153_(3f);
        player.m_20254_(5);
        player.f_19789_ = 12f;
        player.m_20301_(10);
        player.m_36324_().m_38705_(4);
        player.f_19797_ = 8;
        // One server tick puts every changed value back to the asserted figures: 20, false, 0, 300
        // and 20.
        host.serverTick();
        assertEquals(20f, player.m_21223_());
        assertFalse(player.m_6060_());
        assertEquals(0f, player.f_19789_);
        assertEquals(300, player.m_20146_());
        assertEquals(20, player.m_36324_().m_38702_());
    }

    @Test
    void crippleOverlayShowsOnlyWithBothCrippleEffects() {
        Player local = host.client().f_91074_;
        // Each frame draws into a fresh GuiGraphics, so blitted() holds only that frame's draws.
        // Only the frame after applyCrippleEffect draws the vignette texture; the frames before it
        // and after the later f_19597_ effect at amplifier 0 draw nothing.
        GuiGraphics plain = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(null, plain, VanillaGuiOverlay.VIGNETTE.type()));
        LinggangoEvents.applyCrippleEffect(local, 100);
        GuiGraphics crippled = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(new com.mojang.blaze3d.platform.Window(427, 240), crippled, VanillaGuiOverlay.VIGNETTE.type()));
        local.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0));
        GuiGraphics slowOnly = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(null, slowOnly, VanillaGuiOverlay.VIGNETTE.type()));
        assertTrue(plain.blitted().isEmpty());
        assertEquals(List.of(new ResourceLocation("textures/misc/vignette.png")), crippled.blitted());
        assertTrue(slowOnly.blitted().isEmpty());
    }

    @Test
    void chaosUnlocksPerPlayerFromTheAdvancementAndForAllThroughTheApi() {
        // Completing the_shadow_keeper sets the client flag at login but not the world-wide
        // unlock, and a later choice keeps the client flag.
        Advancement keeper = new Advancement(new ResourceLocation("armageddon_mod", "the_shadow_keeper"));
        host.server().m_129889_().add(keeper);
        host.player().m_8960_().m_135988_(keeper, "done");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player()));
        assertTrue(LinggangoEvents.clientChaosUnlocked);
        assertFalse(LinggangoEvents.isChaosUnlocked(overworld()));
        choose("extreme", true);
        assertTrue(LinggangoEvents.clientChaosUnlocked, "a choice keeps the player's own unlock");
        assertEquals("extreme", LinggangoEvents.getCurrentDifficulty(host.client().f_91073_).id);
        assertEquals("extreme", LinggangoEvents.getCurrentDifficulty(overworld()).id);

        // Undoing the criterion clears the client flag at the next login; unlockChaos then sets
        // both flags and is saved under "chaosUnlocked".
        host.player().m_8960_().m_135996_(keeper).setDone(false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player()));
        assertFalse(LinggangoEvents.clientChaosUnlocked);
        LinggangoEvents.unlockChaos(overworld());
        assertTrue(LinggangoEvents.isChaosUnlocked(overworld()));
        assertTrue(LinggangoEvents.clientChaosUnlocked);
        CompoundTag saved = data().m_7176_(new CompoundTag());
        assertTrue(saved.m_128471_("chaosUnlocked"));
    }
}
