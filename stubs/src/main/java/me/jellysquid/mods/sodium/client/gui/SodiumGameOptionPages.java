// Stand-in for Embeddium's SodiumGameOptionPages: only the members this project calls.
package me.jellysquid.mods.sodium.client.gui;

public class SodiumGameOptionPages {
}
