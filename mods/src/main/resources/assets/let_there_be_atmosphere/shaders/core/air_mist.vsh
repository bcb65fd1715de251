#version 150

uniform mat4 Transform;
uniform vec3 Right;
uniform vec3 Up;
uniform vec4 Clock;
uniform vec4 MistFog;
uniform vec4 Wisps[192];

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One card a live wisp facing the camera, drifting round slowly (MistFog.w is the clock). Two vec4 a
// wisp: position from the eye and size; fade and seed. Paler by day (Clock.z).
void main() {
    int wisp = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6] - 0.5;
    vec4 a = Wisps[wisp * 2];
    vec4 b = Wisps[wisp * 2 + 1];
    float turn = b.y * 6.2831853 + MistFog.w * 0.05;
    vec2 q = mat2(cos(turn), sin(turn), -sin(turn), cos(turn)) * corner;
    vec3 pos = a.xyz + (Right * q.x + Up * q.y) * a.w;
    texCoord0 = corner + 0.5;
    vertexColor = vec4(vec3(mix(0.35, 0.95, Clock.z)), b.x * 0.6);
    fogDistance = length(a.xyz);
    gl_Position = Transform * vec4(pos, 1.0);
}
