/*
 * Shows a row of service choices built from an Item array. setItem creates one equally weighted
 * text button per item in the container and tags each button with its index. Selecting a position,
 * by click or by setActive, slides the shared icon view under that button, shows that item's icon
 * and tells the OnSelectChangeListener. The first selection waits until the last button has been
 * laid out, because the slide target depends on real button positions and widths. currentX and
 * activePosition carry the icon's place between moves and are reset when the buttons are rebuilt.
 */
package com.lanmeren.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeren.R;

import java.util.ArrayList;

public class ServiceView extends RelativeLayout implements View.OnClickListener{
    /**
     * Buttons in item order; a button's index in this list equals both its tag and its position in
     * items.
     */
    private ArrayList<TextView> carButtons;
    private ViewGroup container;
    private ImageView iconView;
    private OnSelectChangeListener selectChangeListener;
    /**
     * Current translationX of the icon, used as the start of the next animation so each slide
     * begins where the last one ended.
     */
    private float currentX = 0;
    private int activePosition = 0;
    private Item[] items;

    public ServiceView(Context context) {
        super(context);
        init(context);
    }

    public ServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.car_type, this);
        iconView = findViewById(R.id.four_cars_iv_logo);
        container = findViewById(R.id.container);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach and must be set again after a reattach to keep
        // receiving selection callbacks.
        selectChangeListener = null;
    }

    private void moveButton(int position) {
        TextView button = carButtons.get(position);
        // Centers the icon under the button. Example: x 200, width 120 and icon width 40 give 200
        // + 60 - 20 = 240; the halves use integer division, so odd widths round down.
        float newCenterX = button.getX() + button.getWidth() / 2 - iconView.getWidth() / 2;
        ObjectAnimator anim = ObjectAnimator.ofFloat(iconView, "translationX", currentX, newCenterX);
        anim.start();
        currentX = newCenterX;
    }

    public void setOnIconClickListener(OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    /**
     * items must be non-empty, because createButtons reads the last button and an empty array
     * makes that lookup throw.
     */
    public void setItem(Item[] items) {
        this.items = items;
        createButtons(items);
    }

    private void createButtons(final Item[] items) {
        // A rebuild clears the old buttons and resets the active position and icon offset, so a
        // new item set starts at its first item.
        if (container.getChildCount() > 0) {
            clear();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every button lets them share the container's space equally.
        layoutParams.weight = 1;
        carButtons = new ArrayList<TextView>(items.length);
        for(int index = 0; index < items.length; index ++) {
            TextView button = createButton();

            button.setTag(index);
            button.setText(items[index].name);
            button.setOnClickListener(this);
            carButtons.add(button);
            container.addView(button, layoutParams);
        }
        //等待布局完成后再设置active值
        carButtons.get(items.length - 1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextView lastButton = carButtons.get(items.length - 1);
                if (lastButton != null) {
                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only
                    // have removeGlobalOnLayoutListener.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        lastButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        lastButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    if (carButtons != null && carButtons.size() > 0) {
                        // activePosition is 0 after a rebuild, so this selects the first item, or
                        // the last value set before layout, and also notifies the listener.
                        setActive(activePosition);
                    }
                }
            }
        });
    }

    private void clear() {
        container.removeAllViews();
        carButtons.clear();
        activePosition = 0;
        currentX = 0;
    }

    @NonNull
    private TextView createButton() {
        TextView button = new TextView(getContext());
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_currentlocation_off, 0, 0);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextColor(getResources().getColor(R.color.black));
        return button;
    }

    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    @Override
    public void onClick(View v) {
        // The tag is the index set in createButtons; clicking the already active button does
        // nothing.
        Integer position = (Integer)v.getTag();
        if (activePosition != position) {
            // setActive notifies the listener.
            setActive(position);
        }
    }

    public void setActive(int position) {
        // A position at or past the button count is ignored. A negative one passes this check and
        // throws from carButtons.get, so callers must pass a non-negative index.
        if (position < container.getChildCount()) {
            activePosition = position;
            moveButton(position);
            // The icon's background becomes the chosen item's drawable, so the icon always matches
            // the active item.
            iconView.setBackgroundResource(items[position].iconResId);
            if (selectChangeListener != null) {
                selectChangeListener.onSelectChange(position);
            }
        }
    }

    public int getActivePosition() {
        return activePosition;
    }

    public interface OnSelectChangeListener {
        void onSelectChange(int selectPos);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * name becomes the button text, and iconResId is the drawable set on the icon while this item
     * is active.
     */
    public static class Item {
        public String name;
        public int iconResId;

        public Item(String name, @DrawableRes int iconResId) {
            this.name = name;
            this.iconResId = iconResId;
        }
    }
}
