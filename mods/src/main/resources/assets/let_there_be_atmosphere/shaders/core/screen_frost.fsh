#version 150

uniform sampler2D FrostMap;
uniform vec4 Screen;
uniform vec4 Frost;

in vec2 texCoord;

out vec4 fragColor;

// Frost over the screen: each texel of the map (Screen.zw texels across, first row at the top)
// holds the cover at which it frosts over (red, 0 for never) and its kind (green: plain rime or
// brighter crystal). Frost.x is the cover now.
void main() {
    vec2 map = Screen.zw;
    vec2 texel = texelFetch(FrostMap, ivec2(texCoord.x * map.x, (1.0 - texCoord.y) * map.y), 0).rg;
    float grown = texel.r > 0.0 ? clamp((Frost.x - texel.r) * 12.0, 0.0, 1.0) : 0.0;
    vec3 color = mix(vec3(0.82, 0.9, 0.97), vec3(0.95, 0.98, 1.0), step(0.5 / 255.0, texel.g));
    fragColor = vec4(color, grown * 0.85);
}
