#version 150

uniform sampler2D Noise;
uniform mat4 Transform;
uniform vec4 Shape;
uniform vec4 Layout;
uniform vec3 TopColor;
uniform vec3 MidColor;
uniform vec3 LowColor;
uniform vec4 Band[8];
uniform float Phase[136];
uniform vec2 Glow[17];

out vec4 vertexColor;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

float table(int row, float t) {
    int width = textureSize(Noise, 0).x;
    float x = t * float(width - 1);
    int i = int(x);
    float now = mix(texelFetch(Noise, ivec2(i, row), 0).r, texelFetch(Noise, ivec2(min(i + 1, width - 1), row), 0).r, fract(x));
    float before = mix(texelFetch(Noise, ivec2(i, row + (row < 20 ? 10 : 8)), 0).r, texelFetch(Noise, ivec2(min(i + 1, width - 1), row + (row < 20 ? 10 : 8)), 0).r, fract(x));
    return mix(before, now, Layout.z);
}

// Curtains of light, one a band, each Layout.x - 1 segments of four quads stacked from its foot
// (LowColor) through MidColor to its top (TopColor). Along a band (t from 0 to 1) the curtain
// bows by the ring's radii (Shape.xy) and stretch (Shape.z), swings by the wave table (times
// Shape.w) and its foot rises by the rise table (rows 0 and 20 on for each band, each followed by
// its previous revision, eased by the partial tick Layout.z). Band: strength, height of the
// curtain (which also sets its length), height of its foot, in the sky units of the transform. It glows in moving stripes: the base pair and Layout.w more of
// Glow (amplitude, frequency), moved by the band's Phase; it fades toward its ends by Layout.y.
void main() {
    int segments = int(Layout.x) - 1;
    int vertex = gl_VertexID % 24;
    int segment = gl_VertexID / 24 % segments;
    int band = gl_VertexID / 24 / segments;
    int quad = vertex / 6;
    vec2 corner = CORNER[vertex % 6];
    float t = (float(segment) + corner.x) / float(segments);
    float across = t * 2.0 - 1.0;
    vec4 b = Band[band];
    float wave = table(20 + band, t) * Shape.w;
    float rise = table(band, t) * b.y * 0.3;
    float x = across * max(abs(Shape.x) * 2.0, b.y * 8.0) * mix(1.0, 1.5, Shape.z);
    float z = Shape.y * (1.0 - across * across) + wave;
    float up = (float(quad) + corner.y) / 4.0;
    float y = b.z + rise + up * b.y;
    float glow = Glow[0].x * (0.5 + 0.5 * sin(t * Glow[0].y + Phase[band * 17]));
    for (int i = 0; i < 16; i++) {
        if (float(i) >= Layout.w) break;
        glow += Glow[1 + i].x * (0.5 + 0.5 * sin(t * Glow[1 + i].y + Phase[band * 17 + 1 + i]));
    }
    vec3 color = up < 0.5 ? mix(LowColor, MidColor, up * 2.0) : mix(MidColor, TopColor, up * 2.0 - 1.0);
    float ends = smoothstep(0.0, Layout.y, t) * smoothstep(0.0, Layout.y, 1.0 - t);
    vertexColor = vec4(color, b.x * glow * ends * (1.0 - up) * min(up * 8.0, 1.0));
    gl_Position = Transform * vec4(x, y, z, 1.0);
}
