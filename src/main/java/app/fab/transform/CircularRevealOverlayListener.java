/*
 * Shows the given drawable over the reveal widget while one animation runs: it is set at the start
 * and cleared to null at the end. AnimatorListenerAdapter also receives onAnimationEnd after a
 * cancel, so the overlay is removed either way. The behavior argument is accepted but not stored.
 */
package app.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Listener that handles the setting and clearing of the circular reveal overlay drawable.
 */
public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealWidget;
    public final Drawable overlayDrawable;

    public CircularRevealOverlayListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget, Drawable
            overlayDrawable) {
        this.revealWidget = revealWidget;
        this.overlayDrawable = overlayDrawable;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        revealWidget.setCircularRevealOverlayDrawable(overlayDrawable);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        revealWidget.setCircularRevealOverlayDrawable(null);
    }
}
