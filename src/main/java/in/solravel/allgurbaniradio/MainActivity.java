/*
 * Main screen of a radio player: one ListView shows either the station list or the saved
 * recordings, playback is driven through a media browser bound to MusicService, and the current
 * stream can be recorded to an MP3 file. onCreate wires the views and list listeners, then
 * InitTask loads preferences, the station database and the storage permission in the background
 * and calls checkForUpdate. checkForUpdate sets pendingCount, needsPrompt and showPromo, which
 * decide what later station taps do. Most state is held in public static fields, and instance is
 * refreshed in onCreate, onStart and onResume. Rows come from listIds together with
 * stationsFiltered or recordings, and listMode decides which of these a tap acts on.
 */
package in.solravel.allgurbaniradio;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.equalizer.EqualizerController;
import app.equalizer.MenuEntry;
import app.radio.core.MetadataCache;
import app.radio.core.PermissionNoListener;
import app.radio.core.PermissionYesListener;
import app.radio.core.PromoCloseListener;
import app.radio.core.PromoFirstButtonListener;
import app.radio.core.PromoSecondButtonListener;
import app.equalizer.Station;
import app.equalizer.StationAdapter;
import app.equalizer.StationDatabase;
import app.equalizer.StationLogo;
import app.radio.core.StationEntry;
import app.equalizer.TimerDialog;
import app.equalizer.Track;
import app.equalizer.UpdateCheckTask;
import app.mediabrowser.MediaBrowserManager;
import app.playback.ExoPlayback;

import in.solravel.allgurbaniradio.service.MusicService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Also the listener for the navigation drawer, so onNavigationItemSelected receives the drawer
 * menu taps.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    static {
        // The native library is loaded first because getDIR comes from it and builds the update
        // and promo file addresses. The other assignments give the same values as the field
        // initializers below, which run after this block in textual order.
        System.loadLibrary("native-lib");
        equalizer = null;
        mainHandler = new Handler();
        listMode=0;
        stations = new ArrayList<Track>(1);
        sleepTimerStart = 0;
        sleepTimerDuration = 0;
        popupWidth=400;
        popupHeight = 800;
        database = null;
        isRecording = false;
        reservedFlag = false;
        storagePermitted = false;
        selectionMode = false;
        stationsFiltered = new ArrayList<StationEntry>(1);
        recordings =new ArrayList<MenuEntry>(1);
        metadataCache=null;
        genre=1;
        instance=null;
        playPauseButton=null;
        sessionId=99;
        listIds =new ArrayList<Integer>(1);
        adapter=null;
        showPaDialog=true;
    }

    public static native String geturl(String s);
    public static native int f3();
    /**
     * When run, this closes any open recording through toggleRecording and then stops playback
     * through the session's transport controls.
     */
    public Runnable sleepTimerTask=new Runnable() {
        @Override
        public void run() {
            // The recording is closed before playback stops, so the output stream is shut and
            // isRecording is cleared while the stream is still playing.
            if(isRecording) toggleRecording();
            mediaBrowser.getTransportControls().stop();
        }
    };
    /**
     * Returns the base string that checkForUpdate and PromoTask extend with "shdr.txt", "p01.jpg"
     * and "msg1.txt".
     */
    public static native String getDIR();
    public static EqualizerController equalizer=null;
    public static Handler mainHandler = new Handler();
    public static int listMode = 0; // 0 station list, 7 recordings list
    public ImageView albumArt;

    public static ArrayList<Track> stations = new ArrayList<Track>(1);
    public static long sleepTimerStart = 0;
    public static long sleepTimerDuration = 0;
    public static int popupWidth = 400;
    public static int popupHeight = 800;
    public static Context appContext = null; //initialize onCreate
    public static StationDatabase database = null;
    /**
     * The station being played. onCreate seeds a default one when it is null, and recording, the
     * permission result and the playback callback read its id, name, section and subtitle.
     */
    public static Station currentStation = null;
    /**
     * Opened by toggleRecording when a recording starts and closed when it stops, so it is open
     * exactly while isRecording is true.
     */
    public static FileOutputStream recordStream = null;
    public static File cacheDir = null;
    public static boolean isRecording = false;
    public static boolean reservedFlag = false;
    /**
     * Set by InitTask from the write-storage permission check and by onRequestPermissionsResult.
     * toggleRecording and RecordingsLoadTask refuse to work while it is false.
     */
    public static boolean storagePermitted = false;
    /**
     * Folder named by R.string.AppDir under external storage. It is assigned only once storage is
     * permitted, which is why toggleRecording checks storagePermitted before using it.
     */
    public static File appDir = null;
    /**
     * Switched by a long press in the recordings list. While it is true, a tap flips a row's
     * selected flag instead of playing it, and the send and delete menu items are visible.
     */
    public static boolean selectionMode = false;
    public static java.util.ArrayList<StationEntry> stationsFiltered =new ArrayList<StationEntry>(1); // For ListView
    public static java.util.ArrayList<MenuEntry> recordings =new ArrayList<MenuEntry>(1);//For Recordings
    public static MetadataCache metadataCache = null;
    public  TextView titleView,subtitleView;
    public static int genre = 1;
    public boolean busy = false;
    /**
     * Preference key taken from the fourth field of the update line. PromoTask writes "Y" under
     * it, so the "Y" mode prompt appears once for each distinct key.
     */
    public String partKey="XXXXXX";
    /**
     * Third field of the update line, trimmed. Only "Z" and "Y" change behaviour in
     * checkForUpdate.
     */
    public String modeFlag="N";
    public static MainActivity instance = null;
    /**
     * InitTask replaces it with an MMddkkmm timestamp only when it is 0. Starting at 99 leaves it
     * unchanged there.
     */
    public static int sessionId=99;
    public static Menu optionsMenu;
    public static boolean showAlbumArt = false;
    public MediaBrowserManager mediaBrowser;
    public static ImageButton playPauseButton=null;
    /**
     * Kept in step with the session state by ControllerCallback.onPlaybackStateChanged. The
     * play/pause button and toggleRecording rely on it.
     */
    public static boolean isPlaying=false;
    public static ArrayList<Integer> listIds =new ArrayList<Integer>(1); // Just for Adapter
    public static StationAdapter adapter=null;
    public boolean isFirstLaunch=true;
    public boolean hasMoreFiles=false;
    /**
     * -1 until InitTask runs, then 8 on first launch and 0 afterwards. Station taps count it down,
     * and checkForUpdate refreshes the station list only when it is below 1.
     */
    public int pendingCount=-1;
    /**
     * Set by checkForUpdate in mode "Y" while the partKey preference is still "N". The next
     * station tap after a non-first launch runs PromoTask once and clears the flag.
     */
    public boolean needsPrompt=false;
    /**
     * Set in mode "Z". InitTask then publishes progress 5, which starts PromoTask as soon as
     * initialisation ends.
     */
    public boolean showPromo=false;
    /**
     * Loaded from preference SHOWPA by InitTask, with false as the default. When it is true, a
     * station tap also opens PlayerActivity.
     */
    public static boolean showPaDialog = true;
    public static boolean askOnStart = false;

    public MainActivity() {
        new Handler();
    }

    /**
     * Builds the alert on appContext, using the Material alert theme on API 21 and above. The
     * positive listener is empty, so the button only closes the dialog, as AlertDialog does after
     * any button click.
     */
    public void showImportantDialog(String strmsg) {
        AlertDialog.Builder builder = null;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(appContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(appContext);
        }

        builder.setTitle("Important");
        builder.setMessage(strmsg);
        android.content.DialogInterface.OnClickListener ab = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        builder.setPositiveButton(android.R.string.yes, ab);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first. Otherwise the app exit helper runs and the
        // media browser disconnects, and the default back handling is not invoked in either
        // branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            ExitHelper.onExit();
            mediaBrowser.disconnect();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar snackbar = Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }
        });

        // instance is assigned before the list listeners are attached, because the click handler
        // reads instance.isFirstLaunch.
        instance = this;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sync the toggle's indicator with the drawer state
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle1);
        subtitleView = (TextView) findViewById(R.id.tvSubTitle1);
        albumArt = (ImageView) findViewById(R.id.rl);
        // The adapter is given the shared static listIds, so rows change whenever the tasks below
        // clear and refill that list and call notifyDataSetChanged.
        adapter = new StationAdapter(this,listIds);
        ListView listStations = (ListView) findViewById(R.id.list);
        listStations.setAdapter(adapter);
        listStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode 0 plays the tapped station, 7 acts on a recording, and 1 calls
                // onSelectionModeExit. Any other mode ignores the tap.
                switch(listMode) {
                    case 0:
                        // Changing station is refused while a recording is open. Code 2 tells the
                        // user to stop recording first.
                        if(isRecording) {
                            showStatusToast(2);
                        }
                        else {
                            // -1 is sent before the tapped position. toggleSelection sends -7
                            // before a recording position instead, so the service receives a
                            // different first value for each list.
                            mediaBrowser.getTransportControls().skipToQueueItem(-1);
                            mediaBrowser.getTransportControls().skipToQueueItem(position);
                            // Trace of first launch, where pendingCount starts at 8. Taps at 8, 7,
                            // 5 and 2 only play. The tap at 6 and the tap at 3 open the drawer,
                            // and the tap at 4 and the tap at 1 open the player. Each tap counts
                            // down by one. From 0 on, a tap opens the player only when
                            // showPaDialog is true.
                            if(instance.isFirstLaunch) {
                                if(pendingCount>0) {
                                    if (pendingCount == 4 || pendingCount == 1) {
                                        openPlayer();
                                    }
                                    else if (pendingCount == 6 || pendingCount == 3) {
                                        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
                                    }
                                    pendingCount--;
                                }
                                else if(showPaDialog){
                                    openPlayer();
                                }
                            }
                            else {
                                // The first tap after the prompt is flagged shows the promo
                                // instead of the player. needsPrompt is cleared first, so it
                                // happens once.
                                if(needsPrompt) {
                                    needsPrompt = false;
                                    new PromoTask().execute();
                                }
                                else if(showPaDialog) {
                                    openPlayer();
                                }
                            }
                        }
                        break;
                    case 7:
                        toggleSelection(position);
                        break;
                    case 1:
                        onSelectionModeExit();
                        break;
                }
            }
        });

        listStations.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Long presses act only in the recordings list. Entering selection mode marks the
                // pressed row, and leaving it hides the send and delete items without clearing any
                // flags. Returning true consumes the press, so no normal click follows it.
                if (listMode == 7) {
                    if(selectionMode) {
						selectionMode =false;
                        optionsMenu.findItem(R.id.action_send).setVisible(false);
                        optionsMenu.findItem(R.id.action_del).setVisible(false);
                    }
                    else {
						selectionMode=true;
                        optionsMenu.findItem(R.id.action_send).setVisible(true);
                        optionsMenu.findItem(R.id.action_del).setVisible(true);
                        recordings.get(i).selected=true;
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // A default station is created only when none is set, so a station left in the static
        // field by an earlier instance of this activity survives re-creation.
        if(currentStation==null) {
            currentStation= new Station("00100",R.drawable.p100,"Shri Harmandir Sahib -Live Kirtan",
                    " ","http://sgpc.net:8070/live",96,"Y","E",0,0,false,0);
        }

        // appContext is the activity itself. Dialogs, toasts, preferences and the tasks all use
        // it, so it must be set before InitTask starts.
        appContext=this;
        instance=MainActivity.this;
        playPauseButton=(ImageButton) findViewById(R.id.play_pause);
        // The browser is created here, but connect is called in onStart and onResume.
        // ControllerCallback then receives metadata and playback state.
        mediaBrowser = new BrowserClient(this);
        mediaBrowser.addCallback(new ControllerCallback());

        // The cache is static and created only once per process.
        if(metadataCache==null) {
            metadataCache = new MetadataCache();
        }
        // The thread-pool executor runs InitTask alongside tasks started with execute(), which
        // share one serial executor. InitTask sleeps and does network I/O.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //*************************** Update Checker ************************
    public boolean checkForUpdate() {
        // Runs on InitTask's background thread and does network and database work. It reads one
        // line with 5 s timeouts and needs at least 10 characters and 6 '$' fields: app version
        // code, station list version, mode flag, preference key, and two more. It returns true
        // only when the station database was refreshed and the refresh reported success. Example:
        // the line "57$12$Y$K1$a$b" with installed version 50 starts UpdateCheckTask. If the gp
        // table holds 10 and pendingCount is 0, stations refresh to version 12.
        boolean st = false;
        try {
            String urlstr = getDIR() + "shdr.txt";
            int vi = appContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String line = "";
            java.net.URL url = new URL(urlstr);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream()));
            line = reader.readLine();
            reader.close();
            // A null line, which means an empty response, throws here. The outer catch then
            // returns false.
            if (line.length() < 10) {
                return st;
            }
            // '$' is a regular-expression anchor, so it is escaped for split.
            String arr[] = line.split("\\$");
			if(arr.length<6) return false;
            int nvi = Integer.parseInt(arr[0]);
            int dbv = Integer.parseInt(arr[1]);
            modeFlag=arr[2].trim();
            partKey= arr[3].trim();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            // "Z" shows the promo once init finishes. "Y" asks only while the preference named by
            // partKey is still "N", and PromoTask writes "Y" under that key.
            if(modeFlag.equals("Z")) {
                showPromo=true;
            }
            if(modeFlag.equals("Y") && preferences.getString(partKey,"N").equals("N")){
                needsPrompt=true;
            }

            // A newer app version code on the server starts UpdateCheckTask. This does not affect
            // the return value.
            if (nvi > vi) {
                new UpdateCheckTask().execute();
            }
            // udbv stays 0 when the gp table is missing or empty, so any positive list version
            // then triggers a refresh.
            int udbv = 0;
            SQLiteDatabase db = database.getReadableDatabase();
            try {
                String qs = "select dblstver from gp";
                Cursor cu = db.rawQuery(qs, null);
                cu.moveToFirst();
                udbv = cu.getInt(0);
                cu.close();
            } catch (Exception e) {
            }
            // On first launch pendingCount is 8 at this point, so the server refresh is skipped.
            // InitTask has already refreshed with version 2 if fewer than 5 stations were stored.
            if (dbv > udbv && pendingCount<1) {
				st = database.refreshStations(appContext,dbv);
            }
        } catch (Exception e) {}
        return st;
    }

    //************************ Recording Engine Starts Here **************************************************************************
    public void toggleRecording() {
        // Checks run in this order: permission, special station id, playing state, then start or
        // stop. Without permission, the dialog hands off to the permission listeners.
        // onRequestPermissionsResult calls this method again once access is granted.
        if (storagePermitted == false) {
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Permissions Required");
            builder.setMessage("Storage permissions (Media and Files) are required to save MP3 files. Grant now?");
            builder.setPositiveButton("Yes", new PermissionYesListener());
            builder.setNegativeButton("No", new PermissionNoListener());
            builder.show();
            return;
        }

        // Stations whose id contains "9999" are never recorded, and the call returns silently.
        if (currentStation.id.contains("9999")) {
            return;
        }
        if (isPlaying == false) {
            showStatusToast(3);
            return;
        }

        // Starting needs appDir to exist. If mkdir fails, a snackbar names the path and nothing is
        // opened.
        if (isRecording == false) {//Start recording
            if (!appDir.exists()) {
                if (!appDir.mkdir()) {
                    Snackbar snackbar = Snackbar.make(MainActivity.this.findViewById(android.R.id.content),
                    new StringBuilder("Unable Write to :").append(appDir.getAbsolutePath()).toString(), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action",null);
                    snackbar.show();
                    return;
                }
            }
            try {
                boolean st = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SAVETITLE",true);
                // The stamp is a leading space, two-digit year, month and day, then hours and
                // minutes with no separator. Names therefore repeat within the same minute.
                String stamp=new SimpleDateFormat( " yy-MM-dd HHmm" ).format(new Date());
                String fname =currentStation.name+stamp;// if no pref selected
                // The stream title is used only when SAVETITLE is on and the cached title has more
                // than 2 characters. Section 1, 2 or 3 always goes back to the station name
                // plus stamp.
                if(st && metadataCache.getTitle().length()>2) fname = metadataCache.getTitle();
                fname = (currentStation.section == 1) ? currentStation.name+stamp:fname;
                fname = (currentStation.section == 2) ? currentStation.name+stamp:fname;
                fname = (currentStation.section == 3) ? currentStation.name+stamp:fname;
                // Sanitising removes path separators and other reserved characters from a stream
                // title before it becomes a file name.
                fname = sanitizeFileName(fname);
                File file = new File(appDir, fname+".mp3");
                // FileOutputStream creates the file or truncates an existing one, so a second
                // recording with the same name replaces the first.
                recordStream = new FileOutputStream(file);
                // The flag is set only after the stream opened. A failure leaves isRecording false
                // and shows the exception message in a toast.
                isRecording = true;
            }
            catch(Exception e) {
				Toast.makeText(appContext,new StringBuilder("Insufficient storage or Invalid Song Title : ").append(e.getMessage()).toString(),Toast.LENGTH_SHORT).show(); 
			}
        }
        else { //Stop Recording
            // The flag is cleared before the stream is closed, with a 100 ms pause on each side.
            // Errors while closing are ignored, and the flag stays false.
            isRecording = false;
            try {
                Thread.sleep(100);
                recordStream.close();
                Thread.sleep(100);
            }
            catch (Exception ex){}
        }

        //Toggle Icon
        try {if(PlayerActivity.instance!=null) PlayerActivity.instance.updateViews();} catch(Exception e){}
    }

    /**
     * Drops < : " > ? % * # + \ / |, turns ; into -, collapses runs of spaces and keeps at most 100
     * characters. The caller adds the extension afterwards. Example: "A;B  C?" becomes "A-B C".
     * usp starts as 'Z', so a leading space is kept, and an empty name gives an empty result.
     */
    public static String sanitizeFileName(String fname) {
        // usp is the last character kept. It starts as 'Z', so only a space that was actually kept
        // can suppress the next one.
        int i,c; int usp = 'Z';
        String rfname ="";
        for (i=0;i<fname.length();i++) {
            c=fname.charAt(i);
            if(c=='<' || c==':' || c==';' || c=='\"' || c=='>' || c=='?' || c=='%'
            || c=='*' || c=='#' || c=='+' || c=='\\' || c=='/' || c=='|') {
                if(c==';') {
                    rfname =rfname+("-");
                }
                continue;
            }
            // condition remove continuous spaces
            if(usp ==' ' && c==' ') continue;
            rfname =rfname+((char)c);
            // usp changes only for kept characters, and ';' adds '-' without updating it. Traces:
            // "A ? B" becomes "A B", because the space after the dropped '?' still follows a kept
            // space. "A ; B" becomes "A -B", because the second space still sees the first space
            // as the last kept character.
            usp = c;
        }
        fname = rfname;
        if(fname.length()>100) fname=fname.substring(0,100);
        return fname;
    }

    /**
     * Counts selected recordings first. With none selected it shows only "No File Selected",
     * otherwise it asks for confirmation before deleting.
     */
    public void deleteSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int lf=0;
        for (int i = 0; i < recordings.size(); i++) {
            if (recordings.get(i).selected== true) {
                lf++;
            }
        }
        if (lf > 0) {
            builder.setMessage("Are you sure to delete?");
            android.content.DialogInterface.OnClickListener ab = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int i,j;
                    // Files are deleted first, and a failed delete is ignored. The entry is still
                    // removed from the list below.
                    for (i = 0; i < recordings.size(); i++) {
                        if (recordings.get(i).selected==true) {
                            File fr = new File(appDir, recordings.get(i).title);
                            fr.delete();
                        }
                    }

                    // i does not advance after a removal, because the next entry shifts into index
                    // i. j shrinks so the loop stops at the new end. listIds only holds
                    // placeholders, so removing its first element keeps its size equal to
                    // recordings.
                    for (i = 0, j=recordings.size(); i < j;)   {
                        if (recordings.get(i).selected== true) {
                            recordings.remove(i);
                            listIds.remove(0);
                            j--;// list is one entry shorter now
                            continue;
                        }
                        else i++;
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();}
            };
            builder.setPositiveButton("YES", ab);

            android.content.DialogInterface.OnClickListener cd = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
            };
            builder.setNegativeButton("NO", cd);
        }
        else {
            builder.setMessage("No File Selected");
            android.content.DialogInterface.OnClickListener ab1 = new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
            };
            builder.setPositiveButton("OK", ab1);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Nothing happens when no recording is selected. Otherwise each selected file becomes a
     * FileProvider content URI under R.string.file_provider_authority, and all of them go in one
     * ACTION_SEND_MULTIPLE intent with a read grant.
     */
    public void shareSelected() {
        int lf=0;
        for (int i = 0; i < recordings.size(); i++) {
            if (recordings.get(i).selected== true) {
                lf++;
            }
        }
        if (lf > 0) {
            ArrayList files = new ArrayList();
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            for (int i = 0; i < recordings.size(); i++) {
                if (recordings.get(i).selected == true) {
                    File f = new File(appDir, recordings.get(i).title);
                    Uri uri = FileProvider.getUriForFile(appContext,getString(R.string.file_provider_authority), f);
                    files.add(uri);
                }
            }
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, files);
            startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navRec) {
            new RecordingsLoadTask().execute();
        }
        else if (id == R.id.navFav) {
			new GenreSaveTask(5).execute();
        }
        else if (id == R.id.navReligious) {
			new GenreSaveTask(0).execute();
        }

        else if (id == R.id.nav_share) {
            shareApp();
        }
        else if (id == R.id.nav_fivestar) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Share_link)));
            startActivity(intent);
        }
        else if (id == R.id.nav_moreapps) {
            openMoreApps();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * In selection mode a tap flips the row's selected flag. Otherwise the recording plays by
     * sending -7 and then the row position to the session's queue.
     */
    public final void toggleSelection(int pos) {
        if(selectionMode) {
            recordings.get(pos).selected=recordings.get(pos).selected?false:true;
            adapter.notifyDataSetChanged();
        }
        else {
            mediaBrowser.getTransportControls().skipToQueueItem(-7);
            mediaBrowser.getTransportControls().skipToQueueItem(pos);
        }
    }
    public final void onSelectionModeExit() {}    

    /**
     * Codes 33 and 35 share one text, and unknown codes show their number. The toast is centred
     * and moved 200 px down.
     */
    public void showStatusToast(int code) {
        String s = "";
        switch (code) {
            case 1:s="Not connected to Internet"; break;
            case 9:s="Unable to fetch station list"; break;
            case 2:s="Please stop recording first"; break;
            case 3:s="Please Start Playing before recording"; break;
            case 4:s="Radio Station List Updated"; break;
            case 10:s="Please stop and Play again"; break;
            case 20:s="Equalizer Not Supported below Android 4.2 "; break;
            case 15:s="Updating Station List..."; break;
            case 22:s="Station List Updated"; break;
            case 24:s="Fetching Recordings..."; break;
            case 25:s="No strorage read permission or no recording found"; break;
            case 33:
            case 35:s="Fetching..."; break;
            case 23:s="Unable to Connect Server. Please try later"; break;
            default: s="Msg Code: "+code;
        }
        Toast toast = Toast.makeText(appContext, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 200);
        toast.show();
    }

    /**
     * The equalizer controller is created lazily but is attached to ExoPlayback.audioSessionId on
     * every tap. A failure there is ignored and the dialog is still shown. Play/pause chooses stop
     * or play from isPlaying, and any other view opens the player.
     */
    public void onClickView(View view) {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.imgEqu:
                {
                    if (equalizer == null) {
                        equalizer = new EqualizerController(appContext);
                    }
                    try {equalizer.createEqualizer(ExoPlayback.audioSessionId);}
                    catch (Exception e) {}
                    equalizer.showEqualizerDialog();
                }
                break;
            case R.id.play_pause:
                if (isPlaying) mediaBrowser.getTransportControls().stop();
                else mediaBrowser.getTransportControls().play();
                break;
            default: openPlayer();
        }
    }


    //********************************************************* This is for Menu Items ********************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept in a static field because the long-press handler toggles the send and
        // delete items from outside this method.
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;

        SearchView searchView = (SearchView)
                menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Search filters only in station mode. Both lists are cleared and the adapter
                // notified before the database reloads with the trimmed query, passing -1 where a
                // genre is passed elsewhere.
                if(listMode==0) {
                    listIds.clear();
                    stationsFiltered.clear();
                    adapter.notifyDataSetChanged();
                    database.loadStations(text.trim(),-1);
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the media browser that onStart and onResume connect.
        mediaBrowser.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        // Every handled item still falls through to the superclass call below, whose result is
        // returned.
        switch (id) {
            case R.id.action_sleeptimer:
                TimerDialog ttd = new TimerDialog(appContext);
                ttd.showTimerDialog();
                break;
            case R.id.action_send:
                shareSelected();
                break;
            case R.id.action_del:
                deleteSelected();
                break;
            case R.id.action_rec_guide:
                intent = new Intent(appContext, UserGuide.class);
                startActivity(intent);
                break;
            case R.id.action_tips:
                showHelpTips();
                break;
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_settings:
                intent = new Intent(appContext, SettingsActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 8977 with a granted first result is handled.
        if (requestCode == 8977 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            storagePermitted = true;
            // The recordings folder is created as soon as access is granted.
            appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.AppDir));
            if (!appDir.exists()) appDir.mkdir();
            try{Thread.sleep(200);}catch (Exception e){}
            // After access is granted, recording starts at once and the player opens, with 200 ms
            // and 500 ms pauses, unless the station id contains "99999".
            if(!currentStation.id.contains("99999"))  {
                toggleRecording();
                try{Thread.sleep(500);}catch (Exception e){}
                openPlayer();
            }
        }
    }
    //**********************************************************************************

    public void showHelpTips() {
        // The popup is sized to the full display and focusable. Its transparent background with
        // outside touch enabled lets a touch outside close it. The close button dismisses whatever
        // the popup field holds when it is pressed.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.helptips,null);
        DisplayMetrics displayMetrics =  appContext.getResources().getDisplayMetrics();
        popupWidth =displayMetrics.widthPixels;
        popupHeight =displayMetrics.heightPixels;
        popup = new PopupWindow(layout,popupWidth,popupHeight, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        Button closebtn= (Button) layout.findViewById(R.id.btnPopWinClose);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(layout,Gravity.CENTER,0,0);
    }

    /**
     * Holds the last popup shown by showHelpTips or PromoTask. Both popups' close actions go
     * through this field.
     */
    public PopupWindow popup = null;

    /**
     * Sends the share subject plus the store link as plain text through a chooser.
     */
    public void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Share_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Share_subject)+": " + "\r\n" + getString(R.string.Share_link));
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * If no app can open the link, the exception is swallowed and nothing is shown.
     */
    public void openMoreApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.MoreApps_link)));
        try { startActivity(intent); }
        catch(ActivityNotFoundException e) {	}
    }

    //************************** Asynchronious Class for Initiation ***************************************

    public class InitTask extends AsyncTask<Integer,Integer,String> {
        /**
         * Runs off the UI thread after a 400 ms delay. It loads preferences, detects first launch,
         * makes sure the station table has data, resolves the storage permission, then checks the
         * server. Every UI change goes through publishProgress.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try{
                Thread.sleep(400);

                publishProgress(0);
                cacheDir = appContext.getCacheDir();
                equalizer = new EqualizerController(appContext);
                SharedPreferences sh1= PreferenceManager.getDefaultSharedPreferences(appContext);
                // SHOWPA defaults to false here, which replaces the static initial value of true
                // once preferences load.
                showPaDialog = sh1.getBoolean("SHOWPA",false);
                sh1.getInt("ISPRO",0);
                genre=sh1.getInt("M_GEN",1);
                if(genre>5) genre=1; // out of range genre falls back to 1
                showAlbumArt=sh1.getBoolean("SHOWAA",false);
                askOnStart =sh1.getBoolean("ASKYN",true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                String cdt=sdf.format(new Date());
                // sessionId becomes a month-day-hour-minute number only when it is 0.
                if(sessionId ==0) sessionId =Integer.parseInt((new SimpleDateFormat("MMddkkmm").format(new Date())));

                //*********************************************************************************************
                String d01= sh1.getString("D01","999999");
                // The stored date, formatted as yyMMdd, marks later launches. Until it is written,
                // the default "999999" means first launch.
                if(d01.equals("999999")) { //First Launch
                    SharedPreferences.Editor ee1= sh1.edit();
                    ee1.putString("D01",cdt);
                    ee1.commit();
                    // 8 taps of first-launch guidance. The station click listener counts them
                    // down.
                    pendingCount=8;
                    isFirstLaunch=true;
                }
                else {
                    pendingCount=0;
                    isFirstLaunch=false;
                }

                if(database==null)  database = new StationDatabase(appContext);
                int rsc;
                // While the database is already updating, rsc is forced to 5 so no second refresh
                // starts.
                if(database.updating) rsc=5;
                else {
                    SQLiteDatabase db = database.getReadableDatabase();
                    rsc=0;
                    try {
                        String qs = "select count(*) from rs_tb";
                        Cursor cu = db.rawQuery(qs, null);
                        cu.moveToFirst();
                        rsc = cu.getInt(0);
                        cu.close();
                    } catch (Exception e) {
                    }
                }
                // Fewer than 5 stored stations, or a failed count that leaves 0, triggers a
                // refresh with list version 2.
                if(rsc<5) database.refreshStations(appContext,2);

                //***************** Android New Permission Model Starts ************************
                if(Build.VERSION.SDK_INT>22) {
                    int permissionCheck = ContextCompat.checkSelfPermission(appContext,
                                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        storagePermitted = false;
                    else storagePermitted = true;
                }
                else {
                    storagePermitted = true;
                }

                if(storagePermitted) {
                    appDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.AppDir));
                    if (!appDir.exists()) {
                        appDir.mkdir();
                    }
                }
                //***************** Android New Permission Model Ends ************************

                if(listIds.size()<1) publishProgress(3);// show the saved genre

            }
            catch(Exception e){
                // An exception here shows code 9, and the update check below still runs.
                publishProgress(9);
            }

            // A successful server refresh reloads the list and shows code 4.
            if(checkForUpdate()) {
                publishProgress(3);
                publishProgress(4);
            }
            if(showPromo) {
                publishProgress(5);
            }

            return "OK";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case 3: listIds.clear(); stationsFiltered.clear();adapter.notifyDataSetChanged();
                    database.loadStations("",genre);
                    adapter.notifyDataSetChanged();
                    break;
                case 9:
                case 4: showStatusToast(values[0]);
                    break;
                case 5: new PromoTask().execute();
                    break;
            }
        }
    }

    /**
     * Its own genre field hides the outer static genre, so the save and the reload both use the
     * value passed to the constructor. Saving runs in the background, and the reload runs on the
     * UI thread in onProgressUpdate.
     */
    public class GenreSaveTask extends AsyncTask<String, String, String> {
        public int genre=0;
        public GenreSaveTask(int value) {
            genre=value;
        }

        @Override
        protected String doInBackground(String... values)  {
            SharedPreferences sh1 = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor ee1= sh1.edit();
            ee1.putInt("M_GEN",genre);
            ee1.commit();
            publishProgress("OK");
            return "Bye";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            listIds.clear(); stationsFiltered.clear();
            // Switching back to mode 0 means a genre choice made from the recordings list shows
            // stations again.
            listMode=0;
            adapter.notifyDataSetChanged();
            database.loadStations("",genre);
            adapter.notifyDataSetChanged();
        }

    } // end innerclass


    /**
     * The background part chooses a message and waits, then "Go.." triggers the actual listing on
     * the UI thread. Without permission or while recording, the method returns early and the list
     * is not touched.
     */
    public class RecordingsLoadTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                if(storagePermitted == false) {
                    publishProgress("0");
                    return "OK";
                }
                if(isRecording) {
                    publishProgress("00"); // Recording
                    return "OK";
                }
                else {
                    publishProgress("01");
                }
                // The wait is 500 ms on API 23 and above and 1000 ms below. An exception here
                // still lets "Go.." be published.
                Thread.sleep(Build.VERSION.SDK_INT>22?500:1000);
            }	catch(Exception e)	{}
            publishProgress("Go..");
            return "bye";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(values[0].equals("0")) showStatusToast(25); // Storage permission or empty List
            else if(values[0].equals("00")) showStatusToast(2);  // Please stop recording first
            else if(values[0].equals("01")) showStatusToast(24); // Fetching Recordings...
            else {
                // Clears all three lists before filling recordings and listIds through
                // loadRecordingList. Only .mp3 entries get a duration read, then listMode becomes
                // 7.
                try {
                    listIds.clear();
                    recordings.clear();
                    stationsFiltered.clear();
                    adapter.notifyDataSetChanged();
                    String dirName = appDir.getAbsolutePath() + "/";
                    loadRecordingList();
                    String fname;
                    int st = recordings.size();
                    for (int j = 0; j < st; j++) {
                        fname = recordings.get(j).title;
                        if (fname.endsWith(".mp3")) {
                            fname = dirName + fname;
                            loadDuration(fname, j);
                        }
                    }
                    busy = false;
                    listMode = 7;
                    if(hasMoreFiles)  {
                        // Shown when more than 100 recordings exist and only the newest 100 are
                        // listed.
                        showImportantDialog(getString(R.string.popmsg1));
                    }
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e) {}
            }// end of else
        }// end of onprogress update
    }// end of AsyncTask
    //********************************************************

    public boolean loadRecordingList() {
        // Runs on the UI thread from RecordingsLoadTask. Audio files under 1 KiB are deleted
        // before a second listing. That listing is sorted newest first by modification time, and
        // at most 100 files are kept.
        File[] listfiles = appDir.listFiles(new AudioFileFilter());
        if (listfiles == null) return false;  // the folder can't be listed: an empty list
        for (int i = 0, n = listfiles.length; i < n; i++) {
            if (listfiles[i].length() < 1*1024) { // Delete Wrong recordings
                try {listfiles[i].delete();} catch (Exception e) {}
            }
        }

        listfiles = appDir.listFiles(new AudioFileFilter());

        Arrays.sort(listfiles, new Comparator(){
            public int compare(Object o1, Object o2) {
                File f1 = (File)o1;
                File f2 = (File)o2;
                Long l1=f1.lastModified();Long l2=f2.lastModified();
                return l2.compareTo(l1); // Descending
            }
        });

        // Example: with 130 files, hasMoreFiles becomes true and only the 100 newest are added.
        int cnt=listfiles.length;
        hasMoreFiles=false;
        if(cnt>100) {
            hasMoreFiles=true;
            cnt=100;
        }

        for(int i=0;i<cnt;i++) {
            // Only files larger than 200 bytes are added. Files under 1 KiB were deleted above, so
            // only a file whose delete failed is skipped here.
            if(listfiles[i].length()>200) {
                // The value is only a placeholder. listIds must stay the same length as
                // recordings, which deleteSelected relies on.
                listIds.add(i);// place holder
                Date lastModDate = new Date(listfiles[i].lastModified());
                String fdt=(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")).format(lastModDate);
                recordings.add(new MenuEntry(listfiles[i].getName(),fdt," "));
            }
        }
        return true;
    }

    public class AudioFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // Matching is case-sensitive, so ".MP3" or ".Mp3" files are not listed or cleaned up.
            if (name.endsWith(".mp3")) { return true; }
            if (name.endsWith(".ogg")) { return true; }
            if (name.endsWith(".aac")) { return true; }
            return false;
        }
    }

    /**
     * Reads the duration in milliseconds, stores whole seconds in position and formats HH:MM:SS
     * into description. Example: 3725000 ms gives 3725 s, dhm1 62, s 5, h 1, m 2, so "01:02:05".
     * Any failure leaves "00:00:00" and leaves position as it was.
     */
    public void loadDuration(String fname, int i) {
        String dts = "00:00:00";
        try {
            Uri uri = Uri.parse(fname);  // fname is file path
            MediaMetadataRetriever mr = new MediaMetadataRetriever();
            mr.setDataSource(this, uri);
            String dur = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mr.release();
            int duration = Integer.parseInt(dur) / 1000;
            {
                recordings.get(i).position = duration;
                int dhm1 = duration / 60;
                int s = duration - dhm1 * 60; // Seconds
                int h = dhm1 / 60; // Hours
                int m = dhm1 - h * 60;
                dts = new StringBuilder((h < 10 ? "0" : "")).append(h).append((m < 10 ? ":0" : ":")).append(m).append((s < 10 ? ":0" : ":")).append(s).toString();
            }
        }
        catch (Exception ex) {}
        recordings.get(i).description = dts;
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void setPlayIcon(boolean ispla) {
        if(ispla) playPauseButton.setImageResource(R.drawable.exo_controls_pause);
        else      playPauseButton.setImageResource(R.drawable.exo_controls_play);
    }
    /**
     * Starts PlayerActivity from appContext with NEW_TASK and no transition animation.
     */
    public void openPlayer() {
        Intent intent =new Intent(appContext, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Connection to {@link MusicService} that queues the loaded media items.
     */
    public class BrowserClient extends MediaBrowserManager {
        public BrowserClient(Context context) {
            super(context, MusicService.class);
        }

        @Override
        public void onConnected(MediaControllerCompat mediaController) {}
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaControllerCompat mediaController = controller;

            // The controller comes from the base class once connected. Loading children without it
            // is treated as an error.
            if (mediaController == null) {
                throw new IllegalStateException("MediaController is null!");
            }

            for (final MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            mediaController.getTransportControls().prepare();
        }
    }

    public class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if(metadata==null) return;
            titleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
            subtitleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            Bitmap artBitmap = StationLogo.bitmapFor(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            albumArt.setImageBitmap(artBitmap);
            if(PlayerActivity.instance != null) {
                try {
                    PlayerActivity.instance.logoView.setImageBitmap(StationLogo.bitmapFor(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
                    PlayerActivity.instance.titleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    PlayerActivity.instance.subtitleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                }
                catch (Exception e) {}
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // A null state counts as stopped, and only STATE_PLAYING counts as playing. Buffering
            // and paused both set isPlaying to false.
            isPlaying= (state == null)?false:(state.getState() ==
                                PlaybackStateCompat.STATE_PLAYING)?true:false;
            setPlayIcon(isPlaying);
            adapter.notifyDataSetChanged();
            // The subtitle is reset to the station's subtitle on every state change, replacing the
            // artist set by onMetadataChanged.
            subtitleView.setText(currentStation.subtitle);
            if(PlayerActivity.instance != null) {
                try {
                    if(isPlaying) {
                        PlayerActivity.instance.playButton.setImageResource(R.drawable.exo_controls_pause);
                        PlayerActivity.instance.subtitleView.setText(currentStation.subtitle);
                        // The ExoPlayer instance is handed to PlayerActivity's control only while
                        // playing.
                        PlayerActivity.instance.playerControl.setPlayer(ExoPlayback.instance.player);
                    }
                    else {
                        PlayerActivity.instance.playButton.setImageResource(R.drawable.exo_controls_play);
                    }
                }
                catch (Exception e) {}
            }
        }

        @Override
        public void onSessionDestroyed() {
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
        }
    }

    @Override
    public void onResume()   {
        super.onResume();
        instance=this;
        // Connects again on every resume, as well as in onStart.
        mediaBrowser.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        instance=this;
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a downloaded promo popup. The image and four text lines are fetched in the background,
     * and the popup is built on the UI thread. The button listeners receive the task itself, so
     * they can read its lines, bitmap and saved parts.
     */
    public class PromoTask extends AsyncTask<String,String,String> {
        public Bitmap bitmap=null;
        public String line1="",line3="",line2="",line4="";
        public Drawable background;
        /**
         * Preferences are read when the task is constructed, so appContext must already be set.
         */
        public SharedPreferences sh=PreferenceManager.getDefaultSharedPreferences(appContext);
        public String p1;
        public String p2;

        @Override
        protected String doInBackground(String... params) {
            String urlstr=getDIR()+"p01.jpg";
            publishProgress("FTCH");
            try {
                p1=sh.getString("PART1","N");
                p2=sh.getString("PART2","N");
                // partKey is marked "Y" before anything is downloaded, so the "Y" mode prompt does
                // not repeat even if the download fails.
                SharedPreferences.Editor ee1=sh.edit();
                ee1.putString(partKey,"Y");
                ee1.commit();

                InputStream is = new java.net.URL(urlstr).openStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                background = new BitmapDrawable(getResources(), bitmap);

                urlstr=getDIR()+"msg1.txt";
                java.net.URL url = new URL(urlstr);
                java.io.BufferedReader reader= new java.io.BufferedReader(new java.io.InputStreamReader(url.openStream()));
                line1 = reader.readLine();
                line2=reader.readLine();
                line3 = reader.readLine();
                line4=reader.readLine();
                reader.close();

                // "go" is published only when the image and all four lines were read without an
                // exception.
                publishProgress("go");
            }
            catch(Exception e) {}
            return "OK";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(values[0].equals("FTCH")) {
                showStatusToast(35); // Fetching
            }
            else {
                // The popup appears only if the image decoded. The buttons show line1 and line3,
                // and the downloaded image becomes the layout background.
                if(bitmap != null) {
                    LayoutInflater inflater =(LayoutInflater) MainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.msg1,null);
                    DisplayMetrics displayMetrics =  appContext.getResources().getDisplayMetrics();
                    popupWidth =displayMetrics.widthPixels;
                    popupHeight =displayMetrics.heightPixels;
                    Button closebtn= (Button) layout.findViewById(R.id.btnMsgClose);
                    Button b1= (Button) layout.findViewById(R.id.btn1);
                    Button b2= (Button) layout.findViewById(R.id.btn2);
                    closebtn.setOnClickListener(new PromoCloseListener(this));
                    b1.setText(line1);
                    b1.setOnClickListener(new PromoFirstButtonListener(this));
                    b2.setText(line3);
                    b2.setOnClickListener(new PromoSecondButtonListener(this));
                    popup = new PopupWindow(layout,popupWidth,popupHeight, true);
                    popup.setBackgroundDrawable(new
                                ColorDrawable(Color.TRANSPARENT));
                    popup.setOutsideTouchable(true);
                    layout.setBackground(background);
                    popup.showAtLocation(layout,Gravity.CENTER,0,0);
                 }
            }
        }
    }
}
