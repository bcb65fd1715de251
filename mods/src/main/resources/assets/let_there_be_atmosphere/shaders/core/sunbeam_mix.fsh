#version 150

uniform sampler2D BeamSampler;
uniform sampler2D DepthSampler;
uniform sampler2D LitSampler;
uniform sampler2D HeightSampler;
uniform mat4 InverseTransform;
uniform vec4 Slope;
uniform vec4 Camera;
uniform vec4 Tint;
uniform vec4 Patch;
uniform mat4 BeamReproject;
uniform float BeamReused;

in vec2 texCoord;

out vec4 fragColor;

// Premultiplied, added over the frame: the beams in Tint at Tint.w, read where this point was when a
// reused march was made; and a sunlit patch (Patch.x) on indoor surfaces the lit map lets the sun reach.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec4 ndc = vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    vec4 old = BeamReproject * ndc;
    vec2 uv = BeamReused > 0.0 ? old.xy / old.w * 0.5 + 0.5 : texCoord;
    float beams = texture(BeamSampler, uv).r * Tint.w;
    vec4 p = InverseTransform * ndc;
    vec3 q = Camera.xyz + p.xyz / p.w;
    int column = int(floor((q.x - Slope.x * q.y - Slope.y) * 16.0));
    float blocked = column >= 0 && column < int(Slope.w) ? texelFetch(LitSampler, ivec2(column, int(q.z)), 0).r : 1.0e4;
    float roof = texelFetch(HeightSampler, ivec2(int(floor(q.x)) + 48, int(q.z)), 0).r;
    float patch = depth < 1.0 && q.y >= blocked - 0.05 && q.y < roof && q.z >= 0.0 && q.z < 32.0 ? Patch.x : 0.0;
    fragColor = vec4(Tint.rgb * (beams + patch), 0.0);
}
