// Stand-in for Material's TextInputLayout (dialog_password's passwordWrap): a vertical
// LinearLayout around its EditText that shows the error text in a red line below it.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {
    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CharSequence getError() {
        return errorView == null || errorView.getVisibility() != View.VISIBLE
                ? null : errorView.getText();
    }

    public void setError(CharSequence error) {
        if (errorView == null) {
            if (error == null) return;
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.rgb(0xB3, 0x26, 0x1E));
            addView(errorView);
        }
        errorView.setText(error);
        errorView.setVisibility(error == null ? View.GONE : View.VISIBLE);
    }
}
