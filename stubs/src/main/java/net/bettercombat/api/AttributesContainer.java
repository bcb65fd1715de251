// Stand-in for Better Combat's AttributesContainer: weapon attributes and the parent they extend.
package net.bettercombat.api;

public record AttributesContainer(String parent, WeaponAttributes attributes) {
}
