package com.wellevo.linggango.capability_fix_revived.content;

import net.minecraftforge.common.capabilities.Capability;

/**
 * Whether one capability type may be cached on entities, decided under one config version, and how
 * many uncached lookups of it were counted while recording was on.
 */
public final class CapabilityTypeCache {
    private final Capability<?> cap;
    private final boolean cached;
    private final int version;
    public int count;

    public CapabilityTypeCache(Capability<?> cap, boolean cached, int version) {
        this.cap = cap;
        this.cached = cached;
        this.version = version;
    }

    public Capability<?> cap() {
        return cap;
    }

    public boolean cached() {
        return cached;
    }

    public int version() {
        return version;
    }
}
