#version 150

uniform sampler2D NearSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(NearSampler, texCoord0);
}
