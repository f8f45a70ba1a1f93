package com.rl.commons.bean;

/**
 * One choice of a list: the name shown and the value it stands for. Items are equal by value, so
 * indexOf finds the list entry for a value whatever its name.
 */
public class EdwinItem {

    private final String name;
    private final int val;

    public EdwinItem(String name, int val) {
        this.name = name;
        this.val = val;
    }

    public String getName() {
        return name;
    }

    public int getVal() {
        return val;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EdwinItem && ((EdwinItem) o).val == val;
    }

    @Override
    public int hashCode() {
        return val;
    }

    @Override
    public String toString() {
        return name;
    }
}
