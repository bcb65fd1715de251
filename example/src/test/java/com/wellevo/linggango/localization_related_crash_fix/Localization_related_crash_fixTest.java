/*
 * Checks that constructing the mod under a Turkish default locale replaces that locale, so
 * lowercasing ASCII ids works again. Under a German locale, construction leaves the default
 * unchanged. The machine's own locale is restored in the finally block.
 */
package com.wellevo.linggango.localization_related_crash_fix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import example.Host;

class Localization_related_crash_fixTest {
    @Test
    void constructingTheModReplacesALocaleThatBreaksCaseMapping() {
        Host host = Host.get(); // the host loads under the machine's own locale
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("tr-TR"));
            host.construct(Localization_related_crash_fix.MODID);
            // Under tr-TR, Java lowercases "I" to a dotless i, so this equality holds only once
            // the mod has changed the default.
            assertEquals("minecraft:iron_ingot", "MINECRAFT:IRON_INGOT".toLowerCase());

            Locale.setDefault(Locale.GERMANY);
            host.construct(Localization_related_crash_fix.MODID);
            assertEquals(Locale.GERMANY, Locale.getDefault());
        } finally {
            Locale.setDefault(before);
        }
    }
}
