/*
 * Grows a view to 108% over 120 ms when it gains focus and shrinks it back when focus leaves,
 * copying the focus state into the selected state.
 */
package app.dorrelix;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        float s = hasFocus ? 1.08f : 1.0f;
        view.animate().scaleX(s).scaleY(s).setDuration(120).setInterpolator(new DecelerateInterpolator()).start();
        view.setSelected(hasFocus);
    }
}
