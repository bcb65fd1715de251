// Stand-in for Embeddium's CloudRenderer: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.immediate;

public class CloudRenderer {
}
