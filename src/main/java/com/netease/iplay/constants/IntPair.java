/*
 * Mutable holder for two ints, set by the constructor and freely reassignable.
 */
package com.netease.iplay.constants;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }
}
