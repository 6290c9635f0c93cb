// Stand-in for Material Components (not served here): a vertical LinearLayout around a text field
// whose android:hint it shows as the field's hint.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private CharSequence hint;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
        hint = id != 0 ? context.getText(id) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The hint goes on the field itself, where AndroidX shows it as a floating label and takes
        // it off the field.
        if (child instanceof TextView && hint != null && ((TextView) child).getHint() == null) {
            ((TextView) child).setHint(hint);
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (getChildCount() > 0 && getChildAt(0) instanceof TextView) ((TextView) getChildAt(0)).setHint(hint);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) return (EditText) getChildAt(i);
        }
        return null;
    }
}
