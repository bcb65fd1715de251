// Stand-in for Citadel's ServerProxy: only the class, which lightercitadel's ServerProxyMixin targets; the method it injects into is not stood in.
package com.github.alexthe666.citadel;

public class ServerProxy {
}
