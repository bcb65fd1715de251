// Stand-in for Minecraft's MethodsReturnNonnullByDefault annotation.
package net.minecraft;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks the JSR-305 non-null default that Minecraft's version carries, so checkers infer nothing
 * from it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PACKAGE, ElementType.TYPE, ElementType.METHOD })
public @interface MethodsReturnNonnullByDefault {
}
