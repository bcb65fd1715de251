#version 150

uniform sampler2D DepthSampler;

in vec2 texCoord;

out vec4 fragColor;

// The scene depth at half size, the nearest of the four texels below, as colour and as depth.
void main() {
    vec2 px = 0.5 / vec2(textureSize(DepthSampler, 0));
    float depth = min(min(texture(DepthSampler, texCoord - px).r, texture(DepthSampler, texCoord + vec2(px.x, -px.y)).r),
            min(texture(DepthSampler, texCoord + vec2(-px.x, px.y)).r, texture(DepthSampler, texCoord + px).r));
    gl_FragDepth = depth;
    fragColor = vec4(depth, 0.0, 0.0, 1.0);
}
