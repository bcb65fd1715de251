// Stand-in for Citadel's ClientProxy: the follower switch; the methods and the field that lightercitadel's ClientProxyMixin names are not stood in.
package com.github.alexthe666.citadel;

public class ClientProxy {
    public static boolean hideFollower = false;
}
