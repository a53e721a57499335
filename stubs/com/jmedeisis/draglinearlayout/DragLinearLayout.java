// Stand-in for the DragLinearLayout library (com.jmedeisis.draglinearlayout), written from its callers; not the real library.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** A vertical LinearLayout whose rows are reordered by dragging their handles. */
public class DragLinearLayout extends LinearLayout {
    private ScrollView containerScrollView;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContainerScrollView(ScrollView scrollView) {
        containerScrollView = scrollView;
    }

    /**
     * Adds the child; dragging the handle moves the child with the finger, and once the child's
     * centre passes a neighbour's middle the two swap places.
     */
    public void addDragView(final View child, View handle) {
        addView(child);
        handle.setOnTouchListener(new OnTouchListener() {
            // Finger position at which the child would sit untranslated in its current slot
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        // Keeps the scroll view from taking the drag over
                        requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - startY;
                        int index = indexOfChild(child);
                        View next = getChildAt(index + 1);
                        View previous = getChildAt(index - 1);
                        // Offsets are counted from heights, so they hold before the next layout pass.
                        if (next != null && dy > (child.getHeight() + next.getHeight()) / 2f) {
                            removeViewAt(index + 1);
                            addView(next, index);
                            startY += next.getHeight();
                        } else if (previous != null && dy < -(child.getHeight() + previous.getHeight()) / 2f) {
                            removeViewAt(index - 1);
                            addView(previous, index);
                            startY -= previous.getHeight();
                        }
                        child.setTranslationY(event.getRawY() - startY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        child.setTranslationY(0);
                        break;
                }
                return true;
            }
        });
    }
}
