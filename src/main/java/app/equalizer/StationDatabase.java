/*
 * Keeps the station list in a local SQLite table, rs_tb, and serves lookups from it.
 * refreshStations reads a '$'-separated text list from the location given by
 * MainActivity.getDIR(), parses each line with parseRecord and replaces rs_tb inside one
 * transaction, carrying favourites across through fav_tb. loadStations appends matching rows to
 * MainActivity's filtered and id lists, getStation returns one station or a built-in default, and
 * setFavorite rewrites a row's rsf flag. While a refresh runs, the updating flag makes loads and
 * favourite writes do nothing and makes getStation return its default.
 */
package app.equalizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.radio.core.StationEntry;

import in.solravel.allgurbaniradio.MainActivity;
import in.solravel.allgurbaniradio.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class StationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rsdb.db";
    /**
     * Any version change runs onUpgrade, which drops all three tables and recreates them empty.
     * Changing this number therefore discards the stored list and the favourites.
     */
    private static final int DATABASE_VERSION = 27;
    public Context context;
    /**
     * True while refreshStations rebuilds rs_tb. loadStations, setFavorite and getStation check it
     * and back off.
     */
    public boolean updating;

    public StationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.updating = false;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        // rsf holds 'Y' for a favourite. Every other column is filled from one parsed list line.
        db.execSQL("CREATE TABLE IF NOT EXISTS rs_tb (rsid INTEGER PRIMARY KEY, rsg TEXT,rsenc TEXT,rsn TEXT, rsrm TEXT, rsbr INTEGER, rsbs INTEGER, g1 TEXT, g2 TEXT, g3 TEXT, l1 TEXT, l2 TEXT, l3 TEXT, c1 TEXT,rsu TEXT, rsf TEXT)");
        // gp holds a single row: the stored list version and a crsid value.
        db.execSQL("CREATE TABLE IF NOT EXISTS gp(dblstver INTEGER, crsid INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS fav_tb ( rsid INTEGER )");
        // Seeds that single row so that refreshStations' UPDATE of dblstver has a row to change.
        db.execSQL("INSERT INTO gp ( dblstver , crsid ) VALUES ( 1 , 100)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops everything, favourites included, and rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS rs_tb");
        db.execSQL("DROP TABLE IF EXISTS gp");
        db.execSQL("DROP TABLE IF EXISTS fav_tb");
        onCreate(db);
    }

    public int getDrawableId(String rsg) {
        // Maps a genre code to the drawable named "p" plus the code. getIdentifier returns 0 when
        // no such drawable exists, which falls back to p999. For example, rsg "100" resolves to
        // p100 if that drawable exists.
        int id = this.context.getResources().getIdentifier("p" + rsg, "drawable", this.context.getPackageName());
        return id == 0 ? R.drawable.p999 : id;
    }

    /**
     * Appends to MainActivity.stationsFiltered and listIds in step and never clears them. Search
     * text longer than one character overrides genre. genre 5 shows favourites, genre 0 shows rows
     * tagged RR in any genre column, and any other genre applies no filter.
     */
    public void loadStations(String search, int genre) {
        // During a refresh nothing is appended, so callers see no new rows.
        if (!this.updating) {
            String query = "";
            String[] args = null;
            // A search of zero or one character is ignored and the genre filter applies instead.
            if (search.length() > 1) {
                // Search text is bound as an argument, not spliced into the SQL
                query = " where LOWER(rsn) like ?";
                args = new String[]{"%" + search.toLowerCase() + "%"};
            } else if (genre != 0) {
                if (genre == 5) {
                    query = " where rsf='Y'";
                }
            } else {
                query = " where (g1='RR' or g2='RR' or g3='RR') ";
            }
            // args stays null when the query has no placeholder. The column indexes used below
            // follow this select order: 0 rsid, 1 rsg, 2 rsn, 3 rsbr, 4 rsf, 5 rsu, 6 rsbs.
            Cursor rawQuery = getReadableDatabase().rawQuery("SELECT  rsid,rsg,rsn,rsbr, rsf,rsu ,rsbs FROM rs_tb " + query, args);
            if (rawQuery.moveToFirst()) {
                do {
                    // rsg is passed twice: once resolved to a drawable id and once as raw text.
                    // rsu is selected but not read. equals is called on rsf, which refreshStations
                    // always fills with 'N' or 'Y'.
                    MainActivity.stationsFiltered.add(new StationEntry("" + rawQuery.getInt(0), getDrawableId(rawQuery.getString(1)), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getInt(3), rawQuery.getString(4).equals("Y"), rawQuery.getString(4), rawQuery.getInt(6)));
                    MainActivity.listIds.add(Integer.valueOf(rawQuery.getInt(0)));
                } while (rawQuery.moveToNext());
            }
            rawQuery.close();
        }
    }

    /**
     * id is the rsid and flag the new rsf value. This is ignored while a refresh rebuilds rs_tb.
     */
    public void setFavorite(String id, String flag) {
        if (!this.updating) {
            // Both values are bound as arguments. An id with no row updates nothing.
            getWritableDatabase().execSQL("Update rs_tb  set rsf=?  where rsid=?", new Object[]{flag, id});
        }
    }

    /**
     * Always returns a Station. If the id is missing or a refresh is running, the built-in default
     * is returned. url keeps its default unless withUrl is true and the row exists.
     */
    public Station getStation(String id, boolean withUrl) {
        // The default comes from the constructor, so favorite is false even though "Y" is passed.
        Station station = new Station("00100", R.drawable.p100, "Shri Harmandir Sahib -Live Kirtan", " ", "http://sgpc.net:8070/live", 96, "Y", "E", 0, 0, false, 0);
        if (this.updating) {
            return station;
        }
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT  * FROM rs_tb where  rsid = ?", new String[]{id});
        if (rawQuery.moveToFirst()) {
            station.id = "" + rawQuery.getInt(rawQuery.getColumnIndex("rsid"));
            // rsg must parse as an integer here, or NumberFormatException reaches the caller.
            station.genreId = Integer.parseInt(rawQuery.getString(rawQuery.getColumnIndex("rsg")));
            station.name = rawQuery.getString(rawQuery.getColumnIndex("rsn"));
            station.remark = rawQuery.getString(rawQuery.getColumnIndex("rsrm"));
            station.bitrate = rawQuery.getInt(rawQuery.getColumnIndex("rsbr"));
            if (rawQuery.getString(rawQuery.getColumnIndex("rsf")).equals("Y")) {
                station.favorite = true;
            }
            station.encoding = rawQuery.getString(rawQuery.getColumnIndex("rsenc"));
            station.bufferSize = rawQuery.getInt(rawQuery.getColumnIndex("rsbs"));
            // Codes 900 to 919 give section 1, 920 to 939 section 2 and 940 to 959 section 3;
            // others keep the default 0. For example, 925 gives section 2.
            if (station.genreId > 899 && station.genreId < 920) {
                station.section = 1;
            }
            if (station.genreId > 919 && station.genreId < 940) {
                station.section = 2;
            }
            if (station.genreId > 939 && station.genreId < 960) {
                station.section = 3;
            }
            // From here genreId holds a drawable resource id, not the genre code.
            station.genreId = getDrawableId("" + station.genreId);
            if (withUrl) {
                station.url = rawQuery.getString(rawQuery.getColumnIndex("rsu"));
                // A url with encoding "E" is passed through MainActivity.geturl; other encodings
                // keep the stored url.
                if (station.encoding.equals("E")) {
                    station.url = MainActivity.geturl(station.url);
                }
            }
        }
        rawQuery.close();
        return station;
    }

    /**
     * Replaces rs_tb from slst.txt, but only if the first line trims to "$". Favourites are copied
     * to fav_tb first and reapplied afterwards, because every inserted row starts as 'N'. listVersion
     * is stored as gp.dblstver. Returns true only when the list was replaced.
     */
    public boolean refreshStations(Context context, int listVersion) {
        boolean refreshed = false;
        SQLiteDatabase writableDatabase;
        context.getResources();
        writableDatabase = getWritableDatabase();
        try {
            // Blocks on network I/O through openStream, so this must not be called on the main
            // thread.
            URL url = new URL(MainActivity.getDIR() + "slst.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
            // Favourites are copied before the header is checked and outside the transaction, so
            // fav_tb is refreshed even when the list is rejected.
            writableDatabase.execSQL("DELETE FROM fav_tb");
            writableDatabase.execSQL("insert into fav_tb(rsid) select rsid from rs_tb where rsf='Y'");
            // An empty stream makes readLine return null, and trim then throws into the catch
            // below.
            if (bufferedReader.readLine().trim().equals("$")) {
                // From here loads, lookups and favourite writes back off until the flag is cleared
                // at the end.
                updating = true;
                // One transaction, so a failure below leaves rs_tb and its favourites as they were.
                writableDatabase.beginTransaction();
                writableDatabase.execSQL("DELETE FROM rs_tb");
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else if (readLine.length() > 20) {
                        Station parseRecord = parseRecord(readLine);
                        // Every row starts as a non-favourite. A repeated rsid breaks the primary
                        // key and throws, which rolls back the whole refresh.
                        writableDatabase.execSQL("INSERT INTO rs_tb (rsid , rsg ,rsenc ,rsn , rsrm , rsbr , rsbs , g1 , g2 , g3 , l1 , l2 , l3 , c1 ,rsu,rsf ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'N')",
                                new Object[]{parseRecord.id, "" + parseRecord.genreId, parseRecord.encoding, parseRecord.name, parseRecord.remark, parseRecord.bitrate, parseRecord.bufferSize, parseRecord.genre1, parseRecord.genre2, parseRecord.genre3, parseRecord.language1, parseRecord.language2, parseRecord.language3, parseRecord.category, parseRecord.url});
                    }
                }
                bufferedReader.close();
                // Updates the single gp row that onCreate seeded.
                writableDatabase.execSQL("update  gp set  dblstver= " + listVersion);
                // Reapplies the copied favourites. Ids that are no longer in the new list match
                // nothing and are dropped.
                writableDatabase.execSQL("update rs_tb set rsf='Y' where rsid in (select rsid from fav_tb)");
                writableDatabase.setTransactionSuccessful();
                refreshed = true;
            } else {
                bufferedReader.close();
                return false;
            }
        } catch (Exception e) {
            // The transaction is rolled back below. The flag is reset either way.
            Log.d("RSDB", "update error " + e.getMessage());
            this.updating = false;
        }
        // Commits if setTransactionSuccessful was reached and rolls back otherwise. The check
        // skips endTransaction when a failure came before beginTransaction.
        if (writableDatabase.inTransaction()) writableDatabase.endTransaction();
        this.updating = false;
        return refreshed;
    }


    /**
     * Splits a line on '$' into up to 15 fields by position: id, genre, encoding, name, remark,
     * bitrate, buffer size, three genres, three languages, category and url. A field is kept only
     * if a '$' follows it, so any text after the last '$' is dropped, and fields past the
     * fifteenth are ignored. A non-numeric genre, bitrate or buffer size ends parsing there:
     * earlier fields stay set and later ones keep their defaults. For example, "a$7$X$" sets id
     * "a", genreId 7 and encoding "X".
     */
    public Station parseRecord(String str) {
        // These defaults apply to any field the line lacks, such as bitrate 128 and encoding "E".
        Station station = new Station("0", 1, " ", " ", " ", 128, "Y", "E", 0, 0, false, 0);
        String str2 = "";
        int i = 0;
        int i2 = 0;
        try {
            while (i < str.length()) {
                if (str.charAt(i) == '$') {
                    String trim = str2.trim();
                    if (i2 == 0) {
                        station.id = trim;
                    }
                    if (i2 == 1) {
                        station.genreId = Integer.parseInt(trim);
                    }
                    if (i2 == 2) {
                        station.encoding = trim;
                    }
                    if (i2 == 3) {
                        station.name = trim;
                    }
                    if (i2 == 4) {
                        station.remark = trim;
                    }
                    if (i2 == 5) {
                        station.bitrate = Integer.parseInt(trim);
                    }
                    if (i2 == 6) {
                        station.bufferSize = Integer.parseInt(trim);
                    }
                    if (i2 == 7) {
                        station.genre1 = trim;
                    }
                    if (i2 == 8) {
                        station.genre2 = trim;
                    }
                    if (i2 == 9) {
                        station.genre3 = trim;
                    }
                    if (i2 == 10) {
                        station.language1 = trim;
                    }
                    if (i2 == 11) {
                        station.language2 = trim;
                    }
                    if (i2 == 12) {
                        station.language3 = trim;
                    }
                    if (i2 == 13) {
                        station.category = trim;
                    }
                    if (i2 == 14) {
                        station.url = trim;
                    }
                    i2++;
                    str2 = "";
                } else {
                    str2 = str2 + str.charAt(i);
                }
                i++;
            }
        } catch (Exception e) {
        }
        return station;
    }

    /**
     * Looks up the rsg of a station id and resolves it as getDrawableId does. A missing row or
     * drawable gives p999. Unlike the other readers, it does not check updating.
     */
    public int getGenreIconId(String id) {
        int identifier;
        Cursor rawQuery = getReadableDatabase().rawQuery("SELECT  rsg FROM rs_tb where  rsid = ?", new String[]{id});
        if (rawQuery.moveToFirst()) {
            identifier = this.context.getResources().getIdentifier("p" + rawQuery.getString(rawQuery.getColumnIndex("rsg")), "drawable", this.context.getPackageName());
        } else {
            identifier = 0;
        }
        rawQuery.close();
        if (identifier == 0) {
            return R.drawable.p999;
        }
        return identifier;
    }

}
