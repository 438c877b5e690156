package org.ixrotor.music.streamer.player.floatingtube.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;

public class Util {

    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * An ISO 8601 duration as the list shows it: "PT4M13S" gives "4:13", "PT1H2M3S" gives
     * "1:02:03", "PT45S" gives "0:45". A plain number is taken as seconds. Anything else gives "".
     */
    public static String parseDuration(String duration) {
        if (duration == null) return "";
        String d = duration.trim();
        if (d.matches("\\d+")) {
            return Localization.getDurationString(Long.parseLong(d));
        }
        Matcher m = ISO_DURATION.matcher(d);
        if (!m.matches()) return "";
        long seconds = part(m.group(1)) * 86400 + part(m.group(2)) * 3600
                + part(m.group(3)) * 60 + part(m.group(4));
        return Localization.getDurationString(seconds);
    }

    private static long part(String group) {
        return group == null ? 0 : Long.parseLong(group);
    }

    /**
     * Shortens counts with a power-of-1000 suffix and no decimals, e.g. 1,234,567 gives "1 M".
     * Values under 1000, negatives included, are returned unchanged.
     */
    public static String withSuffix(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.0f %c", count / Math.pow(1000, exp), "kMBTPE".charAt(exp - 1));
    }

    /**
     * PNG bytes of what the drawable shows. A null drawable gives an empty array.
     */
    public static byte[] getByteFromDrable(Drawable drawable) {
        if (drawable == null) return new byte[0];
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap == null) {
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static boolean isFavoriteExist(Context context, String table, String id) {
        return new DBHelper(context).CheckIsDataAlreadyInDBorNot(table, id);
    }

    /**
     * Toggles the favorite: removes the id when it is stored, stores it otherwise.
     */
    public static void addFavorite(Context context, String table, String id) {
        DBHelper dbHelper = new DBHelper(context);
        if (dbHelper.CheckIsDataAlreadyInDBorNot(table, id)) {
            dbHelper.deleteFavoriteId(table, id);
        } else {
            dbHelper.makeFavorite(table, id);
        }
    }

    /**
     * Records a play. Each video is kept once: its old row goes, and a new row makes it the latest.
     */
    public static void addHistory(Context context, String id, String content) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.deleteHistory(id);
        dbHelper.addToHistory(id, content);
    }

    public static void shareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String appName = activity.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "Find music and videos and play them in a floating popup with "
                + appName + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * True unless one of this app's processes runs with foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
