#version 150

uniform sampler2D MaskSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(MaskSampler, texCoord0);
}
