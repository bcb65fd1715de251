// Stand-in for the Soul Weaponry mod's C2S: only the members this project calls.
package net.soulsweaponry.networking.packets;

public class C2S {
    public static class DamagingBoxC2S {
    }
}
