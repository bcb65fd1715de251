// Stand-in for Mojang's VertexFormatElement: only the members this project calls.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
}
