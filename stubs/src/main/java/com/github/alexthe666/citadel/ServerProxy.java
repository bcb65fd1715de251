// Stand-in for Citadel's ServerProxy (its methods are mixin targets only).
package com.github.alexthe666.citadel;

public class ServerProxy {
}
