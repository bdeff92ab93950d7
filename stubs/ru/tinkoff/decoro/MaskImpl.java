package ru.tinkoff.decoro;

import ru.tinkoff.decoro.slots.Slot;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves. A terminated mask:
 * digits past its last slot are dropped.
 */
public class MaskImpl implements Mask {
    private final Slot[] slots;
    private boolean showingEmptySlots = true;
    private boolean hideHardcodedHead;

    private MaskImpl(Slot[] slots) {
        this.slots = slots;
    }

    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    /** Whether empty digit slots show as "_" up to the mask's end. */
    public void setShowingEmptySlots(boolean showingEmptySlots) {
        this.showingEmptySlots = showingEmptySlots;
    }

    /** Whether the fixed characters before the first digit slot stay hidden while none is typed. */
    public void setHideHardcodedHead(boolean hideHardcodedHead) {
        this.hideHardcodedHead = hideHardcodedHead;
    }

    /**
     * Fills the digit slots in order with the digits of text. A character that repeats a fixed
     * character ahead of the next digit slot stands for that fixed character; digits past the last
     * slot are dropped.
     */
    public void setText(CharSequence text) {
        for (Slot slot : slots) {
            if (!slot.hardcoded()) slot.setValue((char) 0);
        }
        int next = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int fixed = next;
            while (fixed < slots.length && slots[fixed].hardcoded() && slots[fixed].getValue() != c) fixed++;
            if (fixed < slots.length && slots[fixed].hardcoded()) {
                next = fixed + 1;
            } else if (Character.isDigit(c)) {
                while (next < slots.length && slots[next].hardcoded()) next++;
                if (next < slots.length) slots[next++].setValue(c);
            }
        }
    }

    @Override
    public String toUnformattedString() {
        StringBuilder text = new StringBuilder();
        for (Slot slot : slots) {
            char c = slot.getValue();
            if (Character.isDigit(c) || (slot.hardcoded() && c == '+')) text.append(c);
        }
        return text.toString();
    }

    @Override
    public boolean filled() {
        for (Slot slot : slots) {
            if (!slot.hardcoded() && slot.getValue() == 0) return false;
        }
        return true;
    }

    /** The formatted text: the head, then the slots up to the last digit typed. */
    @Override
    public String toString() {
        int end = 0;
        boolean head = true;
        for (int i = 0; i < slots.length; i++) {
            Slot slot = slots[i];
            if (slot.hardcoded() ? head && !hideHardcodedHead : slot.getValue() != 0 || showingEmptySlots) end = i + 1;
            if (!slot.hardcoded()) head = false;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < end; i++) {
            text.append(slots[i].getValue() == 0 ? '_' : slots[i].getValue());
        }
        return text.toString();
    }
}
