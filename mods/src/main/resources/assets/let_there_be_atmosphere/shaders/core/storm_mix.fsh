#version 150

uniform sampler2D LayerSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(LayerSampler, texCoord0);
}
