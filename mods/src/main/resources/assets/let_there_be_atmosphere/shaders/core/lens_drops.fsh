#version 150

uniform sampler2D DiffuseSampler;
uniform vec4 Drops[64];
uniform vec4 Flow[64];
uniform vec4 Screen;

in vec2 texCoord;

out vec4 fragColor;

// The scene seen through raindrops on the lens. Drops: centre (screen fractions), radius (screen
// heights), fade; Flow: stretch along the tail, trail length, tail angle, how wet the trail is.
// Screen: aspect, one pixel in screen heights, drop count, grid step in pixel-art mode. Inside a
// drop the scene is seen flipped through it, brighter at the rim; its trail blurs a little.
void main() {
    vec2 uv = Screen.w > 0.0 ? (floor(texCoord / Screen.w) + 0.5) * Screen.w : texCoord;
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    for (int i = 0; i < 64; i++) {
        if (float(i) >= Screen.z) break;
        vec4 drop = Drops[i];
        vec4 flow = Flow[i];
        vec2 d = vec2((uv.x - drop.x) * Screen.x, uv.y - drop.y);
        vec2 tail = vec2(-sin(flow.z), -cos(flow.z));
        float along = dot(d, tail);
        vec2 side = d - tail * along;
        float r = length(side + tail * along / (1.0 + flow.x * step(0.0, along))) / max(drop.z, Screen.y);
        if (r < 1.0) {
            vec2 bent = texCoord - vec2(d.x / Screen.x, d.y) * (1.0 - r * r) * 2.0;
            vec3 seen = texture(DiffuseSampler, bent).rgb * (1.0 + 0.3 * smoothstep(0.6, 1.0, r));
            color = mix(color, seen, drop.w);
        } else if (along > 0.0 && along < flow.y && length(side) < drop.z * 0.4) {
            vec3 blur = texture(DiffuseSampler, texCoord + vec2(0.0, Screen.y * 2.0)).rgb;
            color = mix(color, blur, 0.5 * flow.w * drop.w);
        }
    }
    fragColor = vec4(color, 1.0);
}
