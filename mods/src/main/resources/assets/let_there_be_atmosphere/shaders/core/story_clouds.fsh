#version 150

uniform sampler2D DepthSampler;
uniform vec4 ColorModulator;
uniform vec4 FogColor;
uniform vec2 FadeRange;
uniform float FogTint;
uniform vec3 SunDir;
uniform vec4 SkyTint;
uniform float CellSize;
uniform vec4 Light;
uniform vec4 Pastel;
uniform float DepthPass;

in vec4 faceData;
in vec3 place;

out vec4 fragColor;

const vec3 NORMAL[6] = vec3[](vec3(0, -1, 0), vec3(0, 1, 0), vec3(-1, 0, 0), vec3(1, 0, 0), vec3(0, 0, -1), vec3(0, 0, 1));

// Cloud colour (ColorModulator) shaded by face (Light.w: 1 shaded, 0.4 flat) and, with lighting on
// (Light.x), lit from SunDir at Light.y with twilight warmth Light.z; darker toward the deck's
// bottom, lighter at open edges; leaning toward the sky (SkyTint, by its w) and, in pastel mode,
// washed pale (Pastel.y); faded into FogColor by FogTint and out over FadeRange; thinned where it
// meets the scene (DepthSampler) within a cell. Premultiplied when blurred after (Pastel.w).
void main() {
    vec3 normal = NORMAL[clamp(int(faceData.r * 5.0 + 0.5), 0, 5)];
    float shade = mix(1.0, normal.y > 0.5 ? 1.0 : normal.y < -0.5 ? 0.7 : 0.85, Light.w);
    vec3 color = ColorModulator.rgb * shade * mix(0.85, 1.0, faceData.g) * (1.0 + 0.1 * faceData.b);
    if (Light.x > 0.5) {
        float sun = 0.75 + 0.25 * dot(normal, normalize(SunDir + vec3(0.0, 1.0e-4, 0.0)));
        color *= mix(0.4, 1.0, Light.y) * sun * mix(vec3(1.0), vec3(1.0, 0.8, 0.6), Light.z);
    }
    color = mix(color, SkyTint.rgb, SkyTint.w * 0.3);
    if (Pastel.x > 0.5) color = mix(color, vec3(1.0), (1.0 - Pastel.y) * 0.5) + Pastel.z;
    float dist = length(place);
    float fade = 1.0 - smoothstep(FadeRange.x, FadeRange.y, dist);
    color = mix(color, FogColor.rgb, FogTint * (1.0 - fade));
    float scene = texture(DepthSampler, gl_FragCoord.xy / vec2(textureSize(DepthSampler, 0))).r;
    float meet = scene < 1.0 ? clamp((scene - gl_FragCoord.z) * 1000.0 * CellSize, 0.0, 1.0) : 1.0;
    float alpha = faceData.a * ColorModulator.a * fade * meet;
    if (DepthPass > 0.5 && alpha < 0.5) discard;
    fragColor = Pastel.w > 0.5 ? vec4(color * alpha, alpha) : vec4(color, alpha);
}
