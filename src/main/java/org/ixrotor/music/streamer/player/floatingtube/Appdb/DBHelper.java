/*
 * Keeps a local SQLite store of favorite ids, user playlists with their videos (id, thumbnail
 * bytes, detail text) and play history, and offers insert, query, rename, toggle and delete
 * helpers over it. Each method gets the database through the SQLiteOpenHelper getters, so the
 * schema from onCreate is built on first use. A playlist and its videos are linked only by the
 * playlist row's integer id, stored as text in the playlist_id column of the join table with no
 * foreign key, so removing a playlist also has to clear its video rows, as deletePlayListAndVideo
 * does. The favorite helpers take a table name as an argument but always read and write the fid
 * column, so they only work on tables that have it, such as the video table.
 */
package org.ixrotor.music.streamer.player.floatingtube.Appdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.pojos.HistoryData;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Favorite.db";
    public static final String VIDEO_TABLE_NAME = "video";
    public static final String PLAY_LIST_TABLE_NAME = "PlayList";
    public static final String PLAY_LIST_VIDEO = "PlayList_video";
    public static final String PLAY_HISTORY = "Play_history";
    /**
     * Column names shared by the create statements and every query; since the version stays 1,
     * onUpgrade never runs, so a renamed column takes effect only when the database is created
     * fresh.
     */
    public static final String FAVORITE_ID = "fid";
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String VIDEO_ID = "video_id";
    public static final String HISTORY_ID = "hid";
    public static final String HISTORY_CONTENT = "hCOntent";
    public static final String PLAYLIST_NAME = "playListName";
    public static final String PLAYLIST_VIDEO_DETAIL = "detail";
    public static final String PLAYLIST_VIDEO_IMAGE = "playlist_video_image";


    public DBHelper(Context context) {
        // Version 1 is passed here; raising it makes onUpgrade run on existing installs, which
        // drops every table along with its data.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets its own autoincrement column named id, which getAllPlayList reads back
        // and which renamePlayList and deletePlayListAndVideo match on; the thumbnail is the only
        // BLOB column.
        db.execSQL("create table " + VIDEO_TABLE_NAME + "(id integer primary key autoincrement, " + FAVORITE_ID + " text)");
        db.execSQL("create table " + PLAY_LIST_TABLE_NAME + "(id integer primary key autoincrement, " + PLAYLIST_NAME + " text)");
        db.execSQL("create table " + PLAY_LIST_VIDEO + "(id integer primary key autoincrement, " + PLAYLIST_ID + " text, " + VIDEO_ID + " text, " + PLAYLIST_VIDEO_IMAGE + " BLOB, " + PLAYLIST_VIDEO_DETAIL + " text)");
        db.execSQL("create table " + PLAY_HISTORY + "(id integer primary key autoincrement, " + HISTORY_ID + " text, " + HISTORY_CONTENT + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored favorites, playlists and history before rebuilding the
        // empty tables through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PLAY_LIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PLAY_LIST_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + PLAY_HISTORY);
        onCreate(db);
    }

    /**
     * Inserts one fid row into the given table with no duplicate check, so two calls with the same
     * id give two rows; CheckIsDataAlreadyInDBorNot tests for an existing one. The insert's result
     * is not read and true is returned.
     */
    public boolean makeFavorite(String table, String fid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(FAVORITE_ID, fid);
        db.insert(table, null, contentValues);
        return true;
    }

    public boolean addToHistory(String historyId, String historyContent) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HISTORY_ID, historyId);
        contentValues.put(HISTORY_CONTENT, historyContent);
        db.insert(PLAY_HISTORY, null, contentValues);
        return true;
    }

    /**
     * Returns the new row id from insert, or -1 if the insert fails; that id, turned into a
     * string, is the playlist_id the join table uses.
     */
    public long createPLayList(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(PLAYLIST_NAME, name);
        return db.insert(PLAY_LIST_TABLE_NAME, null, contentValues);
    }

    public List<PlayListItem> getAllPlayList() {
        List<PlayListItem> playListName = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAY_LIST_TABLE_NAME, null);
        // Each playlist row triggers a separate getVIdeoFromPlayList query, so three playlists
        // mean four queries in all. The id becomes text through "" + int, for example 3 becomes
        // "3", to match the text playlist_id column.
        if (res != null && res.moveToFirst()) {
            do {
                PlayListItem playListItem = new PlayListItem();
                playListItem.setId(res.getInt(res.getColumnIndex("id")));
                playListItem.setName(res.getString(res.getColumnIndex(PLAYLIST_NAME)));
                playListItem.setPlayListVideos(getVIdeoFromPlayList("" + res.getInt(res.getColumnIndex("id"))));
                playListName.add(playListItem);
            } while (res.moveToNext());
        }
        res.close();
        return playListName;
    }

    public void adddVideoToPlayList(String videoId, String playListId, byte[] image, String detail) {
        // The insert is skipped when the same video is already in that playlist, so through this
        // path each video and playlist pair is stored at most once.
        if (!checkIsExistInPlayList(videoId, playListId)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PLAYLIST_ID, playListId);
            contentValues.put(VIDEO_ID, videoId);
            contentValues.put(PLAYLIST_VIDEO_IMAGE, image);
            contentValues.put(PLAYLIST_VIDEO_DETAIL, detail);
            db.insert(PLAY_LIST_VIDEO, null, contentValues);
        }


    }

    private boolean checkIsExistInPlayList(String videoId, String playListId) {
        SQLiteDatabase sqldb = this.getReadableDatabase();
        String Query = "select * from " + PLAY_LIST_VIDEO + " where " + VIDEO_ID + " = ? AND " + PLAYLIST_ID + " = ?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{String.valueOf(videoId), String.valueOf(playListId)});
        // Only the row count matters; any count above zero means the pair already exists.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public void deletePlayListAndVideo(String playListId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the playlist row by its id and then every join row with the same playlist_id;
        // both use the one string, so "5" removes playlist 5 and all its videos.
        db.delete(PLAY_LIST_TABLE_NAME, "id = ? ", new String[]{playListId});
        db.delete(PLAY_LIST_VIDEO, "playlist_id = ? ", new String[]{playListId});
    }

    public void renamePlayList(String name, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PLAYLIST_NAME, name);
        String strFilter = "id = ?";
        // Renames the row whose id equals the given string; if no row has that id, nothing
        // changes.
        db.update(PLAY_LIST_TABLE_NAME, cv, strFilter, new String[]{String.valueOf(id)});
    }

    public void deletePlayListVideo(String videoId, String playListId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the pairing of this video with this playlist; the same video stays in any
        // other playlist.
        db.delete(PLAY_LIST_VIDEO, VIDEO_ID + " = ? AND " + PLAYLIST_ID + " = ?", new String[]{videoId, playListId});
    }

    public List<PlayListVideoItem> getVIdeoFromPlayList(String id) {
        List<PlayListVideoItem> videoList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAY_LIST_VIDEO + " where " + PLAYLIST_ID + " = ?", new String[]{String.valueOf(id)});
        if (res != null && res.moveToFirst()) {
            do {
                videoList.add(new PlayListVideoItem(res.getString(res.getColumnIndex(VIDEO_ID)),
                        res.getBlob(res.getColumnIndex(PLAYLIST_VIDEO_IMAGE)),
                        res.getString(res.getColumnIndex(PLAYLIST_VIDEO_DETAIL))));
            } while (res.moveToNext());
        }
        res.close();
        return videoList;
    }

    public ArrayList<String> getAllFavoriteId(String table) {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + table, null);
        // On an empty table moveToFirst leaves the cursor past the end, so isAfterLast is true at
        // once and an empty list is returned.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            array_list.add(res.getString(res.getColumnIndex(FAVORITE_ID)));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public boolean CheckIsDataAlreadyInDBorNot(String TableName, String fieldValue) {
        SQLiteDatabase sqldb = this.getReadableDatabase();
        String Query = "select * from " + TableName + " where " + FAVORITE_ID + " = ?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{String.valueOf(fieldValue)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean CheckIsHistoryDataAlreadyInDBorNot(String fieldValue) {
        SQLiteDatabase sqldb = this.getReadableDatabase();
        String Query = "select * from " + PLAY_HISTORY + " where " + HISTORY_ID + " = ?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{String.valueOf(fieldValue)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public Integer deleteFavoriteId(String table, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows were removed, so every duplicate row added by makeFavorite goes at
        // once, and 0 means the id was not stored.
        return db.delete(table, FAVORITE_ID + " = ? ", new String[]{id});
    }

    public Integer deleteHistory(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(PLAY_HISTORY, HISTORY_ID + " = ? ", new String[]{id});
    }

    public void deleteAllFromTable(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every row but keeps the table; because the ids use AUTOINCREMENT, new rows keep
        // counting up from the highest id used before.
        db.execSQL("delete from " + table);
    }

    public ArrayList<HistoryData> getAllHistoryData() {
        ArrayList<HistoryData> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAY_HISTORY, null);
        // walk backwards so the most recent entries come first
        res.moveToLast();
        // On an empty table the cursor stays before the first row, so the loop is skipped and the
        // list comes back empty.
        while (!res.isBeforeFirst()) {
            array_list.add(new HistoryData(res.getString(res.getColumnIndex(HISTORY_ID)), res.getString(res.getColumnIndex(HISTORY_CONTENT))));
            res.moveToPrevious();
        }
        res.close();
        return array_list;
    }

    public void createMyFavoritePlayList() {
        String myfavorite = "My Favorites";
        SQLiteDatabase sqldb = this.getReadableDatabase();
        // The name is a fixed literal written into the SQL, so no arguments are bound; the insert
        // only happens when no playlist already has that name, so repeated calls leave a single
        // such playlist.
        String Query = "select * from " + PLAY_LIST_TABLE_NAME + " where " + PLAYLIST_NAME + " = '" + myfavorite + "'";
        Cursor cursor = sqldb.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PLAYLIST_NAME, myfavorite);
            db.insert(PLAY_LIST_TABLE_NAME, null, contentValues);
        }
        cursor.close();
    }

    public void addToFavoritePlaylist(String playListID, String videoId, byte[] image, String detail) {

        SQLiteDatabase sqldb = this.getReadableDatabase();
        String Query = "select * from " + PLAY_LIST_VIDEO + " where " + PLAYLIST_ID + " = ? AND " + VIDEO_ID + " = ?";
        Cursor cursor = sqldb.rawQuery(Query, new String[]{String.valueOf(playListID), String.valueOf(videoId)});
        // Works as a toggle: a missing video and playlist pair is inserted, while an existing one
        // is removed through deletePlayListVideo, so two calls with the same arguments leave
        // nothing stored.
        if (cursor.getCount() <= 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(PLAYLIST_ID, playListID);
            contentValues.put(VIDEO_ID, videoId);
            contentValues.put(PLAYLIST_VIDEO_IMAGE, image);
            contentValues.put(PLAYLIST_VIDEO_DETAIL, detail);

            db.insert(PLAY_LIST_VIDEO, null, contentValues);

        } else {
            deletePlayListVideo(videoId, playListID);
        }
        cursor.close();
    }
}
