/*
 * Holds a bar so other code, such as DismissRunnable, can reach it; a click on the view runs
 * nothing.
 */
package app.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarActionListener implements View.OnClickListener {
    public final BaseTransientBottomBar bar;

    @Override
    public void onClick(View view) {
    }

    public SnackbarActionListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

}
