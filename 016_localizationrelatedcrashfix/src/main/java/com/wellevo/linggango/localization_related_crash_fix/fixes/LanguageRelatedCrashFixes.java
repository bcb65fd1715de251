package com.wellevo.linggango.localization_related_crash_fix.fixes;

import java.util.Locale;

/**
 * Fixes for crashes that come from the system language.
 */
public final class LanguageRelatedCrashFixes {
    private LanguageRelatedCrashFixes() {
    }

    /**
     * Some system locales (Turkish, Azerbaijani) change the case mapping of 'i' and 'I', so ids
     * lower-cased with the default locale stop matching and registries and resource loading crash.
     * Such a default locale is replaced with the root locale before any mod reads it.
     */
    public static void fixLocale() {
        Locale current = Locale.getDefault();
        if (!"i".equals("I".toLowerCase(current)) || !"I".equals("i".toUpperCase(current))) {
            Locale.setDefault(Locale.ROOT);
        }
    }
}
