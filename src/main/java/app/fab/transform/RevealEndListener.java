package app.fab.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

/**
 * Listener that sets the reveal info's c value to Float.MAX_VALUE when the animation ends.
 */
public class RevealEndListener extends AnimatorListenerAdapter {
    public final c.b.a.b.o.d_2 revealWidget;

    public RevealEndListener(FabTransformationBehavior behavior, c.b.a.b.o.d_2 revealWidget) {
        this.revealWidget = revealWidget;
    }

    /**
     * Runs after a cancel too, so c always ends at Float.MAX_VALUE.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        c.b.a.b.o.d_2.e revealInfo = revealWidget.getRevealInfo();
        revealInfo.c = Float.MAX_VALUE;
        // The changed info is handed back through setRevealInfo.
        revealWidget.setRevealInfo(revealInfo);
    }
}
