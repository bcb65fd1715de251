// Stand-in for the Blood Magic mod's NetworkHelper: the soul network of each bound player.
package wayoftime.bloodmagic.util.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import wayoftime.bloodmagic.core.data.Binding;
import wayoftime.bloodmagic.core.data.SoulNetwork;

public class NetworkHelper {
    private static final Map<UUID, SoulNetwork> NETWORKS = new HashMap<>();

    public static SoulNetwork getSoulNetwork(Binding binding) { return NETWORKS.computeIfAbsent(binding.getOwnerId(), id -> new SoulNetwork()); }
}
