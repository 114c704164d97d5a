/*
 * Wraps the pull-to-refresh frame so it installs a default header and fans every UI callback out
 * to a local handler list. Every constructor calls init, which registers a single forwarding
 * PtrUIHandler with the base frame. The overridden addPtrUIHandler only appends to the local list,
 * so the header and any later handler get callbacks through that forwarder in the order they were
 * added. dispatchTouchEvent tracks the last touch point between moves, and a mostly horizontal
 * move over a horizontally scrolling child is routed around the frame's pull handling.
 */
package com.leo.baseui.ptr;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChelunPtrRefresh extends PtrFrameLayout {

    /**
     * Last touch x in view coordinates. It is set on ACTION_DOWN and after each move that is not
     * handed off, and is used only to tell horizontal from vertical movement.
     */
    private float mLastX;

    private float mLastY;

    /**
     * Handlers that get forwarded callbacks; the overridden addPtrUIHandler fills it, and none of
     * them is registered with the base frame directly.
     */
    private List<PtrUIHandler> handlers = new ArrayList<>();

    public ChelunPtrRefresh(Context context) {
        super(context);
        init(context);
    }

    public ChelunPtrRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChelunPtrRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        PtrDefaultHeader header = new PtrDefaultHeader(context);
        setHeaderView(header);
        // This goes through the override, so the header lands in the local list.
        addPtrUIHandler(header);
        // super is required here: the override would only add the forwarder to its own list, and
        // the base frame would never call it.
        super.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                // Each callback walks the list in add order; an empty list makes it a no-op.
                if (!handlers.isEmpty()) {
                    for (PtrUIHandler ptrUIHandler : handlers) {
                        ptrUIHandler.onUIReset(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                if (!handlers.isEmpty()) {
                    for (PtrUIHandler ptrUIHandler : handlers) {
                        ptrUIHandler.onUIRefreshPrepare(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                if (!handlers.isEmpty()) {
                    for (PtrUIHandler ptrUIHandler : handlers) {
                        ptrUIHandler.onUIRefreshBegin(frame);
                    }
                }
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                if (!handlers.isEmpty()) {
                    for (PtrUIHandler ptrUIHandler : handlers) {
                        ptrUIHandler.onUIRefreshComplete(frame);
                    }
                }
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                if (!handlers.isEmpty()) {
                    for (PtrUIHandler ptrUIHandler : handlers) {
                        ptrUIHandler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
                    }
                }
            }
        });
    }

    @Override
    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        handlers.add(ptrUIHandler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction();
        // Masking strips the pointer index so actions compare by type; pointer up and down and
        // every other action fall through to the base handling.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLastX = e.getX();
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - mLastX;
                float dy = e.getY() - mLastY;
                // A move counts as horizontal only when its x change since the last recorded point
                // beats its y change, e.g. dx 30 and dy 10.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // The hit test uses global rects, so it takes the raw screen position.
                    if (isInIgnoredView(this, e.getRawX(), e.getRawY())) {
                        //需要ignore
                        return dispatchTouchEventSupper(e);
                    }
                }
                // Skipped when the event is handed off above, so the next delta is measured from
                // the last move that was not.
                mLastX = e.getX();
                mLastY = e.getY();
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * Depth-first search over the children whose global visible rect holds the screen point. A hit
     * HorizontalScrollView or ViewPager returns true, any other hit ViewGroup is searched in turn,
     * and the root itself is never tested.
     */
    private boolean isInIgnoredView(ViewGroup viewGroup, float x, float y) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = viewGroup.getChildAt(i);

            Rect rect = new Rect();
            child.getGlobalVisibleRect(rect);
            boolean isHit = rect.contains((int) x, (int) y);
            if (isHit) {
                if (child instanceof HorizontalScrollView || child instanceof ViewPager) {
                    return true;
                } else {
                    if (child instanceof ViewGroup) {
                        if (isInIgnoredView((ViewGroup) child, x, y)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
