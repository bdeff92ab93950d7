package ru.tinkoff.decoro.parser;

import ru.tinkoff.decoro.slots.Slot;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves: reads a pattern in
 * which "_" is a place for a digit and every other character is fixed.
 */
public class UnderscoreDigitSlotsParser {
    public Slot[] parseSlots(CharSequence pattern) {
        Slot[] slots = new Slot[pattern.length()];
        for (int i = 0; i < slots.length; i++) {
            char c = pattern.charAt(i);
            slots[i] = c == '_' ? new Slot() : new Slot(c);
        }
        return slots;
    }
}
