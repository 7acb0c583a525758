// Stand-in for the platform's Pair: two values read with first() and second().
package com.huawei.bsp.as.util;

public class Pair<F, S> {
    private final F first;

    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F first() {
        return first;
    }

    public S second() {
        return second;
    }
}
