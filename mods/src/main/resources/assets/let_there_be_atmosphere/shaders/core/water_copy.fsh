#version 150

uniform sampler2D SceneSampler;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(SceneSampler, texCoord0);
}
