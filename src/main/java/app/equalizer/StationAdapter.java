/*
 * Builds each list row for the list that MainActivity.listMode selects: filtered stations (0),
 * tracks (1) or recordings (7). Row content is read by position from MainActivity's static lists,
 * not from the adapter's Integer items. A recycled row first has its shared parts reset (texts
 * cleared, favourite icon hidden, arrow image set) and is then filled for the current mode. In
 * modes 0 and 1 a position past the end of the list leaves the row in that reset state.
 */
package app.equalizer;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

import java.util.ArrayList;

public class StationAdapter extends ArrayAdapter<Integer> {
    public Activity activity;
    /**
     * Shared by every adapter instance. Both tints are built once, from the first playing row, and
     * reused after that.
     */
    public static ColorStateList idleTint = null;
    public static ColorStateList playingTint = null;
    public StationAdapter(Activity activity, ArrayList<Integer> list) {
        super(activity, R.layout.mylist, list);
        this.activity = activity;
    }
    /**
     * A new row is inflated only when no recycled view is passed in. Otherwise the reused row's
     * fields are reset and overwritten below.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View cell = view;

        if (cell == null) {
            cell = activity.getLayoutInflater().inflate(R.layout.mylist, null, true);
        }

        TextView tv = (TextView) cell.findViewById(R.id.item);

        ImageView iv = (ImageView) cell.findViewById(R.id.listRowRL);
        ImageView img = (ImageView) cell.findViewById(R.id.imgRecListSel);
        ImageView fav = (ImageView) cell.findViewById(R.id.favorite1);

        TextView txtViewSubtitle = (TextView) cell.findViewById(R.id.textView1);
        TextView txtViewMP3Dur = (TextView) cell.findViewById(R.id.txtViewMP3Dur);
        RelativeLayout rl = (RelativeLayout) cell.findViewById(R.id.thumbnail);

        TextView txtDay = (TextView) cell.findViewById(R.id.txtDay);
        TextView txtMnth = (TextView) cell.findViewById(R.id.txtMnth);
        txtViewMP3Dur.setText("");
        txtDay.setText("");
        txtMnth.setText("");

        fav.setVisibility(View.INVISIBLE);
        img.setImageResource(R.drawable.arrow1);
        // Any other listMode value matches no case, so the row is returned with only the reset
        // applied.
        switch (MainActivity.listMode) {
            case 0:
                if (position < MainActivity.stationsFiltered.size()) {

                    tv.setText(MainActivity.stationsFiltered.get(position).name);
                    // Marks the row whose id matches the current station: animated bars while
                    // playing, a static bar image otherwise.
                    if (MainActivity.stationsFiltered.get(position).id.equals(MainActivity.currentStation.id)) {
                        if (MainActivity.isPlaying) {
                            final Context themeContext = MainActivity.instance;

                            // Resources come from MainActivity.instance, so that instance must
                            // exist when a playing row is first bound.
                            if(idleTint == null || playingTint == null){
                                idleTint = ColorStateList.valueOf(themeContext.getResources().getColor(R.color.media_item_icon_not_playing));
                                playingTint = ColorStateList.valueOf(themeContext.getResources().getColor(R.color.media_item_icon_playing));
                            }
                            // The bars drawable is tinted with the playing colour and started
                            // before it is set on the row image.
                            AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(themeContext,
                                    R.drawable.animated_bars);

                            DrawableCompat.setTintList(animation,playingTint);
                            animation.start();
                            if (animation != null) {
                                img.setImageDrawable(animation);
                                img.setVisibility(View.VISIBLE);
                            }
                        } else {
                            img.setImageResource(R.drawable.nowplayingbar);
                        }
                    }
                    // The subtitle shows the bitrate with a unit; for example 96 becomes "96
                    // Kbps".
                    txtViewSubtitle.setText(MainActivity.stationsFiltered.get(position).bitrate + " Kbps");

                    // iconId is used directly as a drawable resource for the thumbnail.
                    iv.setImageResource(MainActivity.stationsFiltered.get(position).iconId);
                    if (MainActivity.stationsFiltered.get(position).favorite) {
                        fav.setVisibility(View.VISIBLE);
                    }
                    txtViewMP3Dur.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.VISIBLE);
                    // White is set here so a recycled row does not keep the background colour that
                    // mode 1 sets when album art is off.
                    rl.setBackgroundColor(Color.WHITE);
                    break;
                }
                break;
            // Track mode: entries supply title, subtitle, day, month and duration text.
            case 1:
                if (MainActivity.stations.size() > position) {
                    tv.setText(MainActivity.stations.get(position).title);
                    txtViewSubtitle.setText(MainActivity.stations.get(position).subtitle);
                    // With album art off, the thumbnail image is hidden and its container gets a
                    // fixed background colour instead.
                    if (MainActivity.showAlbumArt) {
                        iv.setImageResource(R.drawable.knama);
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                        rl.setBackgroundColor(Color.parseColor("#9f2329"));
                    }
                    txtViewMP3Dur = (TextView) cell.findViewById(R.id.txtViewMP3Dur);
                    txtDay.setText(MainActivity.stations.get(position).day);
                    txtMnth.setText(MainActivity.stations.get(position).month);
                    txtViewMP3Dur.setText(MainActivity.stations.get(position).duration);
                    txtViewMP3Dur.setVisibility(View.VISIBLE);
                }

                // In this mode the favourite icon and the status image are hidden for every row,
                // in range or not.
                fav.setVisibility(View.INVISIBLE);
                img.setVisibility(View.INVISIBLE);
                break;
            // Recordings mode: the subtitle line shows the recording's url and the duration field
            // shows its description.
            case 7:
                if (MainActivity.recordings.size() > position) {
                    tv.setText(MainActivity.recordings.get(position).title);
                    txtViewMP3Dur = (TextView) cell.findViewById(R.id.txtViewMP3Dur);
                    iv.setImageResource(R.drawable.mp3);


                    txtViewSubtitle.setText(MainActivity.recordings.get(position).url);
                    txtViewMP3Dur.setText(MainActivity.recordings.get(position).description);
                    txtViewMP3Dur.setVisibility(View.VISIBLE);
                }
                fav.setVisibility(View.INVISIBLE);
                // In selection mode the status image acts as a checkbox that shows each
                // recording's selected flag.
                if (MainActivity.selectionMode) {
                    img.setVisibility(View.VISIBLE);
                    img.setImageResource(MainActivity.recordings.get(position).selected ? R.drawable.checked : R.drawable.unchecked);
                    return cell;
                }
                // Outside selection mode recordings show no status image.
                img.setVisibility(View.INVISIBLE);
        }
        return cell;
    }
}
