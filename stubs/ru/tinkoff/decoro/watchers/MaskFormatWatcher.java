package ru.tinkoff.decoro.watchers;

import ru.tinkoff.decoro.MaskImpl;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves: formats a text view
 * with a mask made beforehand.
 */
public class MaskFormatWatcher extends FormatWatcher {
    public MaskFormatWatcher(MaskImpl mask) {
        super(mask);
    }
}
