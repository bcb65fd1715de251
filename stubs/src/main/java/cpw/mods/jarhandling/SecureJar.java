// Stand-in for SecureJarHandler's SecureJar: a jar on the module path.
package cpw.mods.jarhandling;

public interface SecureJar {
    String name();
}
