#version 150

uniform sampler2D MaskSampler;

in vec2 texCoord;

out vec4 fragColor;

// A small blur of the marched rays.
void main() {
    vec2 px = 1.0 / vec2(textureSize(MaskSampler, 0));
    float sum = texture(MaskSampler, texCoord).r * 4.0;
    sum += texture(MaskSampler, texCoord + vec2(px.x, 0.0)).r + texture(MaskSampler, texCoord - vec2(px.x, 0.0)).r;
    sum += texture(MaskSampler, texCoord + vec2(0.0, px.y)).r + texture(MaskSampler, texCoord - vec2(0.0, px.y)).r;
    fragColor = vec4(sum / 8.0, 0.0, 0.0, 1.0);
}
