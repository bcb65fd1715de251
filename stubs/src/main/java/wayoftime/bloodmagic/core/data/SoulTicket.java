// Stand-in for the Blood Magic mod's SoulTicket: a description and an LP amount.
package wayoftime.bloodmagic.core.data;

import net.minecraft.network.chat.Component;

public class SoulTicket {
    private final Component description;
    private final int amount;

    public SoulTicket(Component description, int amount) {
        this.description = description;
        this.amount = amount;
    }

    public Component getDescription() { return description; }

    public int getAmount() { return amount; }
}
