// Stand-in for the Fallen Traits mod's FTEvents: only the members this project calls.
package net.kayn.fallen_traits.events;

public class FTEvents {
}
