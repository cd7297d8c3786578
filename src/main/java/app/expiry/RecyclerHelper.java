/*
 * Finds which RecyclerView children are on screen by comparing each child's decorated edges with
 * the padded visible range along the scrolling axis. getFirstVisiblePosition scans the children
 * from the first one and turns the first child that overlaps that range into an adapter position.
 */
package app.expiry;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHelper {

  public final RecyclerView recyclerView;
  public final RecyclerView.LayoutManager layoutManager;

  public RecyclerHelper(RecyclerView view) {
    this.recyclerView = view;
    // Read once here, so the layout manager must be set on the view before this helper is built;
    // findChild calls it directly.
    layoutManager = view.getLayoutManager();
  }

  public static RecyclerHelper forView(RecyclerView view) {
    if (view == null) {
      throw new NullPointerException("Recycler View is null");
    }

    return new RecyclerHelper(view);
  }

  public int getFirstVisiblePosition() {
    View child = findChild(0, layoutManager.getChildCount(), false, true);
    // NO_POSITION comes back when no child overlaps the visible range, as with an empty list.
    return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
  }

  public final View findChild(int fromIndex, int toIndex, boolean completelyVisible,
                         boolean acceptPartiallyVisible) {
    final androidx.recyclerview.widget.OrientationHelper helper;
    if (layoutManager.canScrollVertically()) {
      helper = androidx.recyclerview.widget.OrientationHelper.createVerticalHelper(layoutManager);
    } else {
      helper = androidx.recyclerview.widget.OrientationHelper.createHorizontalHelper(layoutManager);
    }


    final int start = helper.getStartAfterPadding();
    final int end = helper.getEndAfterPadding();
    // toIndex is exclusive, and the scan runs backwards when it is below fromIndex, so (count - 1,
    // -1) searches from the last child.
    final int next = toIndex > fromIndex ? 1 : -1;
    View partiallyVisible = null;
    for (int i = fromIndex; i != toIndex; i += next) {
      final View child = layoutManager.getChildAt(i);
      final int childStart = helper.getDecoratedStart(child);
      final int childEnd = helper.getDecoratedEnd(child);
      // Overlap test: with a visible range of 0..1000, a child spanning 950..1100 counts as partly
      // visible, while one spanning 1000..1100 does not.
      if (childStart < end && childEnd > start) {
        if (completelyVisible) {
          if (childStart >= start && childEnd <= end) {
            return child;
          } else if (acceptPartiallyVisible && partiallyVisible == null) {
            // Only the first partly visible child is kept, and it is returned only if no fully
            // visible child turns up later in the scan.
            partiallyVisible = child;
          }
        } else {
          return child;
        }
      }
    }
    return partiallyVisible;
  }
}
