/*
 * Full-screen now-playing screen for the station held in MainActivity.currentStation. Its buttons
 * send play, pause and skip commands through MainActivity's media browser transport controls,
 * toggle the station's favourite flag in the database, start recording, open the equalizer and
 * show a popup menu. A downward fling or the close button finishes it. On each resume it waits 1.5
 * s and then attaches ExoPlayback's current player to the embedded control view. For certain
 * station ids it also loads a web page into a WebView that stays hidden until the page finishes;
 * the static instance field is set on create and resume and cleared on stop, close, back and
 * destroy.
 */
package in.solravel.allgurbaniradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.ui.PlayerControlView;

import app.equalizer.TimerDialog;
import app.playback.ExoPlayback;

public class PlayerActivity extends Activity {

    /**
     * Null from onStop until the next onResume, and after any close or destroy.
     */
    public static PlayerActivity instance;

    public WebView webView;
    /**
     * Page loaded by setupWebView, and loaded again in place of any link the page tries to open.
     */
    public String url = "http://isikhi.us/gt/service/liveScreen/index.html?topic=LK/LS1&" +
                        "showSDGtranslation=false&bgColor=SteelBlue%22%20scrolling=%22yes%22%20" +
                        "class=%22iframe-class%22%20width=%22400%22%20height=%221000%22%20frameborder=%220%22";

    public PlayerControlView playerControl;
    public TextView titleView = null;
    public TextView subtitleView = null;
    public ImageButton recordButton = null;
    public ImageButton playButton = null;
    public ImageButton equalizerButton = null;
    public ImageButton prevButton = null;
    public ImageButton nextButton = null;

    public ImageButton favoriteButton;
    public ImageView logoView;

    public GestureDetectorCompat gestureDetector = null;

    /**
     * Created during construction on the main thread, so the delayed attach below runs on the UI
     * thread.
     */
    public Handler handler = new Handler();
    public final Runnable attachPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the icon change depends on isPlaying; the try block below is outside the if and
            // runs every time.
            if (MainActivity.isPlaying)
                playButton.setImageResource(R.drawable.exo_controls_pause);

                try {
                    // Any exception, such as when no ExoPlayback instance exists yet, is swallowed
                    // and the control is left without a player.
                    playerControl.setPlayer(ExoPlayback.instance.player);
                    // A negative timeout keeps the controls on screen instead of hiding them after
                    // a delay.
                    playerControl.setShowTimeoutMs(-1);
                    playerControl.show();
                } catch (Exception ex) {
                }
        }
    };

    public ImageButton settingsButton;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_down, R.anim.slide_up);

        setContentView(R.layout.player_activity);

        View root = findViewById(R.id.root);
        webView = findViewById(R.id.webview1);
        playerControl = root.findViewById(R.id.exo_player_control);
        playButton = root.findViewById(R.id.btn_play_pause);
        prevButton = root.findViewById(R.id.prev_track);
        nextButton = root.findViewById(R.id.next_track);

        titleView = findViewById(R.id.tvTitle2);
        subtitleView = findViewById(R.id.tvSubTitle2);
          logoView = findViewById(R.id.radio_logo2);
          recordButton = findViewById(R.id.imgBtnRec);
        equalizerButton = findViewById(R.id.PlEQ);
        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.equalizer.showEqualizerDialog();
                finish();
            }
        });

        favoriteButton = findViewById(R.id.favorite2);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainActivity.currentStation.favorite) {
                    // Both the database and the in-memory station are updated so the icon and
                    // later reads agree; "Y" and "N" are the stored flag values.
                    MainActivity.database.setFavorite(MainActivity.currentStation.id, "N");  // remove fav
                    MainActivity.currentStation.favorite = false;
                } else {
                    MainActivity.database.setFavorite(MainActivity.currentStation.id, "Y");  // make fav
                    MainActivity.currentStation.favorite = true;
                }
                updateFavoriteIcon();
            }
        });

        instance = this;
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTransportControls throws IllegalStateException while the media browser has no
                // controller, so these clicks throw until MainActivity's browser has connected.
                MainActivity.instance.mediaBrowser.getTransportControls().skipToPrevious();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows MainActivity.isPlaying and not the session state, so the
                // button acts on whatever that flag last recorded.
                if (MainActivity.isPlaying) {
                    MainActivity.instance.mediaBrowser.getTransportControls().pause();
                } else {
                    MainActivity.instance.mediaBrowser.getTransportControls().play();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.mediaBrowser.getTransportControls().skipToNext();
            }
        });


        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() does not return from this method: for a section 0 station,
                // toggleRecording then asks for storage permission.
                if (!MainActivity.storagePermitted)
                    finish();
                // Recording is only toggled for section 0 stations; for any other section the
                // click only runs the finish above, if that applies.
                if (MainActivity.currentStation.section == 0) {
                    MainActivity.instance.toggleRecording();
                }
            }
        });

        settingsButton = findViewById(R.id.pasettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        final ImageButton closeButton = findViewById(R.id.DwnAction);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishMe(v);
            }
        });

        // The detector only sees touches that reach the activity's onTouchEvent, which means those
        // that child views did not consume.
        FlingListener gestureListener = new FlingListener();
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so the detector also receives the later move
        // and up events it needs to detect a fling.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    public void updateViews() {

        // Refreshes the title, subtitle, logo and record indicator from the shared station state;
        // genreId is used directly as a drawable resource id.
        titleView.setText(MainActivity.currentStation.name);
        subtitleView.setText(MainActivity.currentStation.subtitle);
        logoView.setImageResource(MainActivity.currentStation.genreId);
        if (MainActivity.isRecording) {
            recordButton.setImageResource(R.drawable.rec2);
            // The spin runs while recording and is cleared otherwise, so a call made after
            // recording stops resets the icon.
            recordButton.startAnimation(AnimationUtils.loadAnimation(MainActivity.instance, R.anim.spin_continous));
        } else {
            recordButton.setImageResource(R.drawable.rec1);
            recordButton.clearAnimation();
        }

        subtitleView.setFocusable(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending attach so it cannot run after the screen leaves the foreground.
        handler.removeCallbacks(attachPlayerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onStop clears it.
        instance = this;
        // The player is attached 1.5 s after each resume; onPause takes a pending attach back.
        handler.postDelayed(attachPlayerRunnable, 1500);

        updateViews();
    }

    public void finishMe(View v) {
        instance = null;

        finish();
    }

    @Override
    public void onDestroy() {
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        super.onDestroy();
        instance = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views, the favourite icon and the web page are refreshed on every start, so
        // returning after a station change shows the new station.
        updateViews();
        updateFavoriteIcon();
        setupWebView();
    }

    @Override
    public void onStop() {
        super.onStop();
        instance = null;
    }

    @Override
    public void onBackPressed() {
        instance = null;
        super.onBackPressed();
    }

    public void shareApp() {
        // Sends plain text made of the subject string, a line break and the link string through
        // the system chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = getString(R.string.Share_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT
            , shareSub + ": " + "\r\n"
                + getString(R.string.Share_link));
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /** Closes the player on a downward swipe. */
    public class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Vertical travel, in pixels, must fall between these two bounds, inclusive, for a fling
         * to count.
         */
        public int minFlingDistance = 100;
        public int maxFlingDistance = 1000;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2
            , float velocityX, float velocityY) {

            // The differences are start minus end, so difY is negative when the finger moved down
            // the screen.
            float difX = e1.getX() - e2.getX();
            float difY = e1.getY() - e2.getY();

            float absDifX = Math.abs(difX);
            float absDifY = Math.abs(difY);

//            Are we swiping or scrolling?
            if (absDifY >= minFlingDistance && absDifY <= maxFlingDistance) {

                // Example: a touch moving from y=200 to y=500 gives difY=-300, which is within
                // 100..1000, so the screen closes; an upward swipe, or a downward one of 50 px,
                // does nothing.
                if (!(difY > 0)) {
                    finishMe(null); // down
                }
            }

            // The fling is reported as handled even when it did not close the screen.
            return true;
        }
    }

    public void setupWebView() {
        // Only stations whose id contains one of these substrings get the web page; the view
        // starts invisible, and WebClient shows it once loading finishes.
        if (MainActivity.currentStation.id.contains("100") || MainActivity.currentStation.id.contains("101")
                || MainActivity.currentStation.id.contains("102")) {
            webView.setVisibility(View.INVISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setUseWideViewPort(false);

            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            // With no caching, every start fetches the page again.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setVerticalScrollBarEnabled(true);
            webView.setWebViewClient(new WebClient());

            webView.zoomIn();
            webView.loadUrl(url);
            webView.zoomIn();
        } else {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    public class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reveals the view that setupWebView hid, and only once a page has finished loading.
            PlayerActivity.this.webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // On a load error the page is replaced with a blank one, and the view becomes visible
            // once that load finishes.
            Toast.makeText(MainActivity.appContext, "No Internet", Toast.LENGTH_LONG)
                .show();

            view.loadUrl("about:blank");
        }

        /**
         * Override url loading
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is sent back to the configured page, and returning true stops the
            // WebView from opening the requested link itself.
            view.loadUrl(PlayerActivity.this.url);

            return true;
        }
    }

    public void updateFavoriteIcon() {
        favoriteButton.setImageResource(MainActivity.currentStation.favorite
            ? R.drawable.star_filled
            : R.drawable.star_empty);
    }

    public void showPopup(final View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());

        MenuItem menuItem = popup.getMenu().findItem(R.id.action_search);
        // The shared menu's search entry is hidden on this screen.
        menuItem.setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;
                // Only the guide and settings entries fall through to startActivity; every other
                // case returns early, so intent is always assigned where it is used.
                switch (item.getItemId()) {
                    case R.id.action_rec_guide:
                        intent = new Intent(MainActivity.appContext, UserGuide.class);
                        break;
                    case R.id.action_settings:
                        intent = new Intent(MainActivity.appContext, SettingsActivity.class);
                        break;
                    case R.id.action_share:
                        shareApp();
                        return true;
                    case R.id.action_sleeptimer:
                        // The timer dialog is built with the application context, not with this
                        // activity.
                        TimerDialog timerDialog = new TimerDialog(MainActivity.appContext);
                        timerDialog.showTimerDialog();
                        return true;
                    case R.id.action_tips:
                        // Closes this screen before MainActivity shows its help tips.
                        finishMe(null);
                        MainActivity.instance.showHelpTips();
                        return true;
                    default:
                        return true;
                }

                startActivity(intent);
                return true;
            }
        });

        popup.show();
    }
}
