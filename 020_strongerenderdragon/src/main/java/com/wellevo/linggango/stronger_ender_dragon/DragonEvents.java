/*
 * Makes the Ender Dragon stronger using three values kept per world: max health as 200 times a
 * multiplier, flat armor, and a multiplier on dragon hits to players. DragonSavedData holds the
 * values, loaded once from the overworld's storage and cached; applyDragonStats reads them when a
 * dragon joins a server level, and onLivingHurt reads them on each hit. Editing runs from the
 * command to OpenDragonMenuPacket, then DragonConfigScreen, then SaveDragonStatsPacket back to the
 * server, which overwrites the cached values. Damage follows a change on the next hit, but dragons
 * already in the world get new stats only at their next join, since the save handler reapplies
 * nothing.
 */
package com.wellevo.linggango.stronger_ender_dragon;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.NotNull;

@Mod(value = "ender_dragon_configuration")
@Mod.EventBusSubscriber(modid = "ender_dragon_configuration", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DragonEvents {

    /**
     * The same string serves as the version and both acceptance checks, so client and server
     * connect only when both report this value.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ender_dragon_configuration", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public DragonEvents() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC, "ender_dragon_configuration_common.toml");
        MinecraftForge.EVENT_BUS.register(this);

        // Ids follow registration order, 0 for the open-menu packet and 1 for the save packet, so
        // both sides must register the two in this same order.
        int id = 0;
        INSTANCE.registerMessage(id++, OpenDragonMenuPacket.class, OpenDragonMenuPacket::encode, OpenDragonMenuPacket::decode, OpenDragonMenuPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        INSTANCE.registerMessage(id++, SaveDragonStatsPacket.class, SaveDragonStatsPacket::encode, SaveDragonStatsPacket::decode, SaveDragonStatsPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    // --- WORLD SAVED DATA (Persists in the world save file) ---
    public static class DragonSavedData extends SavedData {
        /**
         * Initial values come from the config at construction, which covers the constructor path
         * used when a world has no stored data yet.
         */
        public double hpMultiplier = Config.DEFAULT_HP_MULTIPLIER.get();
        public double dmgMultiplier = Config.DEFAULT_DMG_MULTIPLIER.get();
        public double armorValue = Config.DEFAULT_ARMOR_VALUE.get();

        public static DragonSavedData load(CompoundTag nbt) {
            DragonSavedData data = new DragonSavedData();
            // Each key the first call rejects falls back to the current config default, so a tag
            // missing a key still yields all three values.
            data.hpMultiplier = nbt.m_128441_("hpMult") ? nbt.m_128459_("hpMult") : Config.DEFAULT_HP_MULTIPLIER.get();
            data.dmgMultiplier = nbt.m_128441_("dmgMult") ? nbt.m_128459_("dmgMult") : Config.DEFAULT_DMG_MULTIPLIER.get();
            data.armorValue = nbt.m_128441_("armor") ? nbt.m_128459_("armor") : Config.DEFAULT_ARMOR_VALUE.get();
            return data;
        }

        @Override
        public @NotNull CompoundTag m_7176_(CompoundTag nbt) {
            // All three keys are written each time, under the names load reads, so once stored the
            // world's values no longer follow later config edits.
            nbt.m_128347_("hpMult", hpMultiplier);
            nbt.m_128347_("dmgMult", dmgMultiplier);
            nbt.m_128347_("armor", armorValue);
            return nbt;
        }

        /**
         * Weak keys let an entry drop once its level is no longer referenced elsewhere.
         */
        private static final Map<ServerLevel, DragonSavedData> dataCache = new WeakHashMap<>();

        public static DragonSavedData get(ServerLevel level) {
            // One set of values for the whole world, kept in the overworld, whichever level asks.
            level = level.m_7654_().m_129783_();
            DragonSavedData data = dataCache.get(level);
            if (data == null) {
                // Only the first request per level reaches storage; later calls return this same
                // instance, so changes made to it are seen at once by every reader.
                data = level.m_8895_().m_164861_(DragonSavedData::load, DragonSavedData::new, "stronger_dragon_data");
                dataCache.put(level, data);
            }
            return data;
        }
    }

    // --- COMMAND ---
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("enderdragonconfig")
                .requires(source -> source.m_6761_(2)) // Op Level 2
                .executes(context -> {
                    // Returns 1 after sending the menu when the source has a player, and 0 with
                    // nothing sent otherwise.
                    ServerPlayer player = context.getSource().m_230896_();
                    if (player != null) {
                        DragonSavedData data = DragonSavedData.get(player.m_284548_());
                        // The screen opens filled with the values currently stored for this world.
                        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                                new OpenDragonMenuPacket(data.hpMultiplier, data.dmgMultiplier, data.armorValue));
                        return 1;
                    }
                    return 0;
                })
        );
    }

    // --- APPLY STATS ON JOIN ---
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The ServerLevel cast below depends on this return having filtered the other kind of
        // level out.
        if (event.getLevel().m_5776_()) return;

        Entity entity = event.getEntity();
        if (entity instanceof EnderDragon dragon) {
            ServerLevel serverLevel = (ServerLevel) event.getLevel();
            applyDragonStats(dragon, serverLevel);
        }
    }

    /**
     * Runs on every join, including a dragon loaded from a save, so its health is set to the
     * full target only when it was already at full health.
     */
    public static void applyDragonStats(EnderDragon dragon, ServerLevel level) {
        DragonSavedData data = DragonSavedData.get(level);

        AttributeInstance hp = dragon.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // With the default 6.0 this is 200 * 6.0 = 1200, written to the attribute, and to the
            // current value when the dragon was at full health, so a new dragon starts full.
            double targetHP = 200.0 * data.hpMultiplier;
            // Checked before the max changes: with multiplier 6.0 a dragon at 150 of 200 keeps 150
            // under the new 1200 max, while one at 200 of 200 is raised to 1200.
            boolean wasFull = dragon.m_21223_() >= dragon.m_21233_();
            hp.m_22100_(targetHP);
            if (wasFull) {
                dragon.m_21153_((float) targetHP);
            }
        }

        AttributeInstance armor = dragon.m_21051_(Attributes.f_22284_);
        if (armor != null) {
            // The stored armor value is written as is, so with the default the attribute gets 30.0
            // regardless of what it held.
            armor.m_22100_(data.armorValue);
        }
    }

    // --- DAMAGE BOOST ---
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Level level = event.getEntity().m_9236_();
        if (level.m_5776_()) return;

        if (level instanceof ServerLevel serverLevel) {
            // Only player victims are boosted; other entities hit by the dragon take unchanged
            // damage.
            if (event.getEntity() instanceof Player) {
                Entity attacker = event.getSource().m_7639_();
                Entity direct = event.getSource().m_7640_();

                // Three routes count: the dragon as attacker, one of its body parts as the direct
                // entity, or its fireball as the direct entity.
                boolean isDragonSource = attacker instanceof EnderDragon ||
                        direct instanceof EnderDragonPart ||
                        direct instanceof DragonFireball;

                if (isDragonSource) {
                    DragonSavedData data = DragonSavedData.get(serverLevel);
                    // Example: a 10-point dragon hit with the default 6.0 multiplier becomes 60.
                    event.setAmount((float)(event.getAmount() * data.dmgMultiplier));
                }
            }
        }
    }

    // --- NETWORKING ---

    public static class OpenDragonMenuPacket {
        /**
         * Carries the stored values to the client; encode and decode must keep the order hp, dmg,
         * armor or the fields swap on arrival.
         */
        private final double hp, dmg, armor;
        public OpenDragonMenuPacket(double hp, double dmg, double armor) {
            this.hp = hp; this.dmg = dmg; this.armor = armor;
        }

        public static void encode(OpenDragonMenuPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.hp); buf.writeDouble(msg.dmg); buf.writeDouble(msg.armor);
        }

        public static OpenDragonMenuPacket decode(FriendlyByteBuf buf) {
            return new OpenDragonMenuPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        public static void handle(OpenDragonMenuPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // The work runs on the main thread, and the client-only handler is reached only on the
            // client dist, so a server never loads the screen classes.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.handleOpenMenu(msg.hp, msg.dmg, msg.armor)));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Sent by the screen's Apply button, with the same field order on the wire as
     * OpenDragonMenuPacket.
     */
    public static class SaveDragonStatsPacket {
        private final double hp, dmg, armor;
        public SaveDragonStatsPacket(double hp, double dmg, double armor) {
            this.hp = hp; this.dmg = dmg; this.armor = armor;
        }

        public static void encode(SaveDragonStatsPacket msg, FriendlyByteBuf buf) {
            buf.writeDouble(msg.hp); buf.writeDouble(msg.dmg); buf.writeDouble(msg.armor);
        }

        public static SaveDragonStatsPacket decode(FriendlyByteBuf buf) {
            return new SaveDragonStatsPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        public static void handle(SaveDragonStatsPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // A sender failing this level 2 check is ignored without a reply; otherwise the
                // three values are stored exactly as received, on the cached instance that damage
                // and later joins read.
                if (player != null && player.m_20310_(2)) {
                    DragonSavedData data = DragonSavedData.get(player.m_284548_());
                    data.hpMultiplier = msg.hp;
                    data.dmgMultiplier = msg.dmg;
                    data.armorValue = msg.armor;
                    data.m_77762_();
                    player.m_213846_(Component.m_237113_("Dragon Stats Updated!").m_130940_(ChatFormatting.GREEN));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientPacketHandler {
        public static void handleOpenMenu(double hp, double dmg, double armor) {
            Minecraft.m_91087_().m_91152_(new DragonConfigScreen(hp, dmg, armor));
        }
    }

    // --- GUI ---
    @OnlyIn(Dist.CLIENT)
    public static class DragonConfigScreen extends Screen {
        /**
         * The initial values fill the fields once in setup; isClosing and fadeAlpha drive the fade
         * that delays the real close.
         */
        private final double initialHp, initialDmg, initialArmor;
        private EditBox hpInput, dmgInput, armorInput;
        private boolean isClosing = false;
        private float fadeAlpha = 0f;

        protected DragonConfigScreen(double hp, double dmg, double armor) {
            super(Component.m_237113_("Dragon Config"));
            this.initialHp = hp; this.initialDmg = dmg; this.initialArmor = armor;
        }

        @Override
        protected void m_7856_() {
            // Layout from the centre: fields at cy-80, cy-20 and cy+40 and the button at cy+80, 60
            // apart, with the labels drawn in render 12 above each field.
            int cx = this.f_96543_ / 2;
            int cy = this.f_96544_ / 2;

            hpInput = new EditBox(this.f_96547_, cx - 60, cy - 80, 120, 20, Component.m_237113_("HP"));
            hpInput.m_94144_(String.valueOf(initialHp));

            dmgInput = new EditBox(this.f_96547_, cx - 60, cy - 20, 120, 20, Component.m_237113_("DMG"));
            dmgInput.m_94144_(String.valueOf(initialDmg));

            armorInput = new EditBox(this.f_96547_, cx - 60, cy + 40, 120, 20, Component.m_237113_("Armor"));
            armorInput.m_94144_(String.valueOf(initialArmor));

            this.m_142416_(hpInput);
            this.m_142416_(dmgInput);
            this.m_142416_(armorInput);

            this.m_142416_(Button.m_253074_(Component.m_237113_("Apply Changes"), b -> {
                // All three fields must parse before anything is sent; on success the overridden
                // close starts the fade rather than closing at once.
                try {
                    double h = Double.parseDouble(hpInput.m_94155_());
                    double d = Double.parseDouble(dmgInput.m_94155_());
                    double a = Double.parseDouble(armorInput.m_94155_());
                    INSTANCE.sendToServer(new SaveDragonStatsPacket(h, d, a));
                    this.m_7379_();
                } catch (Exception e) {
                    // Example: "abc" in the damage box makes the second parse throw, nothing is
                    // sent, and this loop passes 0xFF5555 to that box alone.
                    for (EditBox box : new EditBox[] { hpInput, dmgInput, armorInput }) {
                        try {
                            Double.parseDouble(box.m_94155_());
                        } catch (NumberFormatException bad) {
                            box.m_94202_(0xFF5555);
                        }
                    }
                }
            }).m_252987_(cx - 60, cy + 80, 120, 20).m_253136_());
        }

        @Override
        public void m_88315_(@NotNull GuiGraphics gui, int mouseX, int mouseY, float partialTicks) {
            this.m_280273_(gui);

            // Animation
            fadeAlpha = isClosing ? Math.max(0, fadeAlpha - 0.1f) : Math.min(1, fadeAlpha + 0.1f);
            if (isClosing && fadeAlpha <= 0) {
                // Only here is the parent close called, once the fade has run out; the override
                // below merely flags the start.
                super.m_7379_();
                return;
            }

            gui.m_280137_(this.f_96547_, "§d§lEnder Dragon Configuration", this.f_96543_ / 2, this.f_96544_ / 2 - 110, 0xFFFFFF);
            gui.m_280488_(this.f_96547_, "HP Multiplier (Base 200):", this.f_96543_ / 2 - 60, this.f_96544_ / 2 - 92, 0xAAAAAA);
            gui.m_280488_(this.f_96547_, "Damage Multiplier:", this.f_96543_ / 2 - 60, this.f_96544_ / 2 - 32, 0xAAAAAA);
            gui.m_280488_(this.f_96547_, "Flat Armor Value:", this.f_96543_ / 2 - 60, this.f_96544_ / 2 + 28, 0xAAAAAA);

            super.m_88315_(gui, mouseX, mouseY, partialTicks);
        }

        @Override
        public void m_7379_() {
            // Deferring the close to render lets the fade play; calling this again while already
            // closing changes nothing.
            isClosing = true;
        }

        @Override
        public boolean m_7043_() { return false; }
    }
}
