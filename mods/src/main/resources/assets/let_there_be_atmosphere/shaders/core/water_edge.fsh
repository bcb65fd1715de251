#version 150

uniform sampler2D Sampler0;
uniform sampler2D FoamSampler;
uniform vec4 Clock;
uniform vec4 ShoreFog;
uniform vec4 Origin;

in vec2 local;
in vec2 world;
flat in ivec2 land;
flat in float current;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// Foam along the shore, thickest next to land (Clock.w is its strength), broken up by the noise;
// with river foam on (Origin.z) foam also drifts along the current.
void main() {
    float near = 3.0;
    for (int bit = 0; bit < 25; bit++) {
        int set = bit < 13 ? (land.x >> bit) & 1 : (land.y >> (bit - 13)) & 1;
        vec2 cell = vec2(bit % 5 - 2, bit / 5 - 2);
        if (set == 1) near = min(near, length(max(max(cell - local, local - cell - 1.0), 0.0)));
    }
    float noise = texture(Sampler0, world / 16.0 + Clock.x * 0.01).r;
    float foam = Clock.w * (1.0 - smoothstep(0.0, 1.5, near + noise * 0.5));
    if (current > 0.0) {
        float angle = current * 0.3926991;
        vec2 dir = vec2(cos(angle), sin(angle));
        foam = max(foam, Origin.z * 0.5 * texture(FoamSampler, (world - dir * Clock.x) / 4.0).a);
    }
    foam *= texture(FoamSampler, world / 4.0).a;
    float alpha = foam * vertexColor.a;
    fragColor = vec4(mix(vertexColor.rgb, ShoreFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance) * ShoreFog.a), alpha);
}
