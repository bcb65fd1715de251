package com.wellevo.linggango.class_api;

import com.wellevo.linggango.class_api.feature.SkillControl;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.util.thread.EffectiveSide;

/**
 * Public integration surface. When no provider is installed the reads return empty/false and the
 * mutations no-op.
 */
public final class ClassApi {

    public static final String MOD_ID = "class_api";

    /**
     * Volatile, so a provider installed on one thread is seen by readers on any other thread.
     */
    private static volatile Provider provider;

    private ClassApi() {
    }

    /** Installs the implementation; only one may be installed. */
    public static void install(Provider implementation) {
        // The first provider stays; a second install throws and leaves the installed one in place.
        if (provider != null) {
            throw new IllegalStateException("A class provider is already installed");
        }
        provider = implementation;
    }

    public static boolean available() {
        return provider != null;
    }

    /** The class catalog, on the effective side. Empty when no provider is installed. */
    public static List<ClassDefinition> classes() {
        // Each reader copies the field to a local once, so the null check and the call use the
        // same provider.
        Provider p = provider;
        return p == null ? List.of() : p.classes(EffectiveSide.get().isClient());
    }

    /** Looks up a class by id, on the effective side. */
    public static Optional<ClassDefinition> find(String id) {
        Provider p = provider;
        // An empty id gives empty without asking the provider.
        return p == null || id.isEmpty() ? Optional.empty() : p.find(id, EffectiveSide.get().isClient());
    }

    /** The player's current class definition, looked up on the side of the player's own level. */
    public static Optional<ClassDefinition> classOf(Player player) {
        Provider p = provider;
        if (p == null) {
            return Optional.empty();
        }
        String id = p.idOf(player);
        // An empty id means unassigned, so the lookup is skipped. Unlike find, the side flag here
        // comes from the player's level, not from EffectiveSide.
        return id.isEmpty()
                ? Optional.empty()
                : p.find(id, player.m_9236_().m_5776_());
    }

    /** The player's current class id, or empty when unassigned (or no provider). */
    public static String idOf(Player player) {
        Provider p = provider;
        return p == null ? "" : p.idOf(player);
    }

    public static boolean is(Player player, String id) {
        // An empty id never matches, not even for an unassigned player whose id is also empty.
        return !id.isEmpty() && id.equals(idOf(player));
    }

    public static boolean hasClass(Player player) {
        return !idOf(player).isEmpty();
    }

    /** Assigns a class; {@code giveKit} asks the provider to grant the class's kit. */
    public static boolean assign(ServerPlayer player, String id, boolean giveKit) {
        Provider p = provider;
        // False without a provider; otherwise the provider's answer is returned as-is.
        return p != null && p.assign(player, id, giveKit);
    }

    /** Clears the player's class. */
    public static boolean clear(ServerPlayer player) {
        Provider p = provider;
        return p != null && p.clear(player);
    }

    /** Asks the provider to respec the player. */
    public static boolean respec(ServerPlayer player) {
        Provider p = provider;
        return p != null && p.respec(player);
    }

    /** Asks the provider to open the class selection for the player. */
    public static void openSelection(ServerPlayer player) {
        Provider p = provider;
        if (p != null) {
            p.openSelection(player);
        }
    }

    /** The player's skill state; {@link SkillState#NONE} without a provider. */
    public static SkillState skillState(Player player) {
        Provider p = provider;
        return p == null ? SkillState.NONE : p.skillState(player);
    }

    /** The player's skill control; {@link SkillControl#NONE} without a provider. */
    public static SkillControl skill(ServerPlayer player) {
        Provider p = provider;
        return p == null ? SkillControl.NONE : p.skill(player);
    }

    /** The implementation behind this API. */
    public interface Provider {
        /**
         * The flag picks which side's catalog is read: EffectiveSide, or the player's level in
         * classOf.
         */
        List<ClassDefinition> classes(boolean client);

        Optional<ClassDefinition> find(String id, boolean client);

        /**
         * Returns an empty string for an unassigned player; callers test isEmpty, not null.
         */
        String idOf(Player player);

        boolean assign(ServerPlayer player, String classId, boolean giveKit);

        boolean clear(ServerPlayer player);

        boolean respec(ServerPlayer player);

        void openSelection(ServerPlayer player);

        SkillState skillState(Player player);

        SkillControl skill(ServerPlayer player);
    }
}
