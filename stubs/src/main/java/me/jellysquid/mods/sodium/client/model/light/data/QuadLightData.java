// Stand-in for Embeddium's QuadLightData: only the members this project calls.
package me.jellysquid.mods.sodium.client.model.light.data;

public class QuadLightData {
}
