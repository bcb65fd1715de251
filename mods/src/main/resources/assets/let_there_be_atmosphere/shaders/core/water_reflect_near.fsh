#version 150

uniform sampler2D SolidSampler;
uniform sampler2D DepthSampler;

in vec2 texCoord;

out vec4 fragColor;

// 1 where the scene's nearest surface lies in front of the solid one: water (or glass) over
// ground; the depth goes along in green.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    float near = depth < texture(SolidSampler, texCoord).r - 1.0e-6 ? 1.0 : 0.0;
    fragColor = vec4(near, depth, 0.0, 1.0);
}
