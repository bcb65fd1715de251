#version 150

uniform sampler2D TailSampler;
uniform sampler2D HeadSampler;

in vec2 texCoord0;
in vec4 vertexColor;
flat in int head;

out vec4 fragColor;

void main() {
    fragColor = (head == 1 ? texture(HeadSampler, texCoord0) : texture(TailSampler, texCoord0)) * vertexColor;
}
