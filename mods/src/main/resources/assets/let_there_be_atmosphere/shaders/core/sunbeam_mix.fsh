#version 150

uniform sampler2D BeamSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(BeamSampler, texCoord0);
}
