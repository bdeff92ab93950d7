package ru.tinkoff.decoro.watchers;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import ru.tinkoff.decoro.Mask;
import ru.tinkoff.decoro.MaskImpl;

/**
 * Stand-in for the decoro input-mask library, which no registry here serves: keeps a text view's
 * text formatted by its mask as the user types.
 */
public abstract class FormatWatcher implements TextWatcher {
    private final MaskImpl mask;
    private TextView textView;
    private boolean formatting;

    protected FormatWatcher(MaskImpl mask) {
        this.mask = mask;
    }

    public Mask getMask() {
        return mask;
    }

    /** Starts formatting the view and replaces its text with the mask's. */
    public void installOnAndFill(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(this);
        textView.setText(mask.toString());
    }

    public void removeFromTextView() {
        textView.removeTextChangedListener(this);
        textView = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        mask.setText(s);
        String text = mask.toString();
        if (!text.contentEquals(s)) {
            formatting = true;
            s.replace(0, s.length(), text);
            formatting = false;
        }
        // The caret always goes to the end here, wherever the edit was; decoro's watcher keeps it
        // at the edit.
        Selection.setSelection(s, s.length());
    }
}
