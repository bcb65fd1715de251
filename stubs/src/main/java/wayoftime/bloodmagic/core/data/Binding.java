// Stand-in for the Blood Magic mod's Binding: who an item is bound to.
package wayoftime.bloodmagic.core.data;

import java.util.UUID;

public class Binding {
    private final UUID owner;

    public Binding(UUID owner) { this.owner = owner; }

    public UUID getOwnerId() { return owner; }
}
