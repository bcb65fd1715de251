// Stand-in for the Curios mod's CuriosImplMixinHooks: its slot UUID cache.
package top.theillusivec4.curios.mixin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CuriosImplMixinHooks {
    private static final Map<String, UUID> UUIDS = new HashMap<>();
}
