#version 150

uniform sampler2D GlowSampler;
uniform vec4 ShaftColor;
uniform vec4 MistColor;
uniform vec4 StormColor;

in vec2 texCoord;

out vec4 fragColor;

// The glow target's shafts (red), mist (green) and storm (blue), each in its colour, screened over
// the world.
void main() {
    vec3 glow = texture(GlowSampler, texCoord).rgb;
    fragColor = vec4(glow.r * ShaftColor.rgb * ShaftColor.a + glow.g * MistColor.rgb * MistColor.a + glow.b * StormColor.rgb * StormColor.a, 1.0);
}
