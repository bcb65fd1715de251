#version 150

uniform sampler2D DepthSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(DepthSampler, texCoord0);
}
