/*
 * Holds only a private constructor, so it is never instantiated.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.enigmaticaddons;

public final class EnigmaticAddonsFixes {

	private EnigmaticAddonsFixes() {}
}
