#version 150

uniform sampler2D TerrainSampler;

in vec2 texCoord;

out vec4 fragColor;

// The terrain depth at half resolution, the nearest of the four texels below.
void main() {
    vec2 px = 0.5 / vec2(textureSize(TerrainSampler, 0));
    float depth = min(min(texture(TerrainSampler, texCoord + vec2(-px.x, -px.y)).r, texture(TerrainSampler, texCoord + vec2(px.x, -px.y)).r),
            min(texture(TerrainSampler, texCoord + vec2(-px.x, px.y)).r, texture(TerrainSampler, texCoord + px).r));
    fragColor = vec4(depth, 0.0, 0.0, 1.0);
}
