/*
 * Wraps the map fragment's view in a frame layout that watches every touch and tells a listener
 * when a drag gesture has ended. onCreateView puts the map view inside the wrapper, while getView
 * still returns the inner map view. The wrapper marks a gesture as a drag once it sees a move
 * event, and on release posts a callback to run 1000 ms later. A new press cancels any pending
 * callback. setOnDragListener can only run after onCreateView has built the wrapper.
 */
package com.bralavel.common.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableSupportMapFragment extends SupportMapFragment {
    private View originalView;
    private MapWrapperLayout wrapperLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inner map view is kept so getView can hand it out instead of the wrapper.
        originalView = super.onCreateView(layoutInflater, viewGroup, bundle);
        wrapperLayout = new MapWrapperLayout(getActivity());
        wrapperLayout.addView(originalView);
        return wrapperLayout;
    }

    @Override
    public View getView() {
        // Callers get the inner map view, not the wrapper layout that onCreateView returned to the
        // framework.
        return originalView;
    }

    public void setOnDragListener(MapWrapperLayout.OnDragListener onDragListener) {
        // Before onCreateView has run, wrapperLayout is still null, so this must be called after
        // the view exists.
        wrapperLayout.setOnDragListener(onDragListener);
    }

    public static class MapWrapperLayout extends FrameLayout {
        private final int DELAY_MILLIS = 1000;
        private OnDragListener dragListener;
        /**
         * Set by any move event and cleared on release, so a plain tap without movement never
         * schedules a callback.
         */
        private boolean isMove = false;
        private Handler handler;
        private Runnable task = new Runnable() {
            @Override
            public void run() {
                dragListener.onDrag();
            }
        };

        public MapWrapperLayout(Context context) {
            super(context);
            // The handler binds to the looper of the constructing thread, so the listener runs
            // there; that is the UI thread when built from onCreateView.
            handler = new Handler();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (dragListener != null) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new press cancels the pending notice, so quick drags one after another
                    // produce a single callback 1000 ms after the last release.
                    handler.removeCallbacks(task);
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    isMove = true;
                }
                // Notify the listener a while after a drag gesture has ended
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (isMove) {
                        handler.postDelayed(task, DELAY_MILLIS);
                    }
                    isMove = false;
                }
            }
            // The map gets every touch, whether or not a drag listener is set.
            return super.dispatchTouchEvent(ev);
        }

        public void setOnDragListener(OnDragListener onDragListener) {
            dragListener = onDragListener;
        }

        public interface OnDragListener {
            public void onDrag();
        }
    }
}
