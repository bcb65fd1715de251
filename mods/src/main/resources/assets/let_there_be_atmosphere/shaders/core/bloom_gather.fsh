#version 150

uniform sampler2D NearSampler;
uniform sampler2D MidSampler;
uniform sampler2D FarSampler;
uniform vec3 Weights;

in vec2 texCoord;

out vec4 fragColor;

// The smaller levels, weighted, added onto the first.
void main() {
    fragColor = vec4(texture(NearSampler, texCoord).rgb * Weights.x + texture(MidSampler, texCoord).rgb * Weights.y
            + texture(FarSampler, texCoord).rgb * Weights.z, 1.0);
}
