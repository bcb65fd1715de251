#version 150

uniform usampler2D OccSampler;
uniform sampler2D HeightSampler;
uniform vec4 Slope;

out vec4 fragColor;

// One texel a sun line: sixteen a block across the patch sheared by the sun's slope (Slope: slope k,
// offset, reach, width), one row a z. The line climbs through x = s + k * y; the texel keeps the
// height below which it is blocked: by a solid block of the patch (bit y of the column), or, off the
// patch, by the covered height of the heightfield (48 columns each side).
void main() {
    ivec2 texel = ivec2(gl_FragCoord.xy);
    float s = float(texel.x) / 16.0 + Slope.y;
    float blocked = 0.0;
    for (int y = 0; y < 32 + int(Slope.z); y++) {
        int x = int(floor(s + Slope.x * (float(y) + 0.5)));
        if (x < -48 || x >= 80) break;
        bool solid = x >= 0 && x < 32 && y < 32
                ? ((texelFetch(OccSampler, ivec2(x, texel.y), 0).r >> uint(y)) & 1u) == 1u
                : texelFetch(HeightSampler, ivec2(x + 48, texel.y), 0).g > float(y);
        if (solid) blocked = float(y + 1);
    }
    fragColor = vec4(blocked, 0.0, 0.0, 1.0);
}
