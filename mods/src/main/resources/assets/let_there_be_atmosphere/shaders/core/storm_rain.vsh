#version 150

uniform sampler2D Sampler1;
uniform sampler2D HeightSampler;
uniform mat4 Transform;
uniform vec4 Origin;
uniform vec4 Eye;
uniform vec4 Fall;
uniform vec4 Shape;
uniform vec2 HeightCenter;
uniform vec3 Right;
uniform vec4 Range;
uniform vec4 Reach;
uniform vec4 Lag;

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One sheet of rain a cell, facing the camera: near cells on a 41 x 41 grid of columns around the
// grid origin (Origin: its block x, z, y, and the wind clock), then the middle cells out to three
// times the radius (Shape.y), faded in by Reach.x. A sheet falls from Shape.z blocks above the eye
// to where rain stops in its column (the height texture's green, around HeightCenter), or Shape.z
// below; its foot leans with the slant (Fall.xy), its top with the eased lean (Lag.xy) swayed by the
// gust. The texture scrolls down at Lag.w; brightness Fall.z; a sheet is at least a pixel wide
// (Eye.w); density Fall.w thins the sheets and Shape.w is their opacity.
void main() {
    int cell = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    bool middle = float(cell) >= Range.x;
    float n = float(cell) * 1.618;
    vec2 place = middle ? (vec2(fract(sin(n) * 43758.5), fract(sin(n + 1.0) * 24634.6)) * 6.0 - 3.0) * Shape.y
            : vec2(cell % 41 - 20, (cell / 41) % 41 - 20);
    ivec2 column = ivec2(floor(place + Origin.xy));
    float stop = texelFetch(HeightSampler, ivec2(mod(vec2(column), 128.0)), 0).g;
    bool near = all(lessThan(abs(vec2(column / 16) - HeightCenter), vec2(4.0)));
    float eyeY = Origin.z + Eye.y;
    float bottom = max(near && stop > -20000.0 ? stop : -1.0e9, eyeY - Shape.z) - Origin.z;
    float top = eyeY + Shape.z - Origin.z;
    if (bottom >= top || (near && stop < -20000.0) || fract(n * 7.0) > Fall.w * 1.2) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec2 lean = corner.y > 0.5 ? Lag.xy * (1.0 + Lag.z * sin(Origin.w * 2.0 + n)) : Fall.xy;
    float y = mix(bottom, top, corner.y);
    vec3 base = vec3(place.x + 0.5, y, place.y + 0.5) + vec3(lean.x, 0.0, lean.y) * (y - bottom) * 0.2;
    float width = max(1.0, Eye.w * length(base - Eye.xyz) * 2.0);
    vec3 pos = base + Right * (corner.x - 0.5) * width;
    texCoord0 = vec2(corner.x, (y + Origin.w * Lag.w * 20.0) / 16.0);
    vertexColor = vec4(texture(Sampler1, vec2(0.5, 15.5) / 16.0).rgb * Fall.z, Shape.w * (middle ? Reach.x : 1.0));
    fogDistance = length(pos - Eye.xyz);
    gl_Position = Transform * vec4(pos, 1.0);
}
