#version 150

uniform sampler2D TerrainSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(TerrainSampler, texCoord0);
}
