/*
 * Checks that the common TOML file decides which capabilities get cached. The test rewrites the
 * file, reloads it through the Host and asks isValidForCaching. The finally block writes the
 * original text back, reloads it and runs reload_config, so later tests see the original settings
 * with a cleared cache.
 */
package com.wellevo.linggango.capability_fix_revived.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.capability_fix_revived.mixin.EntityMixinTest.HeldCapability;

import example.Host;
import net.minecraftforge.fml.loading.FMLPaths;

class CFConfigTest {
    @Test
    void commonConfigFileDecidesWhatIsCached() throws Exception {
        Host host = Host.get();
        Path file = FMLPaths.CONFIGDIR.get().resolve("capability_fix_revived/capability_fix_revived-common.toml");
        String original = Files.readString(file);
        assertTrue(original.contains("cacheAll = false"));
        assertTrue(original.contains("com/wellevo/my_favorite_item/lock/LockedSlots"));
        HeldCapability<Object> listed = new HeldCapability<>("com/wellevo/my_favorite_item/lock/LockedSlots");
        HeldCapability<Object> extra = new HeldCapability<>("test.Extra");
        try {
            // The whitelist entry uses slashes while the capability name uses a dot, so a match is
            // expected across both forms. The default entry, no longer listed, stops qualifying.
            Files.writeString(file, "cacheAll = false\ncapabilityCachingWhitelist = [\"test/Extra\"]\n");
            host.reloadConfigs("capability_fix_revived");
            host.run("capability_fix_revived reload_config");
            assertTrue(capability_fix_revived.isValidForCaching(extra));
            assertFalse(capability_fix_revived.isValidForCaching(listed));

            // With cacheAll on, every capability qualifies despite the empty whitelist.
            // generate_report then refuses, since its report would be empty.
            Files.writeString(file, "cacheAll = true\ncapabilityCachingWhitelist = []\n");
            host.reloadConfigs("capability_fix_revived");
            assertTrue(capability_fix_revived.isValidForCaching(listed));
            assertEquals(List.of("[\uD83D\uDD27] Capability Fix | Cache all is enabled. Report would be empty."),
                    host.run("capability_fix_revived generate_report"));
        } finally {
            Files.writeString(file, original);
            host.reloadConfigs("capability_fix_revived");
            host.run("capability_fix_revived reload_config");
        }
    }
}
