package com.wellevo.linggango.linggango_tweaks.client;

/** Whether the mod's own visual effects step back for an active shader pack. */
public final class ShaderPackCompat {
    private ShaderPackCompat() {
    }

    /** True while a shader pack is in use (or a shader mod is loaded whose state can't be read). */
    public static boolean reducedVisuals() {
        return com.wellevo.linggango.linggango_tweaks.lumalight.ShaderPackCompat.isShaderPackActive();
    }
}
