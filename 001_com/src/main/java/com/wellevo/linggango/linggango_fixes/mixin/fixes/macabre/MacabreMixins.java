/*
 * Holds no members, and the private constructor prevents creating instances.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.macabre;

public final class MacabreMixins {

    private MacabreMixins() {}
}
