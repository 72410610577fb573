/*
 * Bar lifecycle callback that only stores its bar and overrides none of the base callback's
 * methods.
 */
package app.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarLifecycleCallback extends BaseTransientBottomBar.BaseCallback<BaseTransientBottomBar> {
    public final BaseTransientBottomBar bar;

    public SnackbarLifecycleCallback(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

}
