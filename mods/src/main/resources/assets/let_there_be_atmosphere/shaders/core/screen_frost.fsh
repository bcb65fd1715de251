#version 150

uniform sampler2D FrostMap;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    fragColor = texture(FrostMap, texCoord0);
}
