#version 150

uniform sampler2D HeightSampler;
uniform vec4 Clock;
uniform vec4 RippleFog;

in vec2 cell;
in vec4 vertexColor;
in float fogDistance;

out vec4 fragColor;

// The wave heights shade the water: slopes show, brighter where they face the light, still water
// stays clear.
void main() {
    vec2 size = vec2(textureSize(HeightSampler, 0));
    float dx = texture(HeightSampler, (cell + vec2(1.0, 0.0)) / size).r - texture(HeightSampler, (cell - vec2(1.0, 0.0)) / size).r;
    float dz = texture(HeightSampler, (cell + vec2(0.0, 1.0)) / size).r - texture(HeightSampler, (cell - vec2(0.0, 1.0)) / size).r;
    vec3 normal = normalize(vec3(-dx, 0.5, -dz));
    vec3 color = vertexColor.rgb * (0.8 + 0.6 * dot(normal, normalize(vec3(0.3, 1.0, 0.3))));
    float alpha = clamp(length(vec2(dx, dz)) * 4.0, 0.0, 0.6);
    fragColor = vec4(mix(color, RippleFog.rgb, smoothstep(Clock.y, Clock.z, fogDistance)), alpha);
}
