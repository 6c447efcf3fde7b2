package com.norvitro.micfimedplus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Toolbar of every screen: a centred title, a left icon with its own listener, and a right icon
 * that opens the screen's menu.
 */
public class CustomToolBar extends Toolbar {

    private final TextView titleView;

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // An empty title of its own keeps the activity label from showing beside the centred one.
        setTitle("");
    }

    public void setToolBarTitle(String title) {
        titleView.setText(title);
    }

    public void setToolBarTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setToolBarTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setToolBarLeftIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setToolBarLeftIconListener(View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void setToolBarRightIcon(Drawable icon) {
        setOverflowIcon(icon);
    }

    public void setToolBarPopupThem(int themeResId) {
        setPopupTheme(themeResId);
    }
}
