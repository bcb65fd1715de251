#version 150

uniform sampler2D MaskSampler;

out vec4 fragColor;

// A 4 x 4 reduction: a texel holds water if any of the 16 below it does.
void main() {
    ivec2 base = ivec2(gl_FragCoord.xy) * 4;
    ivec2 size = textureSize(MaskSampler, 0) - 1;
    float any = 0.0;
    for (int i = 0; i < 16; i++) any = max(any, texelFetch(MaskSampler, min(base + ivec2(i % 4, i / 4), size), 0).r);
    fragColor = vec4(any, 0.0, 0.0, 1.0);
}
