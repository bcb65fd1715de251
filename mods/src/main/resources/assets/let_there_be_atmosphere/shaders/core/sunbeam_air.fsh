#version 150

uniform sampler2D DepthSampler;
uniform sampler2D LitSampler;
uniform sampler2D HeightSampler;
uniform mat4 InverseTransform;
uniform vec4 Slope;
uniform vec4 Camera;
uniform vec4 Sun;

in vec2 texCoord;

out vec4 fragColor;

// Sunlit indoor air along the view ray, up to the scene or Camera.w blocks: a point of the patch
// (Camera.xyz is the eye in it) glows where the lit map lets the sun in and the heightfield says it
// is under a roof; more looking toward the sun (Sun.xy), Sun.w at most.
void main() {
    vec4 p = InverseTransform * vec4(vec3(texCoord, texture(DepthSampler, texCoord).r) * 2.0 - 1.0, 1.0);
    vec3 end = p.xyz / p.w;
    float reach = min(length(end), Camera.w);
    vec3 dir = normalize(end);
    float glow = 0.0;
    for (int i = 0; i < 24; i++) {
        vec3 q = Camera.xyz + dir * reach * (float(i) + 0.5) / 24.0;
        int column = int(floor((q.x - Slope.x * q.y - Slope.y) * 16.0));
        float blocked = column >= 0 && column < int(Slope.w) ? texelFetch(LitSampler, ivec2(column, int(q.z)), 0).r : 1.0e4;
        float roof = texelFetch(HeightSampler, ivec2(int(floor(q.x)) + 48, int(q.z)), 0).r;
        glow += q.y >= blocked && q.y < roof ? 1.0 : 0.0;
    }
    float toward = 0.6 + 0.4 * max(dot(dir, normalize(vec3(Sun.x, Sun.y, 0.0))), 0.0);
    fragColor = vec4(Sun.w * toward * glow / 24.0 * reach / Camera.w, 0.0, 0.0, 1.0);
}
