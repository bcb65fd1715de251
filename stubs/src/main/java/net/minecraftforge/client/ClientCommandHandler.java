// Stand-in for Forge's ClientCommandHandler: only the members this project calls.
package net.minecraftforge.client;

public class ClientCommandHandler {
    public static boolean runCommand(String string) { return false; }
}
