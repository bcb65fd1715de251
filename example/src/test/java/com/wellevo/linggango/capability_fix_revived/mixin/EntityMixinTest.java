/*
 * Exercises EntityMixin's per-entity capability cache without a real game entity. HeldCapability
 * is a Capability that keeps its cache slot in an empty CapabilityMixin subclass. Attached is a
 * provider that counts how often a lookup reaches it, and Mob is an EntityMixin subclass wired to
 * that provider. The test reads Attached.calls after each step to tell cache hits from lookups
 * that went through to the provider.
 */
package com.wellevo.linggango.capability_fix_revived.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.capability_fix_revived.content.CapabilityCacheHolder;
import com.wellevo.linggango.capability_fix_revived.content.CapabilityTypeCache;

import example.Host;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class EntityMixinTest {
    /** A capability as CapabilityMixin makes it: with its cache slot. */
    public static final class HeldCapability<T> extends Capability<T> implements CapabilityCacheHolder {
        /**
         * Each capability gets its own CapabilityMixin instance, so the entry getter and setter
         * below read and write that instance's slot.
         */
        private final CapabilityMixin slot = new CapabilityMixin() { };

        public HeldCapability(String name) { super(name); }

        @Override
        public CapabilityTypeCache capability_fix_revived$entry() { return slot.capability_fix_revived$entry(); }

        @Override
        public void capability_fix_revived$setEntry(CapabilityTypeCache entry) { slot.capability_fix_revived$setEntry(entry); }
    }

    /** The capabilities attached to an entity; counts the lookups that reach it. */
    public static final class Attached implements ICapabilityProvider {
        public final Map<Capability<?>, LazyOptional<?>> answers = new HashMap<>();
        public int calls;

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // The count rises before the map lookup, so lookups that are answered empty are
            // counted too.
            calls++;
            LazyOptional<?> answer = answers.get(cap);
            // An unmapped capability gets an empty optional, which the test uses to show that
            // empty answers are not cached.
            return answer == null ? LazyOptional.empty() : answer.cast();
        }
    }

    /** An entity with EntityMixin applied. */
    public static final class Mob extends EntityMixin {
        public Mob(Attached attached) {
            super(Entity.class);
            // Registers the counting provider as the entity's attached capabilities.
            gatherCapabilities(attached);
        }
    }

    @Test
    void sidelessWhitelistedLookupsAreAnsweredFromTheEntityCacheUntilDropped() {
        Host host = Host.get();
        assertTrue(host.modIds().contains("capability_fix_revived"));
        HeldCapability<String> slots = new HeldCapability<>("com/wellevo/my_favorite_item/lock/LockedSlots");
        HeldCapability<String> dotted = new HeldCapability<>("com.wellevo.linggango.linggango_tweaks.macabre.MacabreVault$IPitVault");
        HeldCapability<String> other = new HeldCapability<>("test/NotListed");
        Attached attached = new Attached();
        LazyOptional<String> first = LazyOptional.of(() -> "slots");
        attached.answers.put(slots, first);
        attached.answers.put(dotted, LazyOptional.of(() -> "vault"));
        attached.answers.put(other, LazyOptional.of(() -> "other"));
        Mob mob = new Mob(attached);

        // Two sideless lookups of a listed capability cost one provider call: the first fills the
        // cache and the second returns the same optional.
        assertSame(first, mob.getCapability(slots, null));
        assertSame(first, mob.getCapability(slots, null));
        mob.getCapability(dotted, null);
        mob.getCapability(dotted, null);
        assertEquals(2, attached.calls, "cached after the first lookup, also in '.' form");
        // Tracing the count: 2 after the two cached pairs, 3 after the sided lookup, 5 after the
        // two unlisted ones.
        mob.getCapability(slots, Direction.UP);
        mob.getCapability(other, null);
        mob.getCapability(other, null);
        assertEquals(5, attached.calls, "sided and unlisted lookups always reach the provider");
        HeldCapability<String> absent = new HeldCapability<>("top/theillusivec4/curios/api/type/capability/ICuriosItemHandler");
        mob.getCapability(absent, null);
        mob.getCapability(absent, null);
        assertEquals(7, attached.calls, "empty answers are not cached");

        // After invalidateCaps the lookup comes back empty without reaching the provider, so the
        // count stays 7. After reviveCaps, one call refills the cache, giving 8.
        mob.invalidateCaps();
        assertFalse(mob.getCapability(slots, null).isPresent());
        mob.reviveCaps();
        assertSame(first, mob.getCapability(slots, null));
        assertEquals(8, attached.calls, "invalidateCaps and reviveCaps drop the cache");

        // Invalidating the cached optional itself sends the next lookup to the provider, which
        // picks up the replacement.
        first.invalidate();
        LazyOptional<String> second = LazyOptional.of(() -> "slots again");
        attached.answers.put(slots, second);
        assertSame(second, mob.getCapability(slots, null));
        assertEquals(9, attached.calls, "an invalidated optional leaves the cache");

        // reload_config starts a new cache version, so one more provider call (10 in all) is
        // needed before lookups are served from the cache again.
        host.run("capability_fix_revived reload_config");
        assertSame(second, mob.getCapability(slots, null));
        assertEquals(10, attached.calls, "a new version drops the cache");
        assertSame(second, mob.getCapability(slots, null));
        assertEquals(10, attached.calls);
    }
}
