package ru.tinkoff.decoro;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves: a mask that typed
 * digits fill.
 */
public interface Mask {
    /** The mask's text without its formatting: the "+" and digits of the head and the digits typed. */
    String toUnformattedString();

    /** Whether every digit slot holds a digit. */
    boolean filled();
}
