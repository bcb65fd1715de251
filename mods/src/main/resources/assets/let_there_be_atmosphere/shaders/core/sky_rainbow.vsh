#version 150

uniform mat4 Transform;
uniform vec3 Sun;

out vec4 color;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// 96 segments around the point opposite the sun, 15 bands from red (outer, 42 degrees) to violet (40 degrees).
void main() {
    int quad = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    float around = (float(quad % 96) + corner.x) * 6.2831853 / 96.0;
    float band = (float(quad / 96) + corner.y) / 15.0;
    float radius = radians(mix(42.0, 40.0, band));
    vec3 axis = normalize(vec3(Sun.xy, 0.0));
    vec3 side = vec3(axis.y, -axis.x, 0.0);
    vec3 dir = cos(radius) * axis + sin(radius) * (cos(around) * vec3(0.0, 0.0, 1.0) + sin(around) * side);
    vec3 hue = clamp(abs(fract(band * 0.8 + vec3(0.0, 2.0, 1.0) / 3.0) * 6.0 - 3.0) - 1.0, 0.0, 1.0);
    color = vec4(hue, Sun.z);
    gl_Position = Transform * vec4(dir * 256.0, 1.0);
}
