package com.wellevo.lightercitadel.mixin;

import com.github.alexthe666.citadel.server.tick.TickRateTracker;
import com.github.alexthe666.citadel.server.tick.modifier.TickRateModifier;
import com.wellevo.lightercitadel.LighterCitadelConfig;
import com.wellevo.lightercitadel.runtime.TickListAccess;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Faster paths for Citadel's tick-rate tracker: an in-place master tick, empty-list short-circuits
 * for modifier queries, an identity-set index for blocked-entity lookups, and the purge operations
 * of {@link TickListAccess}.
 *
 * <p>Most optimizations are gated on {@link LighterCitadelConfig} flags.
 */
@Mixin(value = TickRateTracker.class, remap = false)
public abstract class TickRateTrackerMixin implements TickListAccess {

    @Shadow
    public List<TickRateModifier> tickRateModifierList;
    @Shadow
    public List<Entity> specialTickRateEntities;
    @Shadow
    private long masterTickCount;

    @Shadow
    protected abstract void tickBlockedEntity(Entity entity);

    @Shadow
    public abstract boolean hasNormalTickRate(Entity entity);

    @Shadow
    protected abstract void sync();

    /** Identity index of the blocked entities, built on demand and dropped whenever the list shrinks. */
    @Unique
    private ReferenceOpenHashSet<Entity> lightercitadel$index;

    /**
     * Replacement for {@link TickRateTracker#masterTick}: ticks the blocked entities, then compacts
     * the entity list in place, then does the same for the modifier list.
     *
     * <p>When {@link LighterCitadelConfig#fastMasterTick} is off, the original method runs unchanged.
     */
    @Inject(method = "masterTick", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$masterTick(CallbackInfo ci) {
        // The flag is read on every call, so toggling it takes effect on the next tick.
        if (!LighterCitadelConfig.fastMasterTick) return;

        List<Entity> entities = specialTickRateEntities;
        List<TickRateModifier> modifiers = tickRateModifierList;
        // The counter advances on every call, including the empty early return below.
        masterTickCount++;

        // nothing to tick, nothing to clean
        if (entities.isEmpty() && modifiers.isEmpty()) {
            // Dropping the index releases any entity references it still holds.
            if (lightercitadel$index != null) {
                lightercitadel$index = null;
            }
            // Cancelling keeps the original masterTick from also running and ticking everything
            // twice.
            ci.cancel();
            return;
        }

        // Ticking comes first so that the sweep sees each entity's state after this tick.
        lightercitadel$tickBlockedEntities(entities);
        lightercitadel$sweepBlockedEntities(entities);
        lightercitadel$tickModifiers(modifiers);

        ci.cancel();
    }

    @Unique
    private void lightercitadel$tickBlockedEntities(List<Entity> entities) {
        // only the entries present at the start are ticked; the list may shrink while ticking
        int initialSize = entities.size();
        // Both bounds apply. Entities appended while ticking are not ticked this call, and a list
        // that shrinks stops the loop at its new end. For example, with 5 entries and one removed
        // mid-loop, the loop stops at 4.
        for (int i = 0; i < initialSize && i < entities.size(); i++) {
            tickBlockedEntity(entities.get(i));
        }
    }

    @Unique
    private void lightercitadel$sweepBlockedEntities(List<Entity> entities) {
        // The flag is read once per sweep. With it off, only hasNormalTickRate decides what is
        // dropped.
        boolean purge = LighterCitadelConfig.purgeUnloadedEntities;
        int size = entities.size();
        int write = 0;
        // This is a stable in-place compaction. For example, [A,B,C,D] with B dropped writes C to
        // index 1 and D to index 2, leaving write at 3, and then removes index 3.
        for (int read = 0; read < size; read++) {
            Entity entity = entities.get(read);
            boolean drop = (purge && entity.m_213877_()) || hasNormalTickRate(entity);
            if (drop) {
                continue;
            }
            if (write != read) {
                entities.set(write, entity);
            }
            write++;
        }
        if (write != size) {
            // The tail is removed from the last index down, so each removal happens at the current
            // end of the list.
            for (int i = size - 1; i >= write; i--) {
                entities.remove(i);
            }
            // The index may still contain dropped entities. isTickingHandled rebuilds it on
            // demand.
            lightercitadel$index = null;
        }
    }

    @Unique
    private void lightercitadel$tickModifiers(List<TickRateModifier> modifiers) {
        int size = modifiers.size();
        if (size == 0) return;
        // The same bounds rule as for entities applies: modifiers added during ticking wait for
        // the next call.
        for (int i = 0; i < size && i < modifiers.size(); i++) {
            modifiers.get(i).masterTick();
        }
        // The size is re-read because a modifier's masterTick may have changed the list.
        int afterTick = modifiers.size();
        int write = 0;
        for (int read = 0; read < afterTick; read++) {
            TickRateModifier modifier = modifiers.get(read);
            if (modifier.doRemove()) {
                continue;
            }
            if (write != read) {
                modifiers.set(write, modifier);
            }
            write++;
        }
        if (write != afterTick) {
            for (int i = afterTick - 1; i >= write; i--) {
                modifiers.remove(i);
            }
            // sync runs only when at least one modifier was removed.
            sync();
        }
    }

    /**
     * Empty-list short-circuit for {@link TickRateTracker#getEntityTickLengthModifier(Entity)}:
     * with no modifiers the answer is {@code 1.0F}. Gated on
     * {@link LighterCitadelConfig#fastModifierQueries}, as is {@link #lightercitadel$fastDayTimeIncrement}.
     */
    @Inject(method = "getEntityTickLengthModifier", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastTickLengthModifier(Entity entity, CallbackInfoReturnable<Float> cir) {
        // With the flag off or any modifier present, the original method computes the value.
        if (LighterCitadelConfig.fastModifierQueries && tickRateModifierList.isEmpty()) {
            cir.setReturnValue(1.0F);
        }
    }

    @Inject(method = "getDayTimeIncrement", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastDayTimeIncrement(long timeIn, CallbackInfoReturnable<Long> cir) {
        if (LighterCitadelConfig.fastModifierQueries && tickRateModifierList.isEmpty()) {
            // With no modifiers, the time passes through unchanged.
            cir.setReturnValue(timeIn);
        }
    }

    /**
     * "Is this entity blocked?" answered from an identity set built from
     * {@code specialTickRateEntities} once the list reaches
     * {@link LighterCitadelConfig#tickListIndexThreshold}; smaller lists use the original scan.
     */
    @Inject(method = "isTickingHandled", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastIsTickingHandled(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        List<Entity> entities = specialTickRateEntities;
        int size = entities.size();
        // An empty list answers false regardless of the threshold, without any scan.
        if (size == 0) {
            cir.setReturnValue(false);
            return;
        }
        if (size < LighterCitadelConfig.tickListIndexThreshold) {
            // below threshold: let the original linear scan handle it
            return;
        }
        ReferenceOpenHashSet<Entity> index = lightercitadel$index;
        // The index is rebuilt here lazily and replaced whenever its size differs from the list's
        // size.
        if (index == null || index.size() != size) {
            // a size mismatch means the list changed since the index was built
            index = new ReferenceOpenHashSet<>(entities);
            lightercitadel$index = index;
        }
        cir.setReturnValue(index.contains(entity));
    }

    /** Keeps an existing index in sync as entities get blocked. */
    @Inject(method = "addTickBlockedEntity", at = @At("TAIL"))
    private void lightercitadel$onAddBlockedEntity(Entity entity, CallbackInfo ci) {
        ReferenceOpenHashSet<Entity> index = lightercitadel$index;
        // Only an existing index is updated, and a null index stays null until the next query. If
        // the list gained an entity the set already held, the set's size falls behind and the next
        // query rebuilds it.
        if (index != null) {
            index.add(entity);
        }
    }

    @Override
    public void lightercitadel$purgeEntity(Entity entity) {
        List<Entity> entities = specialTickRateEntities;
        if (entities.isEmpty()) return;
        // Only the first occurrence is removed, and the index is dropped only if something was
        // actually removed.
        if (entities.remove(entity)) {
            lightercitadel$index = null;
        }
    }

    /**
     * Removes null entries and every entity whose level is {@code level}. Scans backward so removal
     * doesn't shift the unvisited part of the list.
     */
    @Override
    public void lightercitadel$purgeLevel(Level level) {
        List<Entity> entities = specialTickRateEntities;
        if (entities.isEmpty()) return;
        boolean changed = false;
        // Null entries are removed whatever the level is.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = entities.get(i);
            if (entity == null || entity.m_9236_() == level) {
                entities.remove(i);
                changed = true;
            }
        }
        if (changed) {
            lightercitadel$index = null;
        }
    }

    @Override
    public void lightercitadel$purgeAll() {
        // The clear is skipped when the list is already empty, but the index is dropped in every
        // case.
        if (!specialTickRateEntities.isEmpty()) {
            specialTickRateEntities.clear();
        }
        lightercitadel$index = null;
    }
}
