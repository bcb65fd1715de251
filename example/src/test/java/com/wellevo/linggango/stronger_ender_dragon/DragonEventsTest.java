/*
 * Tests the dragon configuration flow. The enderdragonconfig command opens DragonConfigScreen for
 * operators, with edit boxes filled from the world's saved data. Apply Changes parses every field,
 * stores the values in DragonSavedData and reports back, and those values reach dragons that join
 * the End and the damage they deal. A further test checks that the config file provides the
 * starting values for a world without saved data.
 */
package com.wellevo.linggango.stronger_ender_dragon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import example.Host;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.loading.FMLPaths;

class DragonEventsTest {
    private final Host host = Host.get();

    @AfterEach
    void closeScreen() { host.client().m_91152_(null); }

    /**
     * Runs the command as the host player and returns the edit boxes in widget order: hp
     * multiplier at index 0, damage multiplier at 1, armor at 2.
     */
    private List<EditBox> openScreen() {
        host.run("enderdragonconfig");
        assertInstanceOf(DragonEvents.DragonConfigScreen.class, host.screen());
        return host.screen().m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private void apply() {
        // Finds the button by its label and clicks it.
        host.screen().m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.m_6035_().getString().equals("Apply Changes")).findFirst().orElseThrow().m_5691_();
    }

    @Test
    void commandOpensTheScreenWithCurrentValuesForOperatorsOnly() {
        DragonEvents.DragonSavedData data = DragonEvents.DragonSavedData.get(host.server().m_129783_());
        List<EditBox> fields = openScreen();
        // Each field shows the stored value as String.valueOf renders it.
        assertEquals(String.valueOf(data.hpMultiplier), fields.get(0).m_94155_());
        assertEquals(String.valueOf(data.armorValue), fields.get(2).m_94155_());

        host.client().m_91152_(null);
        ServerPlayer guest = host.addPlayer("Guest", 0);
        // A level-0 player sees no such command, and no screen opens.
        assertTrue(host.runAs(guest, "enderdragonconfig").get(0).startsWith("Unknown command"));
        assertNull(host.screen());
    }

    @Test
    void applyChangesStoresTheValuesForTheWholeWorldAndReachesTheDragonAndItsDamage() {
        List<EditBox> fields = openScreen();
        // Sets hp multiplier 2.0, damage multiplier 3.0 and armor 12.5.
        fields.get(0).m_94144_("2.0");
        fields.get(1).m_94144_("3.0");
        fields.get(2).m_94144_("12.5");
        int before = host.player().messages().size();
        apply();
        assertEquals("Dragon Stats Updated!", host.player().messages().get(before).getString());

        ServerLevel end = host.server().m_129880_(Level.f_46430_);
        EnderDragon dragon = new EnderDragon(null, end);
        assertTrue(end.m_7967_(dragon));
        // Max health 400 is 2.0 times the base 200, and the dragon starts at full health.
        assertEquals(400.0, dragon.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(400f, dragon.m_21223_());
        assertEquals(12.5, dragon.m_21051_(Attributes.f_22284_).m_22115_());
        // Hurt in the fight, then saved and loaded again: the damage stays.
        dragon.m_21153_(150f);
        // A rejoin after loading keeps the hurt dragon at 150 instead of refilling it to 400.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(dragon, end, true));
        assertEquals(150f, dragon.m_21223_());

        // difficulty_enhancement keeps players unhurt until the world's difficulty is chosen: here Normal.
        LinggangoEvents.DifficultySavedData world = LinggangoEvents.DifficultySavedData.get(host.server().m_129783_());
        world.setupComplete = true;
        try {
            ServerPlayer target = host.addPlayer("Target", 0);
            target.m_284535_(end);
            // Past the modpack's first-join setup (class choice), during which players take no damage.
            CompoundTag persisted = new CompoundTag();
            // Without this stage value the player would take no damage, so the hits below would
            // prove nothing.
            persisted.m_128405_("linggango_setup_stage", 2);
            target.getPersistentData().m_128365_("PlayerPersisted", persisted);
            target.m_21051_(Attributes.f_22276_).m_22100_(100);
            target.m_21153_(100f);
            // A 5-point hit from the dragon's head part, with the dragon as cause, is tripled to
            // 15, taking health from 100 to 85; a generic 5 only takes it to 80.
            target.m_6469_(new DamageSource("mob", new EnderDragonPart(dragon, "head", 1, 1), dragon), 5f);
            assertEquals(85f, target.m_21223_());
            target.m_6469_(new DamageSource("generic", null, null), 5f);
            assertEquals(80f, target.m_21223_());
        } finally {
            world.setupComplete = false;
        }
    }

    @Test
    void aBadNumberMarksOnlyItsFieldAndSendsNothing() {
        double stored = DragonEvents.DragonSavedData.get(host.server().m_129783_()).dmgMultiplier;
        List<EditBox> fields = openScreen();
        // "lots" is not a number, so only field 1 turns 0xFF5555, no message is sent and the
        // stored damage multiplier stays as it was.
        fields.get(1).m_94144_("lots");
        int before = host.player().messages().size();
        apply();
        assertEquals(0xFF5555, fields.get(1).textColor());
        assertFalse(fields.get(0).textColor() == 0xFF5555);
        assertEquals(before, host.player().messages().size());
        assertEquals(stored, DragonEvents.DragonSavedData.get(host.server().m_129783_()).dmgMultiplier);
    }

    @Test
    void configGivesTheStartingValuesOfAWorldWithoutSavedData() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("ender_dragon_configuration_common.toml");
        String original = Files.readString(file);
        try {
            // The edit takes effect only if the file holds exactly "defaultHpMultiplier = 6.0"; a
            // fresh server with no saved data then starts at 3.5.
            Files.writeString(file, original.replace("defaultHpMultiplier = 6.0", "defaultHpMultiplier = 3.5"));
            host.reloadConfigs("ender_dragon_configuration");
            assertEquals(3.5, DragonEvents.DragonSavedData.get(new MinecraftServer().m_129783_()).hpMultiplier);
        } finally {
            // The original text is written back and reloaded even when an assertion fails.
            Files.writeString(file, original);
            host.reloadConfigs("ender_dragon_configuration");
        }
    }
}
