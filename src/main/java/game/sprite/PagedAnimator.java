package game.sprite;

import java.util.Vector;

/// An {@link Animator} subclass that provides paged-scrolling navigation for menu
/// item lists that do not fit entirely on screen at once.
///
/// Two modes are supported:
/// <ul>
///   <li><b>List mode</b> ({@link #mode} = 0): navigates a {@link Vector}
///       of menu items; {@link #move(int)} refreshes {@link #count} from
///       {@link #items}{@code .size()}.
///   <li><b>Count mode</b> ({@link #mode} = 1): navigates a virtual list whose
///       length is given directly as an integer.
/// </ul>
///
/// The scrolling window is defined by {@link #visibleCount} (how many items are
/// shown simultaneously). {@link #firstIndex} is the item index of the top
/// visible row, and {@link #selected} is the currently highlighted index.
///
/// ## Navigation rules ({@link #move(int)})
///
/// When {@code dx < 0} (moving up / previous):
/// <ul>
///   <li>If {@link #selected} > 0, decrement it.
///   <li>If the highlight is at the top of the visible window
///       ({@code firstIndex == selected}), also decrement {@link #firstIndex}
///       to scroll the window up.
/// </ul>
///
/// When {@code dx >= 0} (moving down / next):
/// <ul>
///   <li>If {@link #count} &lt;= {@link #visibleCount}: simply increment
///       {@link #selected} until it reaches the last item.
///   <li>Otherwise: increment {@link #selected} until the last item; if the
///       highlight is at the bottom of the visible window (at row
///       {@code firstIndex + visibleCount - 1}), also increment
///       {@link #firstIndex} to scroll the window down.
/// </ul>
///
/// The window scrolls in single-row steps, keeping the selected item visible.
///
/// @see Animator Base animator class extended by this class.
public class PagedAnimator extends Animator {

    /// Index of the currently selected (highlighted) item in the full list.
    int selected = 0;
    /// Maximum number of items visible in the scrolling viewport at one time.
    int visibleCount = 0;
    /// Index of the first item currently visible in the viewport.
    int firstIndex = 0;
    int scrollOffset = 0;
    /// Total number of items.
    int count = 0;
    /// List of items in list mode (mode == 0).
    Vector items;
    /// Navigation mode: 0 = list mode (items.size() drives scrolling),
    /// 1 = count mode (count drives scrolling).
    int mode;

    /// Constructs a paged animator in list mode.
    ///
    /// @param type  type index passed to the Animator constructor.
    /// @param ofs   column value passed to the Animator constructor.
    /// @param items the vector of menu items (used as the navigation source).
    public PagedAnimator(int type, int ofs, Vector items) {
        super(type, ofs);
        this.items = items;
        // List mode reads items in move and getIndex, so items must be non-null before either is
        // called.
        mode = 0;
    }

    /// Constructs a paged animator in count mode.
    ///
    /// @param type  type index passed to the Animator constructor.
    /// @param ofs   column value passed to the Animator constructor.
    /// @param count total number of virtual items.
    public PagedAnimator(int type, int ofs, int count) {
        super(type, ofs);
        this.count = count;
        // items stays null here; getIndex reads it only in list mode.
        mode = 1;
    }

    /// Replaces the item vector.
    ///
    /// @param items the new item vector.
    public void setItems(Vector items) {
        this.items = items;
    }

    /// Sets the number of items visible in the scrolling viewport.
    ///
    /// @param vno number of visible rows/items.
    public void setWindow(int vno) {
        // Defaults to 0. With 0, moving down never scrolls firstIndex.
        visibleCount = vno;
    }

    /// Moves the selection cursor one step up or down in the list.
    ///
    /// In list mode, {@code count} is refreshed from {@code items.size()}
    /// at the start of this call.
    ///
    /// @param dx direction: negative = move up / previous, zero or positive = move down / next.
    public void move(int dx) {
        if (mode == 0) {
            // Refreshed on every move, but a shrinking list does not pull selected back. getIndex
            // clamps instead.
            count = items.size();
        }
        // Neither direction wraps around. When all items fit (count <= visibleCount), firstIndex
        // never changes; with a count of 3, selected stops at 2.
        if (dx < 0) {
            // Moving up / backward
            if (selected > 0) {
                // The window scrolls only when the highlight is on its top row.
                if (firstIndex == selected) {
                    // Highlight is at top of window — scroll window up
                    firstIndex--;
                    selected--;
                } else {
                    selected--;
                }
            }
        } else {
            // Moving down / forward
            if (count <= visibleCount) {
                // All items fit in one window — just move highlight
                if (selected < count - 1) selected++;
            } else {
                if (selected < count - 1) {
                    // Example: visibleCount 4, firstIndex 0 and selected 3 move to firstIndex 1
                    // and selected 4.
                    if (selected == firstIndex + visibleCount - 1) {
                        // Highlight is at bottom of window and there are more items below
                        firstIndex++;
                        selected++;
                    } else {
                        selected++;
                    }
                }
            }
        }
    }

    /// Returns the index of the first visible row in the scrolling viewport.
    ///
    /// @return zero-based index of the top visible item.
    public int getFirstIndex() {
        return firstIndex;
    }

    /// Returns the currently selected (highlighted) item index, clamped to
    /// {@code items.size() - 1} in list mode.
    ///
    /// @return index into {@link #items} (list mode) or the raw
    ///         {@link #selected} value (count mode).
    public int getIndex() {
        // Returns -1 for an empty list in list mode.
        return (mode == 0 && selected >= items.size()) ? items.size() - 1 : selected;
    }

    /// Returns the number of items visible in the scrolling window.
    public int getVisibleCount() {
        return visibleCount;
    }

    /// Returns the total item count (from the last {@link #move} refresh in
    /// list mode, or the value passed to the constructor in count mode).
    public int getCount() {
        // In list mode this holds 0 until the first move.
        return count;
    }
}
