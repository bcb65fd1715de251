package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

import org.confluence.mod.util.IEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a player is in the Cthulhu sprint, skips the contact handling for
 * entities that should not be hit by the dash: the dasher itself, non-living
 * entities, allies, non-hostile entities and hostiles owned by the dasher.
 *
 * <p>The sprint state is read through the mod's {@link IEntity} interface.
 */
@Mixin(Entity.class)
public abstract class TerraCurioCthulhuFriendlyFireMixin {

    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void lf$spareFriendliesFromCthulhuDash(Player player, CallbackInfo ci) {
        // Outside the sprint, or for a player that is not an IEntity, contact handling runs
        // unchanged.
        if (!(player instanceof IEntity mt) || !mt.c$isOnCthulhuSprinting()) return;

        if (lf$shouldSpare((Entity) (Object) this, player)) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean lf$shouldSpare(Entity self, Player dasher) {
        if (self == dasher || !(self instanceof LivingEntity)) {
            return true; // the dasher itself and non-living entities
        }
        // This check comes before the Enemy check, so an entity for which m_7307_ returns true is
        // spared even when it is hostile.
        if (self.m_7307_(dasher)) {
            return true;
        }
        // Only hostile entities are hit.
        if (!(self instanceof Enemy)) {
            return true;
        }
        // Hostiles owned by the dasher are spared.
        if (self instanceof OwnableEntity ownable) {
            Entity owner = ownable.m_269323_();
            // A null owner leaves the hostile open to the dash. Owners are matched by m_20148_,
            // not by reference.
            return owner != null && owner.m_20148_().equals(dasher.m_20148_());
        }
        return false;
    }
}
