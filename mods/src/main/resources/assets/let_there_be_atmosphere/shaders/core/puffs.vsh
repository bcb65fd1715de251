#version 150

uniform mat4 Transform;
uniform vec3 Right;
uniform vec3 Up;
uniform vec4 Puffs[480];

out vec2 texCoord0;
out vec4 vertexColor;
out float fogDistance;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One card a live puff facing the camera, turning slowly. Three vec4 a puff: position from the eye
// and size; alpha, seed, light, age; colour and kind (a column of the four-column sheet).
void main() {
    int puff = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6] - 0.5;
    vec4 a = Puffs[puff * 3];
    vec4 b = Puffs[puff * 3 + 1];
    vec4 c = Puffs[puff * 3 + 2];
    float turn = b.y * 6.2831853 + b.w * 0.2;
    vec2 q = mat2(cos(turn), sin(turn), -sin(turn), cos(turn)) * corner;
    vec3 pos = a.xyz + (Right * q.x + Up * q.y) * a.w;
    texCoord0 = vec2((mod(c.w, 4.0) + corner.x + 0.5) / 4.0, 0.5 - corner.y);
    vertexColor = vec4(c.rgb * b.z, b.x);
    fogDistance = length(a.xyz);
    gl_Position = Transform * vec4(pos, 1.0);
}
