package org.ixrotor.music.streamer.player.floatingtube;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;

public class MyApplication extends Application {

    /**
     * The region of the Hot list; "" until set, and HotTrendingVideo then uses "US".
     */
    public static String countryCode = "";

    /**
     * The popup's queue, kept when the popup closes while the app is in background and restored
     * when it starts again.
     */
    public static ArrayList<Item> itemArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The popup player loads its thumbnails through ImageLoader.getInstance().
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // The popup's notification is posted on the channel named after the app.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }
}
