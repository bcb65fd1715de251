#version 150

uniform sampler2D OccSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(OccSampler, texCoord0);
}
