#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D AverageSampler;
uniform sampler2D DepthSampler;
uniform vec3 Threshold;

in vec2 texCoord;

out vec4 fragColor;

// A 4x4 box down to the next level. On the first level (Threshold.z = 1 + dimness) only light above
// the threshold, raised by the last frame's average and eased in over the knee, goes on; the sky
// counts half.
void main() {
    vec2 px = 1.0 / vec2(textureSize(DiffuseSampler, 0));
    vec3 color = vec3(0.0);
    for (int i = 0; i < 4; i++) color += texture(DiffuseSampler, texCoord + px * (vec2(i & 1, i >> 1) - 0.5)).rgb;
    color *= 0.25;
    if (Threshold.z > 0.0) {
        float average = dot(texture(AverageSampler, vec2(0.5)).rgb, vec3(0.333));
        float luma = max(color.r, max(color.g, color.b));
        float knee = clamp((luma - Threshold.x * (1.0 + average) / Threshold.z) / Threshold.y, 0.0, 1.0);
        color *= knee * knee * (texture(DepthSampler, texCoord).r >= 1.0 ? 0.5 : 1.0);
    }
    fragColor = vec4(color, 1.0);
}
