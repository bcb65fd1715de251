#version 150

uniform sampler2D DataSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(DataSampler, texCoord0);
}
