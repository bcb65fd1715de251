#version 150

uniform sampler2D DepthSampler;
uniform sampler2D CloudSampler;
uniform sampler2D NoiseSampler;
uniform sampler2D HeightSampler;
uniform sampler2D CoverSampler;
uniform sampler2D TerrainSampler;
uniform sampler2D SolidSampler;
uniform mat4 InverseTransform;
uniform mat4 ViewProjection;
uniform vec4 Cloud;
uniform vec2 CloudGrid;
uniform vec4 Sun;
uniform vec4 Ray;
uniform vec4 Mist;
uniform vec4 MistDrift;
uniform vec4 Ground;
uniform vec4 GroundOrigin;
uniform vec4 Puddle;
uniform vec2 HeightCenter;
uniform float Cover;
uniform vec4 Wet;
uniform vec4 Occlusion;
uniform vec4 SunShadow;
uniform vec4 Style;
uniform float Scale;

in vec2 texCoord;

out vec4 fragColor;

vec3 world(vec2 uv, float depth) {
    vec4 p = InverseTransform * vec4(vec3(uv, depth) * 2.0 - 1.0, 1.0);
    return p.xyz / p.w;
}

// R: open sky toward the sun (the rays' source); G: shadow (clouds, sun, occlusion); B: ground mist;
// A: wet ground and puddles. Positions are relative to the camera.
void main() {
    float depth = texture(DepthSampler, texCoord).r;
    vec3 p = world(texCoord, depth);
    if (Style.x > 0.0) p = floor(p * 16.0) / 16.0;
    float dist = length(p);
    float fog = 1.0 - smoothstep(Sun.z, Sun.w, dist);
    vec3 sun = normalize(vec3(Sun.x, Sun.y, 0.0));

    vec2 toSun = (texCoord - Ray.xy) * vec2(Ray.z, 1.0);
    float cover = Cover > 0.0 ? texture(CoverSampler, texCoord).a : 0.0;
    float open = depth >= 1.0 ? (1.0 - cover) * (1.0 - smoothstep(0.0, 0.5, length(toSun))) : 0.0;

    float shadow = 0.0;
    if (depth < 1.0) {
        if (Style.z >= 0.0) {
            vec3 deck = p + sun * max(Cloud.z - p.y, 0.0) / sun.y;
            vec2 cell = deck.xz / CloudGrid.x + Cloud.xy;
            shadow += Cloud.w * texture(CloudSampler, cell / CloudGrid.y, Ray.w * 4.0).a;
        }
        float hits = 0.0;
        for (int i = 1; i <= 8; i++) {
            vec4 clip = ViewProjection * vec4(p + sun * SunShadow.w * float(i) / 8.0, 1.0);
            vec3 s = clip.xyz / clip.w * 0.5 + 0.5;
            if (clip.w > 0.0 && all(greaterThan(s.xy, vec2(0.0))) && all(lessThan(s.xy, vec2(1.0))))
                hits += step(texture(SolidSampler, s.xy).r, s.z - 0.0001);
        }
        shadow += SunShadow.z * min(hits / (2.0 + 4.0 * Style.y), 1.0);
        vec2 reach = Occlusion.y * Occlusion.z / (Scale * max(dist, 1.0)) / textureSize(TerrainSampler, 0);
        float near = 0.0;
        for (int i = 0; i < 4; i++) {
            vec2 o = reach * vec2(i < 2 ? 1.0 - 2.0 * float(i) : 0.0, i >= 2 ? 5.0 - 2.0 * float(i) : 0.0);
            near += step(length(world(texCoord + o, texture(TerrainSampler, texCoord + o).r)) + Occlusion.y * 0.5, dist);
        }
        shadow += Occlusion.x * near / 4.0;
    }

    vec3 end = depth < 1.0 ? p : p / dist * Sun.w;
    float drift = texture(NoiseSampler, (end.xz + Ground.xy) * MistDrift.z + MistDrift.xy).r;
    float mist = min(Mist.y * drift * exp(-Mist.z * max(end.y - Mist.x, 0.0)) * min(length(end) / Sun.w, 1.0), Mist.w);

    float wet = 0.0;
    if (depth < 1.0) {
        vec3 block = p + vec3(Ground.x, Ground.z, Ground.y);
        vec2 column = floor(block.xz) + GroundOrigin.xy;
        vec3 heights = texelFetch(HeightSampler, ivec2(mod(column, 128.0)), 0).rgb;
        bool near = all(lessThan(abs(floor(column / 16.0) - HeightCenter), vec2(4.0)));
        bool rained = Ground.w <= 0.0 || (near && heights.g > -20000.0 && block.y >= heights.g - 0.1);
        if (rained) {
            float n = texture(NoiseSampler, block.xz * Puddle.z + Puddle.xy).g;
            float rings = 0.5 + 0.5 * sin(length(fract(block.xz) - 0.5) * 30.0 - GroundOrigin.z * 8.0);
            float puddle = Puddle.z > 0.0 ? smoothstep(Puddle.w, Puddle.w + 0.05, n) * (1.0 - 0.3 * GroundOrigin.w * rings) : 0.0;
            wet = max(puddle, Wet.x * (Wet.y + Wet.z * n));
        }
    }
    fragColor = vec4(open, min(shadow, 1.0) * fog, mist, wet * fog);
}
