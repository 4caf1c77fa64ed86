// Stand-in for the AppCompat AlertController: builds the dialog's content (title, message view
// `mMessageView` with its text `mMessage`, custom view, neutral/negative/positive buttons) in code
// from the AlertParams a builder collected. A button click calls its listener with
// DialogInterface.BUTTON_* and then dismisses the dialog, unless the caller has replaced the
// button's click listener.
package androidx.appcompat.app;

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

public class AlertController {
    /** Message text. */
    public CharSequence mMessage;
    /** Message view. */
    public TextView mMessageView;
    public final Button mButtonPositive;
    public final Button mButtonNegative;
    public final Button mButtonNeutral;
    final LinearLayout root;

    /** What a dialog builder collects before it creates the dialog. */
    public static class AlertParams {
        /** Context the dialog is created in. */
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        /** Cancelable (back key). */
        public boolean mCancelable = true;
        /** Custom content view, shown below the message. */
        public View mView;

        public AlertParams(Context context) {
            this.mContext = context;
        }
    }

    AlertController(AlertDialog dialog, AlertParams p) {
        Context ctx = dialog.getContext();
        int pad = dp(ctx, 24);
        root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(ctx, 8));

        if (p.mTitle != null) {
            TextView title = new TextView(ctx);
            title.setText(p.mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(ctx, 12));
            root.addView(title);
        }

        mMessage = p.mMessage;
        mMessageView = new TextView(ctx);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setText(mMessage);
        mMessageView.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
        root.addView(mMessageView);

        if (p.mView != null) {
            root.addView(p.mView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END);
        bar.setPadding(0, dp(ctx, 12), 0, 0);
        mButtonNeutral = button(dialog, bar, null, null, DialogInterface.BUTTON_NEUTRAL);
        mButtonNegative = button(dialog, bar, p.mNegativeButtonText, p.mNegativeButtonListener,
                DialogInterface.BUTTON_NEGATIVE);
        mButtonPositive = button(dialog, bar, p.mPositiveButtonText, p.mPositiveButtonListener,
                DialogInterface.BUTTON_POSITIVE);
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static Button button(final AlertDialog dialog, LinearLayout bar, CharSequence text,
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
