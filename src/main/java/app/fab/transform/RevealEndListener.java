package app.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Listener that sets the reveal info's radius to Float.MAX_VALUE when the animation ends.
 */
public class RevealEndListener extends AnimatorListenerAdapter {
    public final CircularRevealWidget revealWidget;

    public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget revealWidget) {
        this.revealWidget = revealWidget;
    }

    /**
     * Runs after a cancel too, so the radius always ends at Float.MAX_VALUE.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo revealInfo = revealWidget.getRevealInfo();
        revealInfo.radius = Float.MAX_VALUE;
        // The changed info is handed back through setRevealInfo.
        revealWidget.setRevealInfo(revealInfo);
    }
}
