// Stand-in for the Fallen Traits mod's UniversalPointOfDiscontinuity: only the members this project calls.
package net.kayn.fallen_traits.content.item.curio;

public class UniversalPointOfDiscontinuity {
}
