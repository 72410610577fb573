package app.snackbar;

import android.animation.ValueAnimator;

import b.h.o.q;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Moves bar.c_4 on each animation frame; the animated value must be an Integer.
 */
public class SnackbarTranslationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BaseTransientBottomBar bar;
    public int lastTranslation;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int currentTranslation = (int) animator.getAnimatedValue();
        // When k_2 is set the step since the previous frame is applied, otherwise the absolute
        // position.
        if (BaseTransientBottomBar.k_2) {
            q.e(bar.c_4, currentTranslation - lastTranslation);
        } else {
            bar.c_4.setTranslationY((float) currentTranslation);
        }
        // Starts at 0, so the first step equals the first value.
        lastTranslation = currentTranslation;
    }

    public SnackbarTranslationListener(BaseTransientBottomBar bar) {
        this.bar = bar;
        lastTranslation = 0;
    }

}
