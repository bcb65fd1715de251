// Stand-in for Minecraft's SoundEngine (the class fastsounds' mixin patches); nothing here plays sound.
package net.minecraft.client.sounds;

public class SoundEngine {
}
