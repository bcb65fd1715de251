/*
 * Forge mod entry class whose constructor calls LanguageRelatedCrashFixes.fixLocale when Forge
 * instantiates it during mod loading.
 */
package com.wellevo.linggango.localization_related_crash_fix;

import com.wellevo.linggango.localization_related_crash_fix.fixes.LanguageRelatedCrashFixes;

import net.minecraftforge.fml.common.Mod;

@Mod("localization_related_crash_fix")
public class Localization_related_crash_fix {
    /**
     * This is the Modid
     */
    public final static String MODID = "localization_related_crash_fix";

    public Localization_related_crash_fix() {
        LanguageRelatedCrashFixes.fixLocale();
    }
}
