#version 150

uniform sampler2D TerrainSampler;
uniform sampler2D PlantSampler;
uniform sampler2D EntitySampler;
uniform vec4 Params;
uniform vec4 Fade;
uniform vec3 Ink;

in vec2 texCoord;

out vec4 fragColor;

float distance(sampler2D depth, vec2 uv) {
    float z = texture(depth, uv).r * 2.0 - 1.0;
    return 2.0 * Params.z * Params.w / (Params.w + Params.z - z * (Params.w - Params.z));
}

// Ink multiplied over the frame where the distance jumps across Params.x pixels: around things
// (the entity depth, always) and, weighted by Fade.z, around blocks and plants (their depths). Params: width, strength, near and far planes; Fade: fade from, to, block weight,
// pixels a block spans at distance 1 (the jump must exceed a block's share of the width). White
// leaves the frame as it is.
void main() {
    vec2 px = Params.x / vec2(textureSize(EntitySampler, 0));
    float here = distance(EntitySampler, texCoord);
    float terrain = distance(TerrainSampler, texCoord);
    float plant = distance(PlantSampler, texCoord);
    float gap = here * Params.x / Fade.w + 0.5;
    float edge = 0.0;
    for (int i = 0; i < 4; i++) {
        vec2 o = px * vec2(i == 0 ? 1.0 : i == 1 ? -1.0 : 0.0, i == 2 ? 1.0 : i == 3 ? -1.0 : 0.0);
        edge = max(edge, step(gap, distance(EntitySampler, texCoord + o) - here));
        edge = max(edge, Fade.z * step(gap, distance(TerrainSampler, texCoord + o) - terrain));
        edge = max(edge, Fade.z * step(gap, distance(PlantSampler, texCoord + o) - plant));
    }
    float ink = edge * Params.y * (1.0 - smoothstep(Fade.x, Fade.y, here));
    fragColor = vec4(mix(vec3(1.0), Ink, ink), 1.0);
}
