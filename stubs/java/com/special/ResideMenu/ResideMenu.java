/*
 * Stand-in for com.special.ResideMenu.ResideMenu, the sliding side menu (an open-source library
 * the app used in a changed copy that no package registry serves). Written from its callers
 * ResideMenuActivity and HomePageFragment: attached to an activity, it moves the activity's views
 * into itself over a background picture and a column of ResideMenuItems; opening the menu shrinks
 * the activity's views and moves them aside, a tap on them or closeMenu() brings them back. The
 * activity hands it every touch: it opens the menu on a swipe in from the screen's edge (not over
 * ignored views, not in a disabled direction), and passes every other touch on to the views.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    /** The menu on the left, shown by a swipe to the right. */
    public static final int DIRECTION_LEFT = 0;
    /** The menu on the right, shown by a swipe to the left. */
    public static final int DIRECTION_RIGHT = 1;

    private static final int ANIMATION_DURATION = 250;
    /** Share of the screen's width left to the menu when it is open. */
    private static final float MENU_SHARE = 0.6f;

    private final ImageView background;
    private final ScrollView leftMenu;
    private final ScrollView rightMenu;
    private final LinearLayout leftItems;
    private final LinearLayout rightItems;
    private final List<View> ignoredViews = new ArrayList<>();
    private final List<Integer> disabledDirections = new ArrayList<>();
    private View viewActivity;
    private float scaleValue = 0.5f;
    private boolean opened;
    private int openedDirection;

    private float downX;
    private float downY;
    private boolean swipeAllowed;
    private boolean swiping;
    private boolean tapOnActivity;

    public ResideMenu(Context context) {
        super(context);
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        leftItems = new LinearLayout(context);
        leftItems.setOrientation(LinearLayout.VERTICAL);
        leftMenu = menuColumn(context, leftItems, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightItems = new LinearLayout(context);
        rightItems.setOrientation(LinearLayout.VERTICAL);
        rightMenu = menuColumn(context, rightItems, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    private ScrollView menuColumn(Context context, LinearLayout items, int gravity) {
        ScrollView column = new ScrollView(context);
        column.addView(items);
        int padding = dp(20);
        column.setPadding(padding, padding, padding, padding);
        column.setVisibility(View.GONE);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return column;
    }

    /**
     * Moves the activity's views into this menu, which takes their place in the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The picture shown behind the menu.
     */
    public void setBackground(int imageResource) {
        background.setImageResource(imageResource);
    }

    /**
     * The size of the activity's views while the menu is open, 1 being full size.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftItems : rightItems).addView(item);
    }

    /**
     * A swipe no longer opens the menu of this direction; openMenu still does.
     */
    public void setSwipeDirectionDisable(int direction) {
        disabledDirections.add(direction);
    }

    /**
     * Touches starting over this view never open or close the menu by swiping.
     */
    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public void openMenu(int direction) {
        opened = true;
        openedDirection = direction;
        View menu = direction == DIRECTION_LEFT ? leftMenu : rightMenu;
        (direction == DIRECTION_LEFT ? rightMenu : leftMenu).setVisibility(View.GONE);
        menu.setVisibility(View.VISIBLE);
        menu.setAlpha(0f);
        menu.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();

        int width = getWidth();
        viewActivity.setPivotX(direction == DIRECTION_LEFT ? 0 : width);
        viewActivity.setPivotY(getHeight() / 2f);
        viewActivity.animate()
                .scaleX(scaleValue).scaleY(scaleValue)
                .translationX((direction == DIRECTION_LEFT ? 1 : -1) * width * MENU_SHARE)
                .setDuration(ANIMATION_DURATION)
                .start();
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        viewActivity.animate()
                .scaleX(1f).scaleY(1f).translationX(0f)
                .setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!opened) {
                            leftMenu.setVisibility(View.GONE);
                            rightMenu.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // While the menu is open, the shrunk activity only answers a tap by closing it.
                tapOnActivity = opened && isOver(viewActivity, ev);
                swipeAllowed = !isOverIgnoredView(ev) && (opened || startsAtEdge(ev));
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeAllowed && !swiping) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > dp(30) && Math.abs(dx) > 2 * Math.abs(dy)) {
                        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                        if (!opened && !disabledDirections.contains(direction)) {
                            swiping = true;
                            openMenu(direction);
                        } else if (opened && direction != openedDirection) {
                            swiping = true;
                            closeMenu();
                        }
                        if (swiping && !tapOnActivity) {
                            // The views already had the start of this touch: end it for them.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapOnActivity && !swiping) {
                    closeMenu();
                }
                break;
            default:
                break;
        }
        if (swiping || tapOnActivity) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean startsAtEdge(MotionEvent ev) {
        float edge = getWidth() / 8f;
        return ev.getX() < edge || ev.getX() > getWidth() - edge;
    }

    private boolean isOverIgnoredView(MotionEvent ev) {
        for (View view : ignoredViews) {
            Rect rect = new Rect();
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOver(View view, MotionEvent ev) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
