package ru.tinkoff.decoro.slots;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves: one place of a mask,
 * either a fixed character or a place for one digit.
 */
public class Slot {
    private final boolean hardcoded;
    private char value;

    /** A place for one digit, empty until one is typed. */
    public Slot() {
        hardcoded = false;
    }

    /** A fixed character of the mask. */
    public Slot(char hardcodedValue) {
        hardcoded = true;
        value = hardcodedValue;
    }

    public boolean hardcoded() {
        return hardcoded;
    }

    /** The slot's character, 0 for an empty digit slot. */
    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }
}
