/*
 * An item decoration that adds bottomOffset pixels of space under the last item only. For example,
 * with 10 items only position 9 gets the extra bottom space.
 */
package com.evlemex.festyvent.view.layoutManager;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room below the last item of a list.
 */
public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int bottomOffset;

    public BottomOffsetDecoration(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Compares against the state's current item count, so the offset moves to whichever item
        // is last at layout time.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = bottomOffset;
        }
    }
}
