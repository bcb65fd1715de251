#version 150

uniform sampler2D DataSampler;
uniform mat4 Transform;
uniform vec4 Clock;
uniform vec3 Right;
uniform vec3 Up;

out vec2 texCoord0;
out float alpha;
out vec3 place;

const vec2 CORNER[6] = vec2[](vec2(0, 0), vec2(1, 0), vec2(1, 1), vec2(0, 0), vec2(1, 1), vec2(0, 1));

// One card a bat facing the camera, pouring out of the tunnel mouth. Rows: start and birth (seconds
// into the swarm, Clock.x); way out (x, z), top speed, life (0 for an unused slot); swirl width and
// rate, size, phase. The sheet holds four flap frames side by side.
void main() {
    int slot = gl_VertexID / 6;
    vec2 corner = CORNER[gl_VertexID % 6];
    vec4 a = texelFetch(DataSampler, ivec2(slot, 0), 0);
    vec4 b = texelFetch(DataSampler, ivec2(slot, 1), 0);
    vec4 c = texelFetch(DataSampler, ivec2(slot, 2), 0);
    float age = Clock.x - a.w;
    if (b.w <= 0.0 || age < 0.0 || age > b.w) {
        gl_Position = vec4(2.0, 2.0, 2.0, 1.0);
        return;
    }
    vec3 away = vec3(b.x, 0.0, b.y);
    vec3 across = vec3(-b.y, 0.0, b.x);
    float swirl = age * c.y + c.w * 6.2831853;
    place = a.xyz + away * b.z * (age - 1.0 + exp(-age)) + vec3(0.0, 0.4 * age, 0.0) + across * sin(swirl) * c.x;
    vec3 pos = place + (Right * (corner.x - 0.5) + Up * (corner.y - 0.5)) * c.z;
    float frame = floor(mod(Clock.x * 12.0 + c.w * 4.0, 4.0));
    texCoord0 = vec2((frame + corner.x) / 4.0, 1.0 - corner.y);
    alpha = min(age * 4.0, 1.0) * min((b.w - age) * 2.0, 1.0);
    gl_Position = Transform * vec4(pos, 1.0);
}
