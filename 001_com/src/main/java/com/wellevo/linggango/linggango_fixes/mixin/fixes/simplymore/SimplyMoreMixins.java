package com.wellevo.linggango.linggango_fixes.mixin.fixes.simplymore;

/**
 * Non-instantiable holder class of the SimplyMore mixin package.
 */
public final class SimplyMoreMixins {
    /**
     * Private so this package holder is never instantiated.
     */
    private SimplyMoreMixins() {}
}
