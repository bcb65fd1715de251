// Stand-in for the L2Library mod's MathHelper: name-based UUIDs.
package dev.xkmc.l2library.util.math;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MathHelper {
    public static UUID getUUIDFromString(String str) { return UUID.nameUUIDFromBytes(str.getBytes(StandardCharsets.UTF_8)); }
}
