// Stand-in for Embeddium's SinkingVertexBuilder: only the members this project calls.
package me.jellysquid.mods.sodium.client.compat.ccl;

public class SinkingVertexBuilder {
}
