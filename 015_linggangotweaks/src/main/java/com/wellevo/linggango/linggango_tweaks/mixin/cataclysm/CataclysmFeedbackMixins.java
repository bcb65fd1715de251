/*
 * Holds no members; its private constructor keeps it from being instantiated.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.cataclysm;

public final class CataclysmFeedbackMixins {
    private CataclysmFeedbackMixins() {}
}
