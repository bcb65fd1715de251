/*
 * Lets an object hold one cached lookup entry, read and replaced directly.
 */
package com.wellevo.linggango.capability_fix_revived.content;

public interface CapabilityCacheHolder {
    CapabilityTypeCache capability_fix_revived$entry();
    void capability_fix_revived$setEntry(CapabilityTypeCache entry);
}
