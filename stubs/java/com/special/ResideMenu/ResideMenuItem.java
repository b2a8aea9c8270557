/*
 * Stand-in for com.special.ResideMenu.ResideMenuItem, one entry of the ResideMenu sliding side menu
 * (an open-source library the app used in a changed copy that no package registry serves).
 * Written from its caller ResideMenuActivity: an icon and a title; a tap calls the
 * ClickableMenu_Item with this view, whose tag is the Integer given to the constructor.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    /**
     * Told of a tap on a menu item; the view passed is the item itself.
     */
    public interface ClickableMenu_Item {
        void mi_Click(View view);
    }

    public ResideMenuItem(Context context, int icon, String title, final ClickableMenu_Item listener, int tag) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(dp(30), dp(30)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(dp(14), 0, 0, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setTag(tag);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.mi_Click(v);
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
