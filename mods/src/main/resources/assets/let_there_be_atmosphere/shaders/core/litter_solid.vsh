#version 150

uniform sampler2D Sampler1;
uniform sampler2D DataSampler;
uniform sampler2D ModelSampler;
uniform sampler2D ListSampler;
uniform mat4 Transform;
uniform vec3 Offset;
uniform vec4 Clock;
uniform vec4 Shape;

out vec2 texCoord0;
out float onAtlas;
out vec4 vertexColor;
out float fogDistance;

// Shape.x vertices a listed piece. The list holds slot indices; the slot's rows give its position,
// model, seed (the turn), light and, in row 3's second channel, its tint (0 for none). A model vertex
// is two texels: position and u, then v and the normal; u from 2 up is on the block atlas, v -1 pads.
void main() {
    int stride = int(Shape.x);
    int slot = int(texelFetch(ListSampler, ivec2(gl_VertexID / stride, 0), 0).r);
    int vertex = gl_VertexID % stride;
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    float tintCode = texelFetch(DataSampler, ivec2(slot, 3), 0).y;
    vec4 first = texelFetch(ModelSampler, ivec2(vertex * 2, int(b.x)), 0);
    vec4 second = texelFetch(ModelSampler, ivec2(vertex * 2 + 1, int(b.x)), 0);
    if (second.x < 0.0 || Clock.x < a.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    float turn = b.y * 6.2831853;
    mat2 spin = mat2(cos(turn), sin(turn), -sin(turn), cos(turn));
    vec3 pos = a.xyz + vec3(spin * first.xz, first.y).xzy;
    onAtlas = first.w >= 2.0 ? 1.0 : 0.0;
    texCoord0 = vec2(first.w - 2.0 * onAtlas, second.x);
    vec3 tint = tintCode > 0.0 ? vec3(floor(tintCode / 65536.0), mod(floor(tintCode / 256.0), 256.0), mod(tintCode, 256.0)) / 255.0 : vec3(1.0);
    vec3 light = texture(Sampler1, (vec2(floor(b.z / 16.0), mod(b.z, 16.0)) + 0.5) / 16.0).rgb;
    vertexColor = vec4(light * tint * (0.7 + 0.3 * second.z), 1.0);
    fogDistance = length(pos + Offset);
    gl_Position = Transform * vec4(pos, 1.0);
}
