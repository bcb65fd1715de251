/*
 * Gives every Forge Capability instance its own slot for a CapabilityTypeCache, read and written
 * through the CapabilityCacheHolder getter and setter.
 */
package com.wellevo.linggango.capability_fix_revived.mixin;

import com.wellevo.linggango.capability_fix_revived.content.CapabilityCacheHolder;
import com.wellevo.linggango.capability_fix_revived.content.CapabilityTypeCache;

import net.minecraftforge.common.capabilities.Capability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = Capability.class, remap = false)
public abstract class CapabilityMixin implements CapabilityCacheHolder {
    /**
     * Starts null on each capability until the setter assigns an entry.
     */
    @Unique
    private CapabilityTypeCache capability_fix_revived$entry;

    @Override
    public CapabilityTypeCache capability_fix_revived$entry() {
        return this.capability_fix_revived$entry;
    }

    @Override
    public void capability_fix_revived$setEntry(CapabilityTypeCache entry) {
        this.capability_fix_revived$entry = entry;
    }
}
