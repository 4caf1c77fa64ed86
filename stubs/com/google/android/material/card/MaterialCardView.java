// Stand-in for Material's MaterialCardView (activity_main, fragment_about, FieldFragment's cards):
// a FrameLayout drawn on a rounded GradientDrawable with radius, stroke colour/width, content
// padding and elevation. A colour set as android:background in XML becomes the fill (default white).
package com.google.android.material.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialCardView extends FrameLayout {
    private final GradientDrawable shape = new GradientDrawable();
    private float radius;
    private int strokeColor;
    private int strokeWidth;

    public MaterialCardView(Context context) {
        this(context, null);
    }

    /**
     * Only an android:background colour is read here, as the fill; unlike Material's
     * MaterialCardView, this stub ignores XML card attributes such as cardCornerRadius,
     * strokeColor and strokeWidth.
     */
    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable bg = getBackground();
        shape.setColor(bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : Color.WHITE);
        setBackground(shape);
        setClipToOutline(true);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        shape.setCornerRadius(radius);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        shape.setStroke(strokeWidth, strokeColor);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        shape.setStroke(strokeWidth, strokeColor);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public float getCardElevation() {
        return getElevation();
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }
}
