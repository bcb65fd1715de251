#version 150

uniform sampler2D SolidSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(SolidSampler, texCoord0);
}
