/*
 * Tests the grip toggle bound to the R key, the attribute modifiers and damage scaling given to
 * toggled weapons, the jump crit, and the switches in the JSON config. Two weapons are registered
 * once in both the Forge item registry and BetterCombat's WeaponRegistry: a two-handed claymore
 * and a one-handed sword. hit() measures the damage the player deals to a fresh 20-health target,
 * and modifiers() posts an ItemAttributeModifierEvent to collect what the handlers add.
 * withConfig() rewrites keys in the config file and reloads CONFIG, always restoring both
 * afterward, and emptyHand() undoes player changes after each test.
 */
package com.wellevo.linggango.bettercombatadditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import example.Host;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

class BetterCombatAdditionsTest {
    /**
     * Static, so each id is registered once per class load; only the claymore gets a pose, because
     * weapon() sets one only for two-handed items.
     */
    private static final Item CLAYMORE = weapon("claymore", true, "bettercombat:two_handed_slash_horizontal_right");
    private static final Item SWORD = weapon("sword", false, "bettercombat:one_handed_slash_horizontal_left");
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("bettercombatadditions.json");
    private final Host host = Host.get();
    private final ServerPlayer player = host.player();

    private static Item weapon(String name, boolean twoHanded, String animation) {
        Item item = new Item();
        ResourceLocation id = new ResourceLocation("test", name);
        ForgeRegistries.ITEMS.register(id, item);
        // Each weapon gets a single attack whose animation the grip toggle is expected to rewrite
        // between the one_handed and two_handed forms.
        WeaponRegistry.register(id, new WeaponAttributes(3.0, twoHanded ? "bettercombat:pose_two_handed_sword" : null, null, twoHanded, name,
                new WeaponAttributes.Attack[] { new WeaponAttributes.Attack(null, null, 1.0, 150, 0.5, animation, null, null) }));
        return item;
    }

    @AfterEach
    void emptyHand() {
        // Clears what the tests change on the shared player: the held item, f_19789_ and the
        // m_6853_ flag.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.f_19789_ = 0;
        player.m_6853_(false);
    }

    private ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private SoundEvent lastSound() {
        List<SoundEvent> sounds = player.m_9236_().playedSounds();
        // Throws if no sound has been played yet, so call it only after an action that plays one.
        return sounds.get(sounds.size() - 1);
    }

    /** Damage the player's hit deals to a fresh target with 20 health. */
    private float hit(float amount) {
        // difficulty_enhancement keeps players unhurt until the world's difficulty is chosen: here Normal.
        LinggangoEvents.DifficultySavedData world = LinggangoEvents.DifficultySavedData.get(host.server().m_129783_());
        // setupComplete stays true only for this one hit and is set back to false in finally.
        world.setupComplete = true;
        try {
            // A new target each time, healed to 20, so the damage is 20 minus its health after the
            // hit; with an 8-point hit and no modifiers, the result is 8.
            ServerPlayer target = host.addPlayer("Target", 0);
            target.m_21153_(20f);
            // Past the modpack's first-join setup (class choice), during which players take no damage.
            CompoundTag persisted = new CompoundTag();
            persisted.m_128405_("linggango_setup_stage", 2);
            target.getPersistentData().m_128365_("PlayerPersisted", persisted);
            target.m_6469_(new DamageSource("player", player, player), amount);
            return 20f - target.m_21223_();
        } finally {
            world.setupComplete = false;
        }
    }

    private Multimap<Attribute, AttributeModifier> modifiers(ItemStack stack, EquipmentSlot slot) {
        // Starts from an empty multimap, so the returned modifiers are only those the posted
        // event's handlers added.
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(stack, slot, HashMultimap.create());
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    /** Writes changed keys into the config file and loads it as the mod does at start; restores it afterwards. */
    private void withConfig(Map<String, Object> changes, Runnable body) throws Exception {
        String original = Files.readString(FILE);
        JsonObject json = JsonParser.parseString(original).getAsJsonObject();
        // Each change is turned into JSON by Gson and replaces the key it names; keys that are not
        // listed keep their file values.
        changes.forEach((k, v) -> json.add(k, new com.google.gson.Gson().toJsonTree(v)));
        try {
            Files.writeString(FILE, json.toString());
            BetterCombatAdditions.CONFIG = Config.load();
            body.run();
        } finally {
            // Restored even when the body fails an assertion, so a failing test does not leave a
            // changed config behind for the others.
            Files.writeString(FILE, original);
            BetterCombatAdditions.CONFIG = Config.load();
        }
    }

    @Test
    void gripKeyTogglesTheHeldWeaponAndASecondPressRestoresIt() throws Exception {
        assertTrue(host.modIds().contains("bettercombatadditions"));
        ItemStack stack = hold(CLAYMORE);
        // The first press turns the claymore one-handed: its animation loses the two_handed
        // prefix, its pose goes away, its NBT records the toggle, and the fist_punch sound plays.
        host.pressKey(GLFW.GLFW_KEY_R);

        WeaponAttributes now = WeaponRegistry.getAttributes(stack);
        assertFalse(now.isTwoHanded());
        assertEquals("bettercombat:one_handed_slash_horizontal_right", now.attacks()[0].animation());
        assertNull(now.pose());
        CompoundTag tag = stack.m_41783_();
        assertTrue(tag.m_128441_("weapon_attributes") && tag.m_128471_("BCA_GripToggled") && tag.m_128471_("BCA_OriginallyTwoHanded"));
        assertEquals("bettercombat:fist_punch", lastSound().m_11660_().toString());

        // A second press restores the two-handed attributes, empties the stack's tag again and
        // plays mace_slash.
        host.pressKey(GLFW.GLFW_KEY_R);
        assertTrue(WeaponRegistry.getAttributes(stack).isTwoHanded());
        assertTrue(tag.m_128431_().isEmpty());
        assertEquals("bettercombat:mace_slash", lastSound().m_11660_().toString());

        ItemStack sword = hold(SWORD);
        // Toggling works in both directions: the sword becomes two-handed and takes the two-handed
        // animation and pose.
        host.pressKey(GLFW.GLFW_KEY_R);
        WeaponAttributes twoHanded = WeaponRegistry.getAttributes(sword);
        assertTrue(twoHanded.isTwoHanded());
        assertEquals("bettercombat:two_handed_slash_horizontal_left", twoHanded.attacks()[0].animation());
        assertEquals("bettercombat:pose_two_handed_sword", twoHanded.pose());

        // An excluded item gets a red chat message and its stack gains no tag at all.
        withConfig(Map.of("excludedItems", List.of("test:claymore")), () -> {
            ItemStack excluded = hold(CLAYMORE);
            int before = player.messages().size();
            host.pressKey(GLFW.GLFW_KEY_R);
            assertEquals("§cThis weapon cannot be toggled!", player.messages().get(before).getString());
            assertNull(excluded.m_41783_());
        });
    }

    @Test
    void toggledWeaponGetsGripModifiersAndScaledDamage() {
        registerAttributes();
        ItemStack claymore = hold(CLAYMORE);
        host.pressKey(GLFW.GLFW_KEY_R);
        Multimap<Attribute, AttributeModifier> oneHanded = modifiers(claymore, EquipmentSlot.MAINHAND);
        // The one-handed claymore gets f_22283_ at -0.4 using MULTIPLY_TOTAL, movement speed at
        // -0.1 and knockback at -1.0, and nothing in the offhand slot.
        AttributeModifier speed = oneHanded.get(Attributes.f_22283_).iterator().next();
        assertEquals(-0.4, speed.m_22218_(), 1e-9);
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, speed.m_22217_());
        assertEquals(-0.1, oneHanded.get(Attributes.f_22279_).iterator().next().m_22218_(), 1e-9);
        assertEquals(-1.0, oneHanded.get(Attributes.f_22282_).iterator().next().m_22218_(), 1e-9);
        assertTrue(modifiers(claymore, EquipmentSlot.OFFHAND).isEmpty());
        // The one-handed claymore deals 8 × 0.5 = 4, using the default
        // oneHandedTwoHandWeaponDamageMultiplier.
        assertEquals(4f, hit(8f), 1e-4);

        ItemStack sword = hold(SWORD);
        host.pressKey(GLFW.GLFW_KEY_R);
        Multimap<Attribute, AttributeModifier> twoHanded = modifiers(sword, EquipmentSlot.MAINHAND);
        // The two-handed sword gets +0.25 on f_22283_ and +1.0 knockback, and its 8-point hit
        // lands as 8.8.
        assertEquals(0.25, twoHanded.get(Attributes.f_22283_).iterator().next().m_22218_(), 1e-9);
        assertEquals(1.0, twoHanded.get(Attributes.f_22282_).iterator().next().m_22218_(), 1e-9);
        assertEquals(8.8f, hit(8f), 1e-4);

        // A fresh, untoggled sword gets no modifiers and deals the plain 8.
        assertTrue(modifiers(hold(SWORD), EquipmentSlot.MAINHAND).isEmpty());
        assertEquals(8f, hit(8f), 1e-4);
    }

    private static void registerAttributes() {
        // Maps the two ids to the attribute objects that the modifier assertions look up.
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.movement_speed"), Attributes.f_22279_);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("generic.attack_knockback"), Attributes.f_22282_);
    }

    @Test
    void fallingHitIsAJumpCritWithItsSound() {
        // With f_19789_ at 1.5 the hit counts as a jump crit: 8 × 1.5 = 12, and one crit sound is
        // played.
        player.f_19789_ = 1.5f;
        int sounds = player.m_9236_().playedSounds().size();
        assertEquals(12f, hit(8f), 1e-4);
        assertEquals(SoundEvents.f_12313_, lastSound());

        // With either m_6853_ or m_6858_ set, the hit stays at 8 and plays no sound, so only one
        // sound is added over the whole test.
        player.m_6853_(true);
        assertEquals(8f, hit(8f), 1e-4);
        player.m_6853_(false);
        player.m_6858_(true);
        assertEquals(8f, hit(8f), 1e-4);
        player.m_6858_(false);
        assertEquals(sounds + 1, player.m_9236_().playedSounds().size());
    }

    @Test
    void configIsWrittenWithDefaultsAndEachSwitchTurnsItsFeatureOff() throws Exception {
        // The file already holds the defaults: a crit multiplier of 1.5, crits on, and 0.5 for a
        // two-handed weapon held in one hand.
        JsonObject json = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
        assertEquals(1.5, json.get("jumpCritDamageMultiplier").getAsDouble());
        assertTrue(json.get("enableJumpCrit").getAsBoolean());
        assertEquals(0.5, json.get("oneHandedTwoHandWeaponDamageMultiplier").getAsDouble());

        registerAttributes();
        // A multiplier of 2.0 turns the 8-point crit into 16, and playCritSound false means no
        // sound is added.
        withConfig(Map.of("jumpCritDamageMultiplier", 2.0, "playCritSound", false), () -> {
            player.f_19789_ = 1f;
            int sounds = player.m_9236_().playedSounds().size();
            assertEquals(16f, hit(8f), 1e-4);
            assertEquals(sounds, player.m_9236_().playedSounds().size());
        });
        Map<String, Object> off = Map.of("enableJumpCrit", false, "enableDamageModifiers", false, "enableSpeedModifiers", false,
                "enableAttributeModifiers", false, "enableAnimationSwap", false, "enablePoseSwap", false);
        // With every feature switched off, the toggle still clears isTwoHanded, but the animation
        // and pose stay two-handed, no modifiers are added, and the hit stays at 8 even though
        // f_19789_ is set.
        withConfig(off, () -> {
            player.f_19789_ = 1f;
            ItemStack claymore = hold(CLAYMORE);
            host.pressKey(GLFW.GLFW_KEY_R);
            WeaponAttributes flipped = WeaponRegistry.getAttributes(claymore);
            assertFalse(flipped.isTwoHanded());
            assertEquals("bettercombat:two_handed_slash_horizontal_right", flipped.attacks()[0].animation());
            assertEquals("bettercombat:pose_two_handed_sword", flipped.pose());
            assertTrue(modifiers(claymore, EquipmentSlot.MAINHAND).isEmpty());
            assertEquals(8f, hit(8f), 1e-4);
        });
    }
}
