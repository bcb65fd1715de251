#version 150

uniform sampler2D LayerSampler;
uniform vec4 Step;

in vec2 texCoord;

out vec4 fragColor;

// One direction of a separable nine-tap blur; Step.xy is one tap in texture coordinates.
void main() {
    const float WEIGHT[5] = float[](0.227, 0.195, 0.122, 0.054, 0.016);
    vec4 sum = texture(LayerSampler, texCoord) * WEIGHT[0];
    for (int i = 1; i < 5; i++) {
        sum += (texture(LayerSampler, texCoord + Step.xy * float(i)) + texture(LayerSampler, texCoord - Step.xy * float(i))) * WEIGHT[i];
    }
    fragColor = sum;
}
