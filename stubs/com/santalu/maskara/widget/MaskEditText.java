package com.santalu.maskara.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the maskara library, which no registry here serves: an EditText formatted by the
 * layout's app:mask, in which "_" is a place for a digit and every other character is fixed.
 */
public class MaskEditText extends AppCompatEditText {
    private String mask = "";

    public MaskEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the mask attribute is read, and "_" is always the place character; maskara also
        // reads maskCharacter and maskStyle.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("mask")) mask = attrs.getAttributeValue(i);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = format(getUnMasked());
                if (!text.contentEquals(s)) {
                    s.replace(0, s.length(), text);
                    Selection.setSelection(s, s.length());
                }
            }
        });
    }

    /** The digits typed, as many as the mask has places for. */
    public String getUnMasked() {
        String text = String.valueOf(getText()).replaceAll("\\D", "");
        return text.substring(0, Math.min(text.length(), slots()));
    }

    /** Whether every place of the mask holds a digit. */
    public boolean isDone() {
        return getUnMasked().length() == slots();
    }

    private int slots() {
        return mask.replaceAll("[^_]", "").length();
    }

    private String format(String digits) {
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (char c : mask.toCharArray()) {
            if (next == digits.length()) break;
            text.append(c == '_' ? digits.charAt(next++) : c);
        }
        return text.toString();
    }
}
