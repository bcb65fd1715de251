// Stand-in for the Fallen Traits mod's FuryOfInfernal: only the members this project calls.
package net.kayn.fallen_traits.content.item.curio;

public class FuryOfInfernal {
}
