/*
 * A touch listener that resizes a news text view with a two-finger pinch and stops the enclosing
 * scroll view from scrolling while the pinch lasts. mode counts the fingers down. On a move with
 * two or more fingers, each change in finger spacing of more than one pixel shifts a scale factor
 * by zoomStep, and zoom() applies it within the bounds set by MIN_SIZE and MAX_SIZE. Every other
 * touch action puts back the scroll view listener supplied by the activity.
 */
package com.beltebex.view;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltebex.news.NewsContentActivity;

/**
 * 放大缩小新闻内容监听器
 * 
 */
public class ZoomListenter implements View.OnTouchListener {
    /**
     * Number of fingers down: DOWN sets it to 1, each POINTER_DOWN adds 1, each POINTER_UP
     * subtracts 1, and UP resets it to 0.
     */
    private int mode = 0;
    /**
     * Scale factor against ORIGINAL_SIZE; 1 means 20 sp.
     */
    float oldValue = 1;
    float oldDist;
    float textSize = 0;
    float ORIGINAL_SIZE = 20f;
    float MAX_SIZE = 30f;
    float MIN_SIZE = 10f;
    /**
     * Equals 1 / (30 − 20) = 0.1, so ten steps take the text from 20 up to 30.
     */
    float zoomStep = 1f / (MAX_SIZE - ORIGINAL_SIZE);
    TextView textView = null;
    ScrollView mainView;
    NewsContentActivity.DefineTouchListener listener;

    public ZoomListenter(TextView textView, ScrollView mainView, NewsContentActivity.DefineTouchListener listener) {
        this.textView = textView;
        this.mainView = mainView;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The touched view replaces the one given to the constructor, so zoom acts on whichever
        // view this listener is attached to.
        textView = (TextView) v;
        // 0 marks textSize as unread; it is read once, on the first touch, and capped at
        // ORIGINAL_SIZE.
        if (textSize == 0) {
            textSize = textView.getTextSize();
            if (textSize >= ORIGINAL_SIZE) {
                textSize = ORIGINAL_SIZE;
            }
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mainView.setOnTouchListener(listener);
                mode = 1;
                break;
            case MotionEvent.ACTION_UP:
                mainView.setOnTouchListener(listener);
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mainView.setOnTouchListener(listener);
                mode -= 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  // 第二个手指按下对应的事件
                mainView.setOnTouchListener(listener);
                // The pinch's starting spacing is taken when the second finger lands, so the first
                // move has something to compare against.
                oldDist = spacing(event);
                mode += 1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode >= 2) {
                    // During a pinch the scroll view gets a listener that consumes every event, so
                    // it does not scroll; the next DOWN, UP or pointer change puts the activity's
                    // listener back.
                    mainView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    // 求第二个点到第一个点的距离
                    float moveDist = spacing(event);
                    // The dead band is one pixel each way, and oldDist changes only after a step.
                    // For example, oldDist 100 and a move to 101.5 raise oldValue by 0.1 and set
                    // oldDist to 101.5.
                    if (moveDist > oldDist + 1) {
                        oldValue += zoomStep;
                        zoom(oldValue);
                        oldDist = moveDist;
                    }
                    if (moveDist < oldDist - 1) {
                        oldValue -= zoomStep;
                        zoom(oldValue);
                        oldDist = moveDist;
                    }
                }
                break;
        }

        // Consuming every event keeps the rest of the gesture's move and pointer events coming to
        // this view.
        return true;
    }

    private void zoom(float f) {
        // oldValue is clamped to [0.5, 1.5], and the text is ORIGINAL_SIZE times it: 20 × 1.1 = 22,
        // then 20 × 1.2 = 24. setTextSize takes the value in sp.
        if (oldValue > MAX_SIZE / ORIGINAL_SIZE) {
            oldValue = MAX_SIZE / ORIGINAL_SIZE;
        }
        else if (oldValue < MIN_SIZE / ORIGINAL_SIZE) {
            oldValue = MIN_SIZE / ORIGINAL_SIZE;
        }
        textView.setTextSize(ORIGINAL_SIZE * oldValue);
    }

    /**
     * 触碰两点间距离
     * 
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured, so a third finger does not change the spacing.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

}
