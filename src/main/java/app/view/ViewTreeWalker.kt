/*
 * Lazily yields every descendant of a ViewGroup depth-first, each child before its own children,
 * by recursing into nested groups; the root itself is never yielded.
 */
package app.view

import android.view.View
import android.view.ViewGroup

/**
 * Walks a [ViewGroup] and yields all descendant [View]s.
 *
 * @param root The starting [ViewGroup].
 * @return A [Sequence] containing all descendants.
 */
fun ViewTreeWalker(root: ViewGroup): Sequence<View> = sequence {
    for (i in 0 until root.childCount) {
        val child = root.getChildAt(i)
        yield(child)
        if (child is ViewGroup) {
            yieldAll(ViewTreeWalker(child))
        }
    }
}
