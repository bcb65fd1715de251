// Stand-in for the Fallen Traits mod's RageGlove: only the members this project calls.
package net.kayn.fallen_traits.content.item.curio;

public class RageGlove {
}
