/*
 * Tests the class_enhancement mod through the Host. It covers the operator command and login flow
 * that open ClassSelectionScreen, picking a class on that screen, the protection given to players
 * without a class, config-defined classes, and ClassApi with its events. withConfig edits
 * class_enhancement.toml only for the length of one check. After every test, reset puts back the
 * host player's persisted data, saved class and client class id, so no test sees another test's
 * choice.
 */
package com.wellevo.linggango.class_enhancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.class_api.ClassApi;
import com.wellevo.linggango.class_api.SkillState;
import com.wellevo.linggango.class_api.event.ClassAvailabilityEvent;
import com.wellevo.linggango.class_api.event.ClassChangeEvent;
import com.wellevo.linggango.class_api.event.ClassKitEvent;
import com.wellevo.linggango.class_api.feature.SkillControl;
import com.wellevo.linggango.class_enhancement.client.ClassSelectionScreen;
import com.wellevo.linggango.class_enhancement.client.ClientAccess;
import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

class ClassEnhancementTest {
    private final Host host = Host.get();
    /**
     * JUnit builds a new instance for each test method, so this is read before each test; reset
     * stores it back under PlayerPersisted.
     */
    private final CompoundTag persisted = host.player().getPersistentData().m_128469_("PlayerPersisted").m_6426_();

    @AfterEach
    void reset() {
        host.client().m_91152_(null);
        host.player().getPersistentData().m_128365_("PlayerPersisted", persisted);
        // Drops the host player's entry from the world's saved class map, so the next test starts
        // with no class.
        ClassEnhancement.ClassSavedData.get(host.player().m_284548_()).playerClasses.remove(host.player().m_20148_());
        ClientAccess.syncClassId("");
    }

    private static String id(ServerPlayer p) { return ClassApi.idOf(p); }

    private void tick(int times) {
        for (int i = 0; i < times; i++) host.serverTick();
    }

    /** Edits class_enhancement.toml, reloads it, runs the check, then restores the file. */
    private void withConfig(UnaryOperator<String> edit, Runnable check) throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("class_enhancement.toml");
        String original = Files.readString(file);
        try {
            Files.writeString(file, edit.apply(original));
            host.reloadConfigs("class_enhancement");
            check.run();
        } finally {
            // Runs in finally, so a failed check can't leave an edited config behind for other
            // tests.
            Files.writeString(file, original);
            host.reloadConfigs("class_enhancement");
        }
    }

    private void pickAndConfirm(String name) throws InterruptedException {
        // Fails unless the selection screen is open, then presses the first button whose label
        // equals the class name.
        ClassSelectionScreen screen = assertInstanceOf(ClassSelectionScreen.class, host.screen());
        screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.m_6035_().getString().equals(name)).findFirst().orElseThrow().m_5691_();
        Thread.sleep(40); // the confirm button fades in as frames pass
        screen.m_88315_(new GuiGraphics(), 0, 0, 0f);
        screen.m_7933_(257, 0, 0); // Enter
    }

    @Test
    void commandOpensTheSelectionScreenForOperatorsOnly() {
        host.run("classenhancement");
        assertInstanceOf(ClassSelectionScreen.class, host.screen());
        assertEquals("Class Selection", host.screen().m_96636_().getString());
        host.client().m_91152_(null);
        // A level-0 player gets Unknown command, and no screen opens.
        assertTrue(host.runAs(host.addPlayer("Visitor", 0), "classenhancement").get(0).startsWith("Unknown command"));
        assertNull(host.screen());
    }

    @Test
    void loginSyncsTheClassesAndOpensTheMenuAfterTheDelayOrAfterTheDifficultyChoice() {
        ServerPlayer dev = host.player();
        // The login sync must replace this stale id; the null check below confirms it was cleared.
        ClientAccess.syncClassId("stale");
        LinggangoEvents.DifficultySavedData world = LinggangoEvents.DifficultySavedData.get(host.server().m_129783_());
        world.setupComplete = true; // the world's difficulty was chosen
        // With the difficulty already chosen, the menu opens after exactly 40 server ticks: it is
        // absent after 39 and open after the 40th.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
        assertEquals(List.of("warrior", "ranger", "tanker", "none"), ClassEnhancement.CLASSES.stream().map(c -> c.id).toList());
        assertNull(ClientAccess.clientClassId);
        tick(39);
        assertNull(host.screen());
        tick(1);
        assertInstanceOf(ClassSelectionScreen.class, host.screen());

        host.client().m_91152_(null);
        boolean present = ModList.get().isLoaded("difficulty_enhancement");
        // If difficulty_enhancement isn't loaded, a container is added so the login handler takes
        // the path that waits for the difficulty choice. finally removes it only if it was added
        // here.
        if (!present) ModList.get().add(new ModContainer("difficulty_enhancement"));
        CompoundTag persisted = dev.getPersistentData().m_128469_("PlayerPersisted");
        int stage = persisted.m_128451_("linggango_setup_stage");
        try {
            // With setup incomplete and the player at stage 0, the menu must still be closed after
            // 60 ticks.
            world.setupComplete = false;
            persisted.m_128405_("linggango_setup_stage", 0);
            // Puts the edited tag back so the login handler reads stage 0 from the player's data.
            dev.getPersistentData().m_128365_("PlayerPersisted", persisted);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
            tick(60);
            assertFalse(host.screen() instanceof ClassSelectionScreen, "waits for the difficulty choice");
            // Once the world setup is complete and the player is at stage 1, a new login opens the
            // menu after the same 40 ticks.
            world.setupComplete = true;
            persisted.m_128405_("linggango_setup_stage", 1);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(dev));
            tick(40);
            assertInstanceOf(ClassSelectionScreen.class, host.screen());
        } finally {
            // Resets the world flag and the player's stage so later tests don't start mid-setup.
            world.setupComplete = false;
            persisted.m_128405_("linggango_setup_stage", stage);
            if (!present) ModList.get().remove("difficulty_enhancement");
        }
    }

    @Test
    void pickingOnTheScreenSavesEquipsBuffsRunsCommandsAndTellsThePlayer() throws Exception {
        ServerPlayer dev = host.player();
        String[] probe = { null };
        // The probe command is named for the host player, Dev. It records "op4" when its source
        // passes the m_6761_(4) check, else "low".
        host.server().m_129892_().m_82094_().register(Commands.m_82127_("ce_probe_Dev").executes(c -> {
            probe[0] = c.getSource().m_6761_(4) ? "op4" : "low";
            return 1;
        }));
        // The configured command uses %player%, so it only reaches ce_probe_Dev if the player name
        // is substituted.
        withConfig(t -> t.replaceFirst("commands = \\[\\]", "commands = [\"/ce_probe_%player%\"]"), () -> {
            host.run("classenhancement");
            try {
                // pickAndConfirm sleeps, so its checked exception is rethrown unchecked to fit
                // Runnable.
                pickAndConfirm("Warrior");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Picking Warrior sets the class on both server and client, equips the stone sword and
        // shield, and adds a "Class Modifier" of 2.0.
        assertEquals("warrior", id(dev));
        assertEquals("warrior", ClientAccess.clientClassId);
        assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("stone_sword")), dev.m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("shield")), dev.m_6844_(EquipmentSlot.OFFHAND).m_41720_());
        assertTrue(dev.m_21051_(Attributes.f_22276_).m_22122_().stream()
                .anyMatch(m -> m.m_22214_().equals("Class Modifier") && m.m_22218_() == 2.0));
        // "op4" shows that the configured command ran from a source passing the level-4 check.
        assertEquals("op4", probe[0]);
        assertEquals("Class selected: Warrior", dev.messages().get(dev.messages().size() - 1).getString());

        // A non-operator who has a class can't pick again, unless reselection is allowed.
        dev.setPermissionLevel(0);
        try {
            // With reselection off, a level-0 player who already has a class is refused, and a
            // screen opened in this state closes itself at once.
            ClassEnhancement.INSTANCE.sendToServer(new ClassEnhancement.ClassSelectionPacket("ranger"));
            assertEquals("warrior", id(dev));
            host.client().m_91152_(new ClassSelectionScreen(false));
            assertNull(host.screen(), "the screen closes itself");
            // The same packet is accepted while allowClassReselection is true.
            withConfig(t -> t.replace("allowClassReselection = false", "allowClassReselection = true"),
                    () -> ClassEnhancement.INSTANCE.sendToServer(new ClassEnhancement.ClassSelectionPacket("ranger")));
            assertEquals("ranger", id(dev));
        } finally {
            // Gives the host player level 4 back for the tests that follow.
            dev.setPermissionLevel(4);
        }
    }

    @Test
    void playersWithoutAClassTakeNoDamageAndAreKeptWhole() {
        LinggangoEvents.DifficultySavedData world = LinggangoEvents.DifficultySavedData.get(host.server().m_129783_());
        // Protection is tested with the world's difficulty already set; finally turns the flag off
        // again.
        world.setupComplete = true; // the world's difficulty was chosen
        try {
            playersWithoutAClassTakeNoDamage();
        } finally {
            world.setupComplete = false;
        }
    }

    private void playersWithoutAClassTakeNoDamage() {
        // For a new level-0 player with no class, damage is refused and health stays at 10.
        ServerPlayer p = host.addPlayer("Newcomer", 0);
        p.m_21153_(10f);
        assertFalse(p.m_6469_(new DamageSource("generic", null, null), 5f));
        assertEquals(10f, p.m_21223_());
        p.setRemainingFireTicks(100);
        p.fallDistance = 12f;
        p.setAirSupply(20);
        p.getFoodData().setFoodLevel(3);
        // One tick puts out the fire, clears fall distance, refills air to 300 and food to 20, and
        // heals to 20.
        host.serverTick();
        assertFalse(p.isOnFire());
        assertEquals(0f, p.fallDistance);
        assertEquals(300, p.getAirSupply());
        assertEquals(20, p.getFoodData().getFoodLevel());
        assertEquals(20f, p.m_21223_());

        // Stage 1 with a class moves on to 2, which ends the protection.
        CompoundTag persisted = new CompoundTag();
        persisted.m_128405_("linggango_setup_stage", 1);
        p.getPersistentData().m_128365_("PlayerPersisted", persisted);
        // Stage 1 plus any saved class, even "none", moves to stage 2 on the next tick. Damage
        // then lands, taking health from 20 to 15.
        ClassEnhancement.ClassSavedData.get(p.m_284548_()).playerClasses.put(p.m_20148_(), "none");
        host.serverTick();
        assertEquals(2, p.getPersistentData().m_128469_("PlayerPersisted").m_128451_("linggango_setup_stage"));
        assertTrue(p.m_6469_(new DamageSource("generic", null, null), 5f));
        assertEquals(15f, p.m_21223_());
    }

    @Test
    void loggingInAgainKeepsAWoundedPlayersShareOfTheClassHealth() {
        ServerPlayer p = host.addPlayer("Wounded", 0);
        ClassEnhancement.ClassSavedData.get(p.m_284548_()).playerClasses.put(p.m_20148_(), "warrior");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // Logging in as a warrior raises max health to 22.
        assertEquals(22f, p.m_21233_());
        p.m_21153_(11f);
        // Health 11 is half of 22. After another login health is still 11, so the wounded share is
        // kept rather than refilled.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertEquals(11f, p.m_21223_());
    }

    @Test
    void configDefinesTheClassesAndAReloadRebuildsThem() throws Exception {
        // With defaults disabled and the first empty id set to scout, only that class remains; its
        // expected name is Custom Class.
        withConfig(t -> t.replace("disableDefaultClasses = false", "disableDefaultClasses = true")
                .replaceFirst("id = \"\"", "id = \"scout\""), () -> {
                    assertEquals(List.of("scout"), ClassEnhancement.CLASSES.stream().map(c -> c.id).toList());
                    assertEquals("Custom Class", ClassApi.find("scout").orElseThrow().name().getString());
                });
        // After withConfig restores the file, the four default classes are back.
        assertEquals(4, ClassEnhancement.CLASSES.size());
    }

    /**
     * Subscribes to the class events. It can cancel any change, records the last completed change,
     * adds two bread to every kit, and can lock the tanker class with a message.
     */
    public static class Listener {
        boolean cancelChange;
        Component lock;
        ClassChangeEvent.Post changed;

        @SubscribeEvent
        public void onPre(ClassChangeEvent.Pre e) { e.setCanceled(cancelChange); }

        @SubscribeEvent
        public void onPost(ClassChangeEvent.Post e) { changed = e; }

        @SubscribeEvent
        public void onKit(ClassKitEvent e) { e.addItem(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bread")), 2)); }

        @SubscribeEvent
        public void onOffer(ClassAvailabilityEvent e) {
            if (lock != null && e.definition().id().equals("tanker")) e.lock(lock);
        }
    }

    @Test
    void classApiAnswersFromTheseClassesAndItsEventsCanStopAChange() {
        Listener listener = new Listener();
        MinecraftForge.EVENT_BUS.register(listener);
        try {
            assertEquals(List.of("warrior", "ranger", "tanker", "none"), ClassApi.classes().stream().map(d -> d.id()).toList());
            assertEquals("Ranger", ClassApi.find("ranger").orElseThrow().name().getString());
            ServerPlayer p = host.addPlayer("ApiUser", 0);
            assertFalse(ClassApi.hasClass(p));

            // Assigning through the API posts a change with cause API and hands out the ranger
            // kit. That gives three non-empty main-inventory stacks: the bow, arrows and the
            // listener's bread.
            assertTrue(ClassApi.assign(p, "ranger", true));
            assertTrue(ClassApi.is(p, "ranger"));
            assertEquals("ranger", ClassApi.classOf(p).orElseThrow().id());
            assertEquals(ClassChangeEvent.Cause.API, listener.changed.cause());
            assertSame(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bow")), p.m_6844_(EquipmentSlot.MAINHAND).m_41720_());
            assertEquals(3, p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).count(), "bow (selected slot), arrows, listener's bread");
            assertSame(SkillState.NONE, ClassApi.skillState(p));
            assertSame(SkillControl.NONE, ClassApi.skill(p));

            // A cancelled Pre event makes both assign and clear return false and leaves ranger in
            // place.
            listener.cancelChange = true;
            assertFalse(ClassApi.assign(p, "warrior", true));
            assertFalse(ClassApi.clear(p));
            assertEquals("ranger", ClassApi.idOf(p));
            listener.cancelChange = false;
            assertTrue(ClassApi.clear(p));
            assertFalse(ClassApi.hasClass(p));

            listener.lock = Component.m_237113_("Locked for now");
            // With tanker locked, the packet sent for the host player leaves it classless, and the
            // lock text becomes its last message.
            ClassEnhancement.INSTANCE.sendToServer(new ClassEnhancement.ClassSelectionPacket("tanker"));
            assertEquals("", id(host.player()));
            assertEquals("Locked for now", host.player().messages().get(host.player().messages().size() - 1).getString());

            ClassApi.openSelection(host.player());
            assertInstanceOf(ClassSelectionScreen.class, host.screen());
        } finally {
            // Unregistering in finally keeps the listener from affecting later tests.
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
    }
}
