/*
 * Lazily yields a view first and then, only when it is a ViewGroup, all its descendants in
 * ViewTreeWalker's depth-first order.
 */
package app.view

import android.view.View
import android.view.ViewGroup

/**
 * Walks from [view] to all its descendants.
 *
 * @param view The root [View].
 * @return A [Sequence] containing the [view] and all its descendants.
 */
fun ViewWalker(view: View): Sequence<View> = sequence {
    yield(view)
    if (view is ViewGroup) {
        yieldAll(ViewTreeWalker(view))
    }
}
