// Stand-in for Forge's PacketDistributor: where a server-sent message goes.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER);

    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) { this.direction = direction; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(direction, input.get()); }

    public PacketTarget noArg() { return new PacketTarget(direction, null); }

    /**
     * Holds only the direction and the target, whereas Forge's target carries the code that sends
     * the packet.
     */
    public record PacketTarget(NetworkDirection direction, Object target) {
    }
}
