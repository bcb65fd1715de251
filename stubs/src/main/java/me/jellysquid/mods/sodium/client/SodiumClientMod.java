// Stand-in for Embeddium's SodiumClientMod: only the members this project calls.
package me.jellysquid.mods.sodium.client;

public class SodiumClientMod {
}
