// Stand-in for Citadel's ClientProxy: the follower switch (its methods are mixin targets only).
package com.github.alexthe666.citadel;

public class ClientProxy {
    public static boolean hideFollower = false;
}
