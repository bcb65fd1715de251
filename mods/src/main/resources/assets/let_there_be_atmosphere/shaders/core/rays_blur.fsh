#version 150

uniform sampler2D MaskSampler;
uniform vec4 Ray;
uniform vec2 Fall;

in vec2 texCoord;

out vec4 fragColor;

// A radial blur toward the sun at Ray.xy: Ray.z scales the step, Ray.w weighs each further sample;
// Fall: aspect, then how fast the rays fade with distance from the sun (0 for none).
void main() {
    vec2 step = (Ray.xy - texCoord) * Ray.z / 12.0;
    float sum = 0.0, total = 0.0, weight = 1.0;
    for (int i = 0; i < 12; i++) {
        sum += texture(MaskSampler, texCoord + step * float(i)).r * weight;
        total += weight;
        weight *= Ray.w;
    }
    float dist = length((texCoord - Ray.xy) * vec2(Fall.x, 1.0));
    fragColor = vec4(sum / total * exp(-dist * Fall.y), 0.0, 0.0, 1.0);
}
