// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which op level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(() -> "A player is required to run this command here");
    private final Entity entity;
    private final ServerLevel level;
    private final int permission;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, ServerLevel level, int permission, MinecraftServer server) {
        this.entity = entity;
        this.level = level;
        this.permission = permission;
        this.server = server;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    /** withPermission. */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(entity, this.level, level, server); }

    /** withSuppressedOutput: this stand-in keeps sending feedback to the entity. */
    public CommandSourceStack m_81324_() { return this; }

    public Entity m_81373_() { return entity; }

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    public ServerLevel m_81372_() { return level; }

    public MinecraftServer m_81377_() { return server; }

    /**
     * The broadcast flag is ignored here; in Minecraft it also relays the message to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (entity != null) entity.m_213846_(message.get());
        else System.out.println(message.get().getString());
    }

    /** sendSystemMessage */
    public void m_243053_(Component message) {
        if (entity != null) entity.m_213846_(message);
        else System.out.println(message.getString());
    }

    public void m_81352_(Component message) {
        Component red = Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED);
        if (entity != null) entity.m_213846_(red);
        else System.out.println(red.getString());
    }

    public CommandSourceStack withSuppressedOutput() { return m_81324_(); }
}
