// Stand-in for Mojang's Divisor: only the members this project calls.
package com.mojang.math;

public class Divisor {
    public boolean hasNext() { return false; }
    public int nextInt() { return 0; }
    public Divisor(int i, int i1) {
    }
}
