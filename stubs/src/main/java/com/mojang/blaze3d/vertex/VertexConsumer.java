// Stand-in for Mojang's VertexConsumer: where vertices are written.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
