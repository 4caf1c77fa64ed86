// Stand-in for Material's MaterialToolbar (activity_settings): the framework Toolbar, which
// has the title and setNavigationOnClickListener the settings screen uses. Its navigation button
// carries the word of its navigationContentDescription beside the placeholder icon, on the button
// itself, so a tap on the word reaches the navigation listener.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Toolbar;

public class MaterialToolbar extends Toolbar {
    public MaterialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        CharSequence word = getNavigationContentDescription();
        Drawable icon = getNavigationIcon();
        if (word != null && icon != null) {
            float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
            setNavigationIcon(new WordedIcon(icon, word.toString(), size));
        }
    }

    /** The icon with a white word drawn after it, both centred on the height, a gap on each side. */
    private static final class WordedIcon extends Drawable {
        private final Drawable icon;
        private final String word;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int gap;

        WordedIcon(Drawable icon, String word, float textSize) {
            this.icon = icon;
            this.word = word;
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            gap = Math.round(textSize / 3);
        }

        @Override
        public int getIntrinsicWidth() {
            return 3 * gap + icon.getIntrinsicWidth() + (int) Math.ceil(paint.measureText(word));
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.max(icon.getIntrinsicHeight(), (int) Math.ceil(paint.getFontSpacing()));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            int left = b.left + gap;
            icon.setBounds(left, b.centerY() - h / 2, left + w, b.centerY() - h / 2 + h);
            icon.draw(canvas);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(word, left + w + gap, b.centerY() - (fm.ascent + fm.descent) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            icon.setAlpha(alpha);
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            icon.setColorFilter(filter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
