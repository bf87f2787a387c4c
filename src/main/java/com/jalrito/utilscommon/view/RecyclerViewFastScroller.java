package com.jalrito.utilscommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A draggable handle beside a RecyclerView. Dragging the handle scrolls the list, and scrolling the
 * list moves the handle. It stays hidden until setViewsToUseWithScrollBar gives it its handle.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    // a drag that ends this close to the bottom counts as the very end of the list
    private static final int TRACK_SNAP_RANGE = 5;

    private View handle;
    private RecyclerView recyclerView;
    private int height;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // While the user drags the handle, the handle leads and the list follows.
            if (handle == null || handle.isSelected()) {
                return;
            }
            int offset = rv.computeVerticalScrollOffset();
            int range = rv.computeVerticalScrollRange();
            float proportion = range - height <= 0 ? 0f : (float) offset / (range - height);
            setHandlePosition(height * proportion);
        }
    };

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the handle layout into this view and shows the scroller with its track.
     */
    public void setViewsToUseWithScrollBar(@LayoutRes int layoutResId, @IdRes int handleResId, ImageView scrollBar) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        handle = findViewById(handleResId);
        // the track drawn behind the handle
        if (scrollBar != null) {
            scrollBar.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(onScrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag.
                if (event.getX() < handle.getX() - handle.getPaddingLeft()) {
                    return false;
                }
                handle.setSelected(true);
                // fall through: the list jumps to where the finger went down
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || height <= 0) {
            return;
        }
        int itemCount = adapter.getItemCount();
        float proportion;
        if (handle.getY() == 0) {
            proportion = 0f;
        } else if (handle.getY() + handle.getHeight() >= height - TRACK_SNAP_RANGE) {
            proportion = 1f;
        } else {
            proportion = y / (float) height;
        }
        int target = clamp(0, itemCount - 1, (int) (proportion * itemCount));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(target, 0);
        } else {
            recyclerView.scrollToPosition(target);
        }
    }

    private void setHandlePosition(float y) {
        int handleHeight = handle.getHeight();
        handle.setY(clamp(0, Math.max(0, height - handleHeight), (int) (y - handleHeight / 2f)));
    }

    private static int clamp(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }
}
