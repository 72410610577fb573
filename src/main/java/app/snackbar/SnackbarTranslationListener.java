package app.snackbar;

import android.animation.ValueAnimator;

import android.os.Build;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Moves the bar's view on each animation frame; the animated value must be an Integer.
 */
public class SnackbarTranslationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BaseTransientBottomBar bar;
    public int lastTranslation;

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int currentTranslation = (int) animator.getAnimatedValue();
        // On API 16-19 the step since the previous frame is applied, otherwise the absolute
        // position.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19) {
            ViewCompat.offsetTopAndBottom(bar.getView(), currentTranslation - lastTranslation);
        } else {
            bar.getView().setTranslationY((float) currentTranslation);
        }
        // Starts at 0, so the first step equals the first value.
        lastTranslation = currentTranslation;
    }

    public SnackbarTranslationListener(BaseTransientBottomBar bar) {
        this.bar = bar;
        lastTranslation = 0;
    }

}
