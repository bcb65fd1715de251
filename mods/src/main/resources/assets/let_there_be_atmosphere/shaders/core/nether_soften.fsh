#version 150

uniform sampler2D GlowSampler;

in vec2 texCoord;

out vec4 fragColor;

// A small blur.
void main() {
    vec2 px = 1.0 / vec2(textureSize(GlowSampler, 0));
    vec4 sum = texture(GlowSampler, texCoord) * 4.0;
    sum += texture(GlowSampler, texCoord + vec2(px.x, 0.0)) + texture(GlowSampler, texCoord - vec2(px.x, 0.0));
    sum += texture(GlowSampler, texCoord + vec2(0.0, px.y)) + texture(GlowSampler, texCoord - vec2(0.0, px.y));
    fragColor = sum / 8.0;
}
