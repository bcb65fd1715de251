#version 150

uniform sampler2D NoiseSampler;
uniform mat4 InverseTransform;
uniform vec4 Deck;
uniform vec4 Scud;
uniform vec4 DarkColor;
uniform vec4 LightColor;
uniform vec4 HorizonColor;
uniform vec4 Flash;

in vec2 texCoord;

out vec4 fragColor;

vec4 layer(vec3 dir, vec4 deck, float scale) {
    float t = deck.x / max(dir.y, 0.02);
    vec2 at = (dir.xz * t + deck.yz) / scale;
    float n = texture(NoiseSampler, at).r * 0.6 + texture(NoiseSampler, at * 3.1).g * 0.4;
    vec3 color = mix(DarkColor.rgb, LightColor.rgb, smoothstep(0.3, 0.8, n));
    return vec4(color, smoothstep(0.25, 0.6, n) * deck.w * smoothstep(0.0, 0.1, dir.y));
}

// Two storm decks over the sky, each a plane above the eye (height, drift x and z, strength): the
// noise shades them from DarkColor to LightColor, they sink into HorizonColor toward the horizon,
// and a lightning flash (Flash: direction, brightness) lights them.
void main() {
    vec4 p = InverseTransform * vec4(texCoord * 2.0 - 1.0, 1.0, 1.0);
    vec3 dir = normalize(p.xyz / p.w);
    vec4 deck = layer(dir, Deck, 512.0);
    vec4 scud = layer(dir, Scud, 256.0);
    vec3 color = mix(deck.rgb, scud.rgb, scud.a);
    float alpha = 1.0 - (1.0 - deck.a) * (1.0 - scud.a);
    color = mix(HorizonColor.rgb, color, smoothstep(0.0, 0.3, dir.y));
    color += Flash.w * pow(max(dot(dir, normalize(Flash.xyz + vec3(0.0, 1.0e-4, 0.0))), 0.0), 4.0);
    fragColor = vec4(color, alpha);
}
