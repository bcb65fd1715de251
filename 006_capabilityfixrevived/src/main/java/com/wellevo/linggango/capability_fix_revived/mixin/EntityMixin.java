/*
 * Memoizes an entity's side-less capability lookups in a per-entity identity map, so repeated
 * getCapability calls return the stored LazyOptional without asking the provider again. The map is
 * emptied on invalidateCaps, on reviveCaps and when the global VERSION changes, and a single entry
 * is dropped when its optional's invalidation listener fires.
 */
package com.wellevo.linggango.capability_fix_revived.mixin;

import com.google.common.collect.Maps;
import com.wellevo.linggango.capability_fix_revived.init.capability_fix_revived;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Entity.class)
public abstract class EntityMixin extends CapabilityProvider<Entity> {
    @Unique
    private int capability_fix_revived$cacheVersion;
    @Unique
    private Map<Capability<?>, LazyOptional<?>> capability_fix_revived$cache;

    protected EntityMixin(Class<Entity> baseClass) {
        super(baseClass);
    }

    @Override
    public void invalidateCaps() {
        // Cleared before delegating so that no optional from before invalidation is served
        // afterwards.
        if (capability_fix_revived$cache != null)
            capability_fix_revived$cache.clear();
        super.invalidateCaps();
    }

    @Override
    public void reviveCaps() {
        if (capability_fix_revived$cache != null)
            capability_fix_revived$cache.clear();
        super.reviveCaps();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Only null-side lookups accepted by isValidForCaching use the map; every other request
        // goes straight to the provider.
        if (side == null && capability_fix_revived.isValidForCaching(cap)) {
            Map<Capability<?>, LazyOptional<?>> cache = capability_fix_revived$cache;
            if (cache != null) {
                // A changed global version makes every cached lookup stale
                if (capability_fix_revived$cacheVersion != capability_fix_revived.VERSION) {
                    capability_fix_revived$cacheVersion = capability_fix_revived.VERSION;
                    cache.clear();
                } else {
                    LazyOptional<?> lookup = cache.get(cap);
                    if (lookup != null)
                        return lookup.cast();
                }
            }

            LazyOptional<T> ans = super.getCapability(cap, null);
            // Absent results are never stored, so a missing capability is looked up again on every
            // call.
            if (ans.isPresent()) {
                if (cache == null) {
                    // Created on the first present result, recording the current VERSION so that
                    // the check above starts out matching.
                    capability_fix_revived$cache = cache = Maps.newIdentityHashMap();
                    capability_fix_revived$cacheVersion = capability_fix_revived.VERSION;
                }
                // Drop the cached entry once the optional is invalidated
                ans.addListener(resolved -> capability_fix_revived$cache.remove(cap, resolved));
                // Keys are compared by identity, so only the same Capability instance hits this
                // entry.
                cache.put(cap, ans);
            }

            return ans;
        } else {
            // Sided requests are never cached.
            return super.getCapability(cap, side);
        }
    }
}
