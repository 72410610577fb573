package app.equalizer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Routes content views, menus, title and lifecycle events to the delegate from getDelegate.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    public b.b.k.o delegate;

    /**
     * Requires the delegate to be a b.b.k.p, and reads i_2 only after o() has run; onPostResume
     * checks the result for null.
     */
    public b.b.k.a_2 getSupportActionBar() {
        b.b.k.p ps = (b.b.k.p)getDelegate();
        ps.o();
        return ps.i_2;
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((b.b.k.p)getDelegate()).i();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        b.b.k.p ps = (b.b.k.p)getDelegate();
        ps.o();
        b.b.k.a_2 ab = ps.i_2;
        if(ab != null) {
           ab.d(true);
        }
    }

    /**
     * Created on first use, so any override may call it, even before super.onCreate.
     */
    public final b.b.k.o getDelegate() {
        if (delegate == null) {
            delegate = b.b.k.o.a(this, null);
        }

        return delegate;
    }

    @Override public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }

    @Override public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().d();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delegate calls come before super.onCreate, while onStop and onDestroy call super first.
        getDelegate().c();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().e();
    }

    @Override
    public void onStop() {
        super.onStop();
        getDelegate().f();
    }


    @Override public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    /**
     * The delegate places the content; super.setContentView is never called.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().b(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }

    @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().b(view, params);
    }

}
