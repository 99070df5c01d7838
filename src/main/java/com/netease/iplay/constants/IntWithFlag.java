/*
 * Mutable int paired with a boolean flag; the one-argument constructor sets the flag to true.
 */
package com.netease.iplay.constants;

public class IntWithFlag {
    public int value;
    public boolean flag;
    public IntWithFlag(int value){
        this(value, true);
    }
    public IntWithFlag(int value, boolean flag){
        this.value = value;
        this.flag = flag;
    }
}
