/*
 * Draws a copy of the current section row over the top of the list. On each scroll event,
 * updatePinned finds the nearest pinned row at or above the first visible one and builds a
 * detached view for it. It also works out how far the next pinned row pushes that view up.
 * dispatchDraw then paints the view over the children. The cached view, its position and the
 * offset are shared between these steps. The data observer and setAdapter clear the cache, and the
 * next scroll rebuilds it.
 */
package com.module.home.ui.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose adapter marks some view types as pinned: the last pinned row above the first
 * visible row is drawn at the top, and the next pinned row pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Detached from the list: it comes from the adapter, but only this class measures, lays out
     * and draws it.
     */
    private View pinnedView;
    private int pinnedPosition = -1;
    /**
     * Zero or negative; it is added to the top padding when drawing.
     */
    private int pinnedOffset;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedView = null;
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView holds a single scroll listener, so a later setOnScrollListener call from
        // outside replaces this one and the pinning stops updating.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            // Unregistered before the switch, so changes in the old adapter no longer clear the
            // cache.
            getAdapter().unregisterDataSetObserver(observer);
        }
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visibleCount) {
        int section = -1;
        if (visibleCount > 0) {
            // Scans upward from the first visible row, so a pinned first row is its own section. A
            // non-pinning adapter or an empty list pins nothing.
            for (int i = first; i >= 0; i--) {
                if (isPinned(i)) {
                    section = i;
                    break;
                }
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (section != pinnedPosition || pinnedView == null || pinnedView.getWidth() != width) {
            pinnedView = getAdapter().getView(section, null, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        pinnedOffset = 0;
        // Only the first pinned row below the section is checked. Example: a pinned view 40 px
        // high and the next pinned row 25 px below the top padding give an offset of 25 - 40 =
        // -15, so the copy is drawn 15 px higher.
        for (int i = first + 1; i < first + visibleCount; i++) {
            if (isPinned(i)) {
                int top = getChildAt(i - first).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) {
                    pinnedOffset = top - pinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            // Clipping to the view's own size keeps the drawn copy inside its bounds while it is
            // shifted upward.
            canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
