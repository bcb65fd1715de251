/*
 * Declares an empty public class that defines no members and runs nothing.
 */
package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

public class GameplayMixins {
}
