// Stand-in for the AppCompat AlertController: builds the dialog's content (title, message view
// `B` with its text `f_3`, custom view, neutral/negative/positive buttons) in code. A button
// click calls its listener with DialogInterface.BUTTON_* and then dismisses the dialog, unless the
// caller has replaced the button's click listener.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import g.d_2;

public class AlertController {
    /** Message text. */
    public CharSequence f_3;
    /** Message view. */
    public TextView B;
    public final Button buttonPositive;
    public final Button buttonNegative;
    public final Button buttonNeutral;
    final LinearLayout root;

    AlertController(AppDialog dialog, d_2 p) {
        Context ctx = dialog.getContext();
        int pad = dp(ctx, 24);
        root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(ctx, 8));

        if (p.d != null) {
            TextView title = new TextView(ctx);
            title.setText(p.d);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(ctx, 12));
            root.addView(title);
        }

        f_3 = p.f;
        B = new TextView(ctx);
        B.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        B.setText(f_3);
        B.setVisibility(f_3 == null ? View.GONE : View.VISIBLE);
        root.addView(B);

        if (p.o != null) {
            root.addView(p.o, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END);
        bar.setPadding(0, dp(ctx, 12), 0, 0);
        buttonNeutral = button(dialog, bar, null, null, DialogInterface.BUTTON_NEUTRAL);
        buttonNegative = button(dialog, bar, p.i, p.j, DialogInterface.BUTTON_NEGATIVE);
        buttonPositive = button(dialog, bar, p.g, p.h, DialogInterface.BUTTON_POSITIVE);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static Button button(final AppDialog dialog, LinearLayout bar, CharSequence text,
            final DialogInterface.OnClickListener listener, final int which) {
        Button b = new Button(dialog.getContext(), null, android.R.attr.borderlessButtonStyle);
        b.setText(text);
        b.setVisibility(text == null ? View.GONE : View.VISIBLE);
        b.setOnClickListener(v -> {
            if (listener != null) listener.onClick(dialog, which);
            dialog.dismiss();
        });
        bar.addView(b);
        return b;
    }

    private static int dp(Context ctx, int v) {
        return (int) (v * ctx.getResources().getDisplayMetrics().density);
    }
}
