#version 150

uniform mat4 Transform;
uniform vec4 Ring;
uniform vec3 Fade;

out float alpha;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// 32 segments around the camera, two rows each: bottom to middle, middle to top.
void main() {
    int quad = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    float angle = (float(quad % 32) + corner.x) * 6.2831853 / 32.0;
    bool low = quad < 32;
    float y = low ? mix(Ring.x, Ring.y, corner.y) : mix(Ring.y, Ring.z, corner.y);
    alpha = low ? mix(Fade.x, Fade.y, corner.y) : mix(Fade.y, Fade.z, corner.y);
    gl_Position = Transform * vec4(cos(angle) * Ring.w, y, sin(angle) * Ring.w, 1.0);
}
