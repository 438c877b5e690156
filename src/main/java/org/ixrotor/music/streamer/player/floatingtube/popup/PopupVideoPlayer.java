/*
 * Runs a floating video player as a Service: a window added through WindowManager over other apps,
 * a queue of videos, and a foreground notification with control buttons. Each start intent names a
 * command in its TYPE extra. onStartCommand edits videoList, builds the window on the first start,
 * and may begin a stream lookup whose result FetcherHandler hands to playerImpl. videoList and
 * videoPos are shared by the queue tab, the notification buttons and video completion, which all
 * move to another video through VideoPlayerImpl.onPlayNext. The window has a small mode that can
 * be dragged and resized, and a full screen mode with tabs for the queue, saved playlists from
 * DBHelper and favorites fetched over HTTP.
 */
package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListVideoItem;
import org.ixrotor.music.streamer.player.floatingtube.MyApplication;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.adapter.FavoriteAdapter;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Trend;
import org.ixrotor.music.streamer.player.floatingtube.util.AnimationUtils;
import org.ixrotor.music.streamer.player.floatingtube.util.BackButtonAwareLinearLayout;
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.util.ExtractorHelper;
import org.ixrotor.music.streamer.player.floatingtube.util.ListHelper;
import org.ixrotor.music.streamer.player.floatingtube.util.Localization;
import org.ixrotor.music.streamer.player.floatingtube.utility.StoreUserData;
import org.ixrotor.music.streamer.player.floatingtube.utility.TabEntity;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeStreamExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * Implements BackButtonListener so the root layout can route the back key to onBackButtonPressed,
 * which shrinks the window when it is in full screen mode.
 */
public class PopupVideoPlayer extends Service implements BackButtonAwareLinearLayout.BackButtonListener {

    /**
     * Used in log lines, in the name passed to the VideoPlayer base class and as the tag of the
     * lock-screen overlay view.
     */
    private static final String TAG = ".PopupVideoPlayer";
    /**
     * Always true, so every DEBUG-guarded log line and stack trace in this class is printed.
     */
    private static final boolean DEBUG = true;

    /**
     * Preference keys: resizeView reads the width, x and y stored under these keys when the
     * remember-size-and-position preference is on, with defaults when a key is absent.
     */
    private static final String POPUP_SAVED_WIDTH = "popup_saved_width";
    private static final String POPUP_SAVED_X = "popup_saved_x";
    private static final String POPUP_SAVED_Y = "popup_saved_y";
    private static final String POPUP_SAVED_HEIGHT = "popup_saved_height";

    /**
     * Used both as the notification id and as the request code of every PendingIntent. The
     * PendingIntents still stay distinct, because each one wraps an Intent with a different
     * action.
     */
    private static final int NOTIFICATION_ID = 40028922;
    /**
     * Broadcast actions fired by the notification buttons. setupBroadcastReceiver registers them,
     * and onBroadcastReceived maps each one to a player call.
     */
    public static final String ACTION_CLOSE = "org.schabi.newpipe.player.PopupVideoPlayer.CLOSE";
    public static final String ACTION_PLAY_PAUSE = "org.schabi.newpipe.player.PopupVideoPlayer.PLAY_PAUSE";
    public static final String ACTION_OPEN_DETAIL = "org.schabi.newpipe.player.PopupVideoPlayer.OPEN_DETAIL";
    public static final String ACTION_REPEAT = "org.schabi.newpipe.player.PopupVideoPlayer.REPEAT";
    public static final String ACTION_FORWARD = "org.schabi.newpipe.player.PopupVideoPlayer.PLAY_FORWARD";
    public static final String ACTION_REVERSE = "org.schabi.newpipe.player.PopupVideoPlayer.PLAY_REVERSE";

    /*//////////////////////////////////////////////////////////////////////////
    // Popup player
    //////////////////////////////////////////////////////////////////////////*/

    private WindowManager windowManager;
    /**
     * Layout of the popup window. Drag and resize change it in place, while full screen, back and
     * resizeView replace it with a new object. Every change takes effect only after
     * windowManager.updateViewLayout is called with it.
     */
    private WindowManager.LayoutParams windowLayoutParams;

    /**
     * Display size in pixels, set by updateScreenSize. It is used to center the window, to clamp
     * its position and as the maximum size.
     */
    private float screenWidth, screenHeight;
    /**
     * Size of the video area. updatePopupSize stores the height without the control strip, but
     * onDown overwrites both values with the full window size, so drag clamping keeps the whole
     * window on screen.
     */
    private float popupWidth, popupHeight;

    /**
     * Bounds applied by updatePopupSize. The minimum width comes from a dimension resource, and
     * each height is the 16:9 height for its width. The maximums are the screen size.
     */
    private float minimumWidth, minimumHeight;
    private float maximumWidth, maximumHeight;
    /**
     * Set by a single tap in small mode and cleared by onBackButtonPressed. While it is set, drag
     * and resize gestures are ignored and the tab area may show.
     */
    private boolean isFullScreen = false;

    /**
     * Receives every touch event through MySimpleOnGestureListener.onTouch.
     */
    private GestureDetector gestureDetector;
    private NotificationManager notificationManager;
    /**
     * notBuilder and notRemoteView are created by createNotification, which playUrl calls. Until
     * then, updateNotification returns without doing anything.
     */
    private NotificationCompat.Builder notBuilder;
    private RemoteViews notRemoteView;

    /**
     * RemoteViews.setInt calls a method by its name. ImageView.setImageAlpha exists from API 16,
     * and older releases use setAlpha(int), so the name is chosen once from the running SDK level.
     */
    private final String setAlphaMethodName = Build.VERSION.SDK_INT >= 16 ? "setImageAlpha" : "setAlpha";

    /**
     * Created in onCreate. getPlayer() returning null is the sign that the window still has to be
     * built, and onStartCommand checks for it.
     */
    private VideoPlayerImpl playerImpl;
    /**
     * Index in videoList of the video that is playing or being fetched. onPlayNext keeps it inside
     * the list: it wraps to 0 past the end and stops at 0 going back.
     */
    public int videoPos = 0;
    /**
     * The play queue. favoriteAdapter is built on this same list object, so changes show after the
     * adapter is notified.
     */
    private ArrayList<Item> videoList = new ArrayList<>();
    private FavoriteAdapter favoriteAdapter;
    private PlaydListAdapter playdListAdapter;
    private FavoriteHistoryAdapter favoriteHistoryAdapter;
    private RecyclerView rv_popup_queue, rv_playlist, rv_favorite;
    private LinearLayout ll_play_list_videos;
    private TextView txt_play_list_name, txt_video_count;
    private RecyclerView rv_playlist_video;
    private ImageView iv_back_play_list;
    private PlayListVideoAdapter playListVideoAdapter;
    /**
     * Shared image loader. The options keep loaded thumbnails in memory, and onStartCommand clears
     * that memory cache on each start command.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();
    /**
     * Intent extra holding the Gson JSON of one Item, or of an Item array for ADD_TO_QUEUE_LIST.
     */
    public static final String VIDEODATA = "data";
    /**
     * Subscription of the stream lookup in progress. It is disposed before a new lookup starts and
     * in onDestroy, so an older result can't replace a newer one.
     */
    private Disposable currentWorker;
    /**
     * Command of the latest start intent. PLAY_NEXT becomes PLAY_NOW when the queue tab doesn't
     * exist yet.
     */
    private String PLAY_TYPE = "";
    /**
     * Extra key for the command. Its values are the constants below, and the switch in
     * onStartCommand compares the extra against them.
     */
    public static final String TYPE = "type";

    public static final String PLAY_NOW = "play_now";
    public static final String PLAY_NEXT = "play_next";
    public static final String ADD_TO_QUEUE_VIDEO = "add_to_queue";
    public static final String ADD_TO_QUEUE_LIST = "add_to_queue_list";
    public static final String MINIMIZE = "minimize";
    /**
     * Lock-screen overlay view. It is null whenever the overlay is not shown, which lets
     * showDialog and hideDialog check it.
     */
    private View mView;

    private CommonTabLayout mTabLayout_1;
    /**
     * The titles and both icon arrays must keep the same length and order. Index 0 is the queue, 1
     * the playlists and 2 the favorites, matching showTab.
     */
    private String[] mTitles = {"Queue", "Playlist", "Favorite"};
    private int[] mIconUnselectIds = {
            R.drawable.queu_gray, R.drawable.playlist_gray,
            R.drawable.favorite_gray};
    private int[] mIconSelectIds = {
            R.drawable.queu_white, R.drawable.playlist_white,
            R.drawable.favorite_white};
    /**
     * Rebuilt from the three arrays each time initPopup runs.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Container of the tab bar and lists. It is visible only in full screen mode.
     */
    private LinearLayout rvlay;
    /**
     * Checkable toggle that selects the stream index: checked means index 0, and unchecked means
     * the last index of the sorted list. FetcherHandler also reads it for each new video.
     */
    private CheckedTextView iv_fullscreen;
    private ImageView iv_back, iv_popup_transform;
    private ImageView playerOption;

    /*//////////////////////////////////////////////////////////////////////////
    // Service's LifeCycle
    //////////////////////////////////////////////////////////////////////////*/

    @Override
    public void onCreate() {
        // Only fetches system services and creates the player. The window itself is built on the
        // first onStartCommand, once playerImpl has no player.
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        playerImpl = new VideoPlayerImpl();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
        // The start intent must carry extras with a TYPE string, because a switch on a null String
        // throws NullPointerException.
        PLAY_TYPE = intent.getExtras().getString(TYPE);
        // This first pass only edits the queue and videoPos. Whether a video starts is decided
        // further down, after the window exists.
        switch (PLAY_TYPE) {
            case PLAY_NOW: {
                String playNowSingleVideo = intent.getExtras().getString(VIDEODATA);
                Item item = new Gson().fromJson(playNowSingleVideo, Item.class);
                // The video is appended. With no queue adapter yet (first start on an empty
                // queue), videoPos stays 0, which is this same item.
                videoList.add(item);
                //Play now
                if (favoriteAdapter != null) {
                    if (videoList.size() != 0) {
                        // Points at the item just appended. For example, a queue of 3 becomes 4
                        // and videoPos becomes 3.
                        videoPos = videoList.size() - 1;
                    }
                    favoriteAdapter.setCurrentPlayVideo(videoList.size() - 1);
                }
            }
            break;
            case PLAY_NEXT: {
                //Play Next
                String playnextVideo = intent.getExtras().getString(VIDEODATA);
                Item itemPlayNext = new Gson().fromJson(playnextVideo, Item.class);
                if (videoList.size() != 0) {
                    // Inserts right after the playing video. For example, with videoPos 2 in a
                    // queue of 5 the item goes to index 3 and later items shift up by one.
                    videoList.add((videoPos + 1), itemPlayNext);
                } else {
                    videoList.add(itemPlayNext);
                }
                if (favoriteAdapter != null) {
                    favoriteAdapter.notifyDataSetChanged();
                } else {
                    // With no queue tab the window is not built yet, so the command is handled as
                    // PLAY_NOW and the fetch below starts this video.
                    PLAY_TYPE = PLAY_NOW;
                }

            }
            break;
            case ADD_TO_QUEUE_VIDEO: {
                //Add to queue
                String singleVideo = intent.getExtras().getString(VIDEODATA);
                Item itemv = new Gson().fromJson(singleVideo, Item.class);
                videoList.add(itemv);
                if (favoriteAdapter != null) {
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
            break;
            case ADD_TO_QUEUE_LIST: {
                //Add to queue list
                String listVideo = intent.getExtras().getString(VIDEODATA);
                // Parses a JSON array of Items and appends them in order, without starting
                // playback.
                List<Item> list = Arrays.asList(new Gson().fromJson(listVideo, Item[].class));
                videoList.addAll(list);
                if (favoriteAdapter != null) {
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
            break;
            case MINIMIZE: {
                //Minimize video set small size
                Log.e("test","MINIMIZE");
                // Has an effect only in full screen mode, where it returns the window to its small
                // size.
                onBackButtonPressed();
            }
            break;
        }


        // The first start builds the window. The flag marks that nothing has been started since
        // then, so the final branch below may play the head of the queue.
        if (playerImpl.getPlayer() == null) {
            isViewInitFirstTime = true;
            initPopup();
        }

        // Any start command resumes a paused player.
        if (!playerImpl.isPlaying()) {
            playerImpl.getPlayer().setPlayWhenReady(true);
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
        // The Item is parsed again from the same extra. Its id forms the watch URL, and no lookup
        // runs when the id is null. The service id defaults to 0 when key_service_id is absent.
        if (PLAY_TYPE.equals(PLAY_NOW)) {
            isViewInitFirstTime = false;
            String singleVideo = intent.getExtras().getString(VIDEODATA);
            Item item = new Gson().fromJson(singleVideo, Item.class);
            final String youtubeLink = "https://www.youtube.com/watch?v=" + item.getId();
            if (item.getId() != null) {
                final int serviceId = intent.getIntExtra("key_service_id", 0);
                playerImpl.setStartedFromNewPipe(false);
                final FetcherHandler fetcherRunnable = new FetcherHandler(this, serviceId, youtubeLink);

                // The fetch runs on the io scheduler and its result is delivered on the main
                // thread, because FetcherHandler touches views. Only the last Disposable is kept:
                // a new fetch disposes the pending one, and onDestroy disposes it.
                if (currentWorker != null) currentWorker.dispose();
                currentWorker = ExtractorHelper.getStreamInfo(serviceId, youtubeLink, false)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<StreamInfo>() {
                            @Override
                            public void accept(@NonNull StreamInfo info) throws Exception {
                                fetcherRunnable.onReceive(info);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                fetcherRunnable.onError(throwable);
                            }
                        });
            }
        } else if (PLAY_TYPE.equals(ADD_TO_QUEUE_VIDEO)) {
            // A size of 1 after the append means the queue was empty, so this video starts.
            // Otherwise it waits in the queue. For example, adding to a queue of 4 gives 5 and
            // nothing is fetched.
            if (videoList.size() <= 1) {
                isViewInitFirstTime = false;
                String singleVideo = intent.getExtras().getString(VIDEODATA);
                Item item = new Gson().fromJson(singleVideo, Item.class);
                final String youtubeLink = "https://www.youtube.com/watch?v=" + item.getId();
                if (item.getId() != null) {
                    final int serviceId = intent.getIntExtra("key_service_id", 0);
                    playerImpl.setStartedFromNewPipe(false);

                    final FetcherHandler fetcherRunnable = new FetcherHandler(this, serviceId, youtubeLink);

                    if (currentWorker != null) currentWorker.dispose();
                    currentWorker = ExtractorHelper.getStreamInfo(serviceId, youtubeLink, false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<StreamInfo>() {
                                @Override
                                public void accept(@NonNull StreamInfo info) throws Exception {
                                    fetcherRunnable.onReceive(info);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    fetcherRunnable.onError(throwable);
                                }
                            });
                }
            }
        } else if (PLAY_TYPE.equals(PLAY_NEXT)) {
            // Only the queue changes, playback goes on
        } else {
            // For ADD_TO_QUEUE_LIST, MINIMIZE or any other type, the first item of the queue is
            // started once, and only when nothing was started since the window was created.
            // Clearing the flag (here and where the branches above start a video) keeps later
            // starts from restarting it.
            if (isViewInitFirstTime) {
                if (videoList != null && videoList.size() > 0) {
                    isViewInitFirstTime = false;
                    Item item = videoList.get(0);
                    final String youtubeLink = "https://www.youtube.com/watch?v=" + item.getId();
                    if (item.getId() != null) {
                        final int serviceId = intent.getIntExtra("key_service_id", 0);
                        playerImpl.setStartedFromNewPipe(false);
                        final FetcherHandler fetcherRunnable = new FetcherHandler(this, serviceId, youtubeLink);

                        if (currentWorker != null) currentWorker.dispose();
                        currentWorker = ExtractorHelper.getStreamInfo(serviceId, youtubeLink, false)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<StreamInfo>() {
                                    @Override
                                    public void accept(@NonNull StreamInfo info) throws Exception {
                                        fetcherRunnable.onReceive(info);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        fetcherRunnable.onError(throwable);
                                    }
                                });
                    }
                }
            }
        }
        // Queue items saved in MyApplication.itemArrayList when the window was closed in the
        // background are appended and cleared. They are appended after the start decision, so on
        // this call they are queued but not started, and isViewInitFirstTime stays set if nothing
        // started.
        if (MyApplication.itemArrayList.size() != 0) {
            videoList.addAll(MyApplication.itemArrayList);
            MyApplication.itemArrayList.clear();
        }
        // START_STICKY_COMPATIBILITY asks the system to recreate the service if it is killed.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Measures the display again. This also resets popupWidth to the default, which the next
        // call replaces.
        updateScreenSize();

        // Keeps the current window width within the new bounds and derives a 16:9 height from it.
        // For example, width 600 gives height 337 and a window height of 387.
        updatePopupSize(windowLayoutParams.width, -1);

        // Pulls the window back on screen if the new display size pushed it past an edge.
        checkPositionBounds();
    }

    @Override
    public void onDestroy() {
        // Foreground and player go first, then the window, the notification, the pending fetch
        // and the lock overlay.
        if (DEBUG) Log.d(TAG, "onDestroy() called");

        stopForeground(true);

        if (playerImpl != null) {
            playerImpl.destroy();

            // The root view is added to the window manager only in initPopup, so it is removed
            // only if it exists.
            if (playerImpl.getRootView() != null)
                windowManager.removeView(playerImpl.getRootView());
        }

        if (notificationManager != null) notificationManager.cancel(NOTIFICATION_ID);

        if (currentWorker != null) currentWorker.dispose();

        hideDialog();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows the list of saved playlists as a centered overlay dialog. Choosing a playlist stores
     * every item there with the given thumbnail bytes and its Gson JSON. Each exit path removes
     * the dialog view from the window manager.
     */
    private void openPlayListSelector(final ArrayList<Item> itemArrayList, final byte[] bytes) {
        final List<PlayListItem> playListItemList = new ArrayList<>();
        // Playlists are read once when the dialog opens, and the list positions below index into
        // this snapshot.
        playListItemList.addAll(new DBHelper(playerImpl.getRootView().getContext()).getAllPlayList());
        // Name array parallel to playListItemList, so the clicked row position selects the
        // matching PlayListItem.
        String[] playlist = new String[playListItemList.size()];
        for (int i = 0; i < playListItemList.size(); i++) {
            playlist[i] = playListItemList.get(i).getName();
        }
        // A separate small overlay window centered on screen, sized to its content and shown with
        // the dialog animation.
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.alpha = 1.0f;
        mParams.packageName = getPackageName();
        mParams.buttonBrightness = 1f;
        mParams.windowAnimations = android.R.style.Animation_Dialog;
        final View dialogView = View.inflate(getApplicationContext(), R.layout.playlist_dialog, null);
        final ListView lv_play_list = (ListView) dialogView.findViewById(R.id.lv_play_list);
        final Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
        final Button btn_create_playlist = (Button) dialogView.findViewById(R.id.btn_create_playlist);
        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(this, R.layout.item, playlist);
        lv_play_list.setAdapter(itemsAdapter);
        lv_play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int j = 0; j < itemArrayList.size(); j++) {


                    // The playlist with id 1 also marks each video as a favorite in the database,
                    // unless it is already there, before adding it to that playlist.
                    String playListId = "" + playListItemList.get(position).getId();
                    DBHelper dbHelper = new DBHelper(playerImpl.getRootView().getContext());
                    if (playListId.equals("1")) {
                        if (!dbHelper.CheckIsDataAlreadyInDBorNot("video", itemArrayList.get(j).getId())) {
                            dbHelper.makeFavorite("video", itemArrayList.get(j).getId());
                        }
                    }
                    new DBHelper(playerImpl.getRootView().getContext()).adddVideoToPlayList(itemArrayList.get(j).getId(), playListItemList.get(position).getId() + "", bytes, new Gson().toJson(itemArrayList.get(j)));
                }
                // Refreshes the queue rows. favoriteAdapter exists from the first showTab(0) in
                // initPopup.
                favoriteAdapter.notifyDataSetChanged();
                windowManager.removeView(dialogView);
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                windowManager.removeView(dialogView);
            }
        });
        btn_create_playlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The selector is removed first so that only the naming dialog shows. The same
                // items and bytes go to the new playlist.
                windowManager.removeView(dialogView);
                createPlayList(itemArrayList, bytes);
            }
        });
        windowManager.addView(dialogView, mParams);
    }

    /**
     * Asks for a playlist name in an overlay dialog. It then creates the playlist and adds each
     * item under the id that createPLayList returns.
     */
    private void createPlayList(final ArrayList<Item> itemArrayList, final byte[] bytes) {
        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.alpha = 1.0f;
        mParams.packageName = getPackageName();
        mParams.buttonBrightness = 1f;
        mParams.windowAnimations = android.R.style.Animation_Dialog;
        final View dialogView = View.inflate(getApplicationContext(), R.layout.create_playlist_dialog, null);
        final EditText edt_play_list = (EditText) dialogView.findViewById(R.id.edt_play_list);
        final Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
        final Button btn_create_playlist = (Button) dialogView.findViewById(R.id.btn_create_playlist);
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                windowManager.removeView(dialogView);
            }
        });
        btn_create_playlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A name that is empty after trimming is rejected and the dialog stays open. The
                // stored name is the text as typed.
                if (TextUtils.isEmpty(edt_play_list.getText().toString().trim())) {
                    edt_play_list.setError("Please enter playlist name");
                    edt_play_list.requestFocus();
                } else {
                    DBHelper dbHelper = new DBHelper(playerImpl.getRootView().getContext());
                    long newPlayListId = dbHelper.createPLayList(edt_play_list.getText().toString());
                    for (int j = 0; j < itemArrayList.size(); j++) {
                        dbHelper.adddVideoToPlayList(itemArrayList.get(j).getId(), newPlayListId + "", bytes, new Gson().toJson(itemArrayList.get(j)));
                    }
                    windowManager.removeView(dialogView);
                }
            }
        });
        windowManager.addView(dialogView, mParams);
    }

    @SuppressLint("RtlHardcoded")
    private void initPopup() {
        if (DEBUG) Log.d(TAG, "initPopup() called");

        final BackButtonAwareLinearLayout rootView = (BackButtonAwareLinearLayout) View.inflate(this, R.layout.player_popup, null);
        // Must run first, because the playerImpl views used below, such as iv_small_window_close,
        // are taken from this root view.
        playerImpl.setup(rootView);

        // Screen and default sizes must be known before the window is sized and centered below.
        updateScreenSize();

        rootView.setBackButtonListener(this);

        rvlay = (LinearLayout) rootView.findViewById(R.id.ll_tab);
        mTabLayout_1 = (CommonTabLayout) rootView.findViewById(R.id.tl_1);
        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        iv_popup_transform = (ImageView) rootView.findViewById(R.id.iv_popup_transform);
        playerOption = (ImageView) rootView.findViewById(R.id.playerOption);
        iv_fullscreen = (CheckedTextView) rootView.findViewById(R.id.iv_fullscreen);

        // In the background, the queue is copied to MyApplication.itemArrayList so that a later
        // start command can restore it. stopSelf then leads to onDestroy, which removes the
        // window.
        playerImpl.iv_small_window_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isAppIsInBackground(playerImpl.getRootView().getContext())) {
                    MyApplication.itemArrayList.addAll(videoList);
                }
                Log.d("isAppIsInBackground", "isAppIsInBackground");
                stopSelf();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreUserData storeUserData = new StoreUserData(playerImpl.getRootView().getContext());
                // When the stored Activity value is "close", MainActivity is started in a fresh
                // task. Either way, the window then leaves full screen mode.
                if (storeUserData.getString("Activity").equals("close")) {
                    startActivity(new Intent(playerImpl.getRootView().getContext(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                onBackButtonPressed();
                Log.e("test","BACK PRESSED");
            }
        });
        playerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(rootView.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.player_option, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Keeps only the playing item. For example, queue [A,B,C] with videoPos 1
                        // becomes [B] with videoPos 0. Any other menu entry saves the whole queue
                        // to a playlist, with a new three-byte array as the thumbnail bytes.
                        if (item.getItemId() == R.id.clear_queue) {
                            Item item1 = videoList.get(videoPos);
                            videoList.clear();
                            videoList.add(item1);
                            videoPos = 0;
                            favoriteAdapter.setCurrentPlayVideo(videoPos);
                        } else {
                            openPlayListSelector(videoList, new byte[3]);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        iv_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches save the current position so that the stream restarts there, then
                // switch between the first and last entries of the sorted stream list.
                if (iv_fullscreen.isChecked()) {
                    iv_fullscreen.setChecked(false);
                    iv_fullscreen.setTextColor(Color.parseColor("#222222"));
                    playerImpl.setVideoStartPos(playerImpl.getPlayer().getCurrentPosition());
                    playerImpl.setSelectedIndexStream(playerImpl.getVideoStreamsList().size() - 1);
                } else {
                    iv_fullscreen.setChecked(true);
                    iv_fullscreen.setTextColor(Color.parseColor("#ff0000"));
                    playerImpl.setVideoStartPos(playerImpl.getPlayer().getCurrentPosition());
                    playerImpl.setSelectedIndexStream(0);
                }
                // play runs from a posted Runnable on the main looper, after this click handler
                // returns.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playerImpl.play(true);
                    }
                });

            }
        });

        iv_popup_transform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPressed();
            }
        });
        rv_favorite = (RecyclerView) rootView.findViewById(R.id.rv_favorite);
        rv_favorite.setLayoutManager(new LinearLayoutManager(this));

        rv_playlist = (RecyclerView) rootView.findViewById(R.id.rv_playlist);
        rv_playlist.setLayoutManager(new LinearLayoutManager(this));

        rv_popup_queue = (RecyclerView) rootView.findViewById(R.id.rv_popup_queue);
        rv_popup_queue.setLayoutManager(new LinearLayoutManager(this));

        ll_play_list_videos = (LinearLayout) rootView.findViewById(R.id.ll_play_list_videos);
        iv_back_play_list = (ImageView) rootView.findViewById(R.id.iv_back_play_list);
        iv_back_play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_play_list_videos.setVisibility(View.GONE);
                rv_playlist.setVisibility(View.VISIBLE);
                playdListAdapter.updateList(new DBHelper(PopupVideoPlayer.this).getAllPlayList());
            }
        });
        txt_play_list_name = (TextView) rootView.findViewById(R.id.txt_play_list_name);
        txt_video_count = (TextView) rootView.findViewById(R.id.txt_video_count);
        rv_playlist_video = (RecyclerView) rootView.findViewById(R.id.rv_playlist_video);
        rv_playlist_video.setLayoutManager(new LinearLayoutManager(this));


        // Sizes are in pixels. Below API 26 the window type is TYPE_PHONE, and from API 26 overlay
        // windows must use TYPE_APPLICATION_OVERLAY.
        popupWidth = getResources().getDimension(R.dimen.popup_default_width);
        int layout_params_type;
        if (Build.VERSION.SDK_INT < 26) {
            layout_params_type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layout_params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The height is the 16:9 height plus a strip for the controls: 50 pixels from API 21 and
        // 30 pixels below it. For example, width 400 gives 225 + 50 = 275.
        if (Build.VERSION.SDK_INT >= 21) {
            windowLayoutParams = new WindowManager.LayoutParams(
                    (int) popupWidth, (int) getMinimumVideoHeight(popupWidth) + 50/*For Control view*/,
                    layout_params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowLayoutParams = new WindowManager.LayoutParams(
                    (int) popupWidth, (int) getMinimumVideoHeight(popupWidth) + 30/*For Control view*/,
                    layout_params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, which the
        // clamping and dragging code relies on.
        windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Centers the window using the video height from updateScreenSize, not the window height.
        // For example, on a 1080x1920 screen with width 400 and height 225, x is 340 and y is 847.
        int centerX = (int) (screenWidth / 2f - popupWidth / 2f);
        int centerY = (int) (screenHeight / 2f - popupHeight / 2f);
        windowLayoutParams.x = centerX;
        windowLayoutParams.y = centerY;

        checkPositionBounds();

        // One object handles both roles. Its onTouch passes each event to gestureDetector and also
        // handles resizing.
        MySimpleOnGestureListener listener = new MySimpleOnGestureListener();
        gestureDetector = new GestureDetector(PopupVideoPlayer.this, listener);
        rootView.setOnTouchListener(listener);

        // The loading panel covers at least the whole initial window.
        playerImpl.getLoadingPanel().setMinimumWidth(windowLayoutParams.width);
        playerImpl.getLoadingPanel().setMinimumHeight(windowLayoutParams.height);

        windowManager.addView(rootView, windowLayoutParams);
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout_1.setTabData(mTabEntities);

        mTabLayout_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Leaving the playlist tab closes any open playlist by simulating its back click,
                // so returning starts at the list. Before the tab was first shown there is none.
                if (position != 1 && playdListAdapter != null) {
                    iv_back_play_list.performClick();
                }
                showTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // The queue tab is built first. showTab ends by using favoriteAdapter, which is
        // created only for position 0.
        showTab(0);
    }

    /**
     * Shows one tab. Position 0 builds a new FavoriteAdapter over videoList, position 1 reloads
     * playlists from the database, and position 2 requests the favorite videos over HTTP, setting
     * that adapter when the response arrives. Other values change no visibility.
     */
    public void showTab(int pos) {
        if (pos == 0) {
            favoriteAdapter = new FavoriteAdapter(this, videoList);
            favoriteAdapter.setOnClickListner(new FavoriteAdapter.OnClick() {
                @Override
                public void onClick(int pos) {
                    // onPlayNext(true) adds one, so this plays the tapped row. For example, row 3
                    // sets videoPos to 2 and onPlayNext makes it 3.
                    videoPos = pos - 1;
                    playerImpl.onPlayNext(true);
                }

                @Override
                public void addToPlayList(int pos, Item item, byte[] bytes) {
                    Log.d("**********************", "addToPlayList" + pos + "item" + item.getSnippet().getTitle());

                    ArrayList<Item> itemArrayList = new ArrayList<>();
                    itemArrayList.add(item);
                    openPlayListSelector(itemArrayList, bytes);
                }

                @Override
                public void removeFromList(int position) {
                    // The last remaining item is never removed. Removing the playing item starts a
                    // neighbour through onPlayNext, and other removals only update the list and
                    // highlight.
                    if (videoList.size() > 1) {
                        if (position == videoPos) {
                            // Removing the first item while it plays: videoPos goes to -1 and
                            // onPlayNext(true) brings it to 0, the new first item.
                            if (videoPos == 0) {
                                videoList.remove(position);
                                favoriteAdapter.notifyDataSetChanged();
                                videoPos--;
                                playerImpl.onPlayNext(true);
                            } else if (videoPos == videoList.size() - 1) {
                                videoList.remove(position);
                                favoriteAdapter.notifyDataSetChanged();
                                playerImpl.onPlayNext(false);
                            } else {
                                // Removing a playing middle item: the decrement and
                                // onPlayNext(true) keep the index, which now holds the following
                                // video. For example, [A,B,C,D] playing C becomes [A,B,D] playing
                                // D.
                                videoList.remove(position);
                                favoriteAdapter.notifyDataSetChanged();
                                videoPos--;
                                playerImpl.onPlayNext(true);
                            }
                        } else {
                            // Only a removal before the playing video shifts its index
                            if (position < videoPos) {
                                videoPos--;
                            }
                            videoList.remove(position);
                            favoriteAdapter.setCurrentPlayVideo(videoPos);
                        }
                    }
                }
            });
            rv_popup_queue.setAdapter(favoriteAdapter);
            rv_popup_queue.setVisibility(View.VISIBLE);
            rv_playlist.setVisibility(View.GONE);
            rv_favorite.setVisibility(View.GONE);
        }

        if (pos == 1) {
            // A new adapter with a fresh database read each time the tab is shown.
            playdListAdapter = new PlaydListAdapter(new DBHelper(PopupVideoPlayer.this).getAllPlayList(), PopupVideoPlayer.this);
            rv_playlist.setAdapter(playdListAdapter);
            rv_popup_queue.setVisibility(View.GONE);
            rv_playlist.setVisibility(View.VISIBLE);
            rv_favorite.setVisibility(View.GONE);
        }
        if (pos == 2) {
            // Favorite ids are read from the database and their details are fetched. The list
            // shows its previous contents until the response arrives.
            getVideoList(new DBHelper(PopupVideoPlayer.this).getAllFavoriteId("video"), PopupVideoPlayer.this);
            rv_popup_queue.setVisibility(View.GONE);
            rv_playlist.setVisibility(View.GONE);
            rv_favorite.setVisibility(View.VISIBLE);
        }
        favoriteAdapter.setCurrentPlayVideo(videoPos);
    }

    /**
     * One row per saved playlist, with its name, video count and up to four thumbnails. Row 0 gets
     * a shorter menu, and tapping a row opens that playlist's videos in the panel of the playlist
     * tab.
     */
    public class PlaydListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PlayListItem> items = new ArrayList<>();
        Context pcontext;

        public PlaydListAdapter(List<PlayListItem> items_my, Context context) {
            this.items = items_my;
            pcontext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_adapter_row2, parent, false);
            return new PlayListAdapterViewHolder(mView);
        }

        /**
         * Empties the previous list and then uses items_my as the new backing list.
         */
        public void updateList(List<PlayListItem> items_my) {
            items.clear();
            items = items_my;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            PlayListAdapterViewHolder playListAdapterViewHolder = (PlayListAdapterViewHolder) holder;
            // " Videos" for more than one video, and " Video" for zero or one.
            if (items.get(position).getPlayListVideos().size() > 1) {
                playListAdapterViewHolder.txt_play_list_video_lbl.setText(" Videos");
            } else {
                playListAdapterViewHolder.txt_play_list_video_lbl.setText(" Video");
            }

            // Fills four thumbnail slots. Slot i shows the medium thumbnail of video i when the
            // playlist has more than i videos, and a fixed drawable otherwise. For example, a
            // two-video playlist gets two thumbnails and two fixed images, which also resets
            // recycled rows.
            for (int i = 0; i < 4; i++) {
                if (items.get(position).getPlayListVideos().size() > i) {
                    Item item1 = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);
                    if (i == 0) {
                        Picasso.with(pcontext).load(item1.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView1);
                    }
                    if (i == 1) {
                        Picasso.with(pcontext).load(item1.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView2);
                    }
                    if (i == 2) {
                        Picasso.with(pcontext).load(item1.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView3);
                    }
                    if (i == 3) {
                        Picasso.with(pcontext).load(item1.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView4);
                    }
                } else {
                    if (i == 0) {
                        playListAdapterViewHolder.imageView1.setImageDrawable(ContextCompat.getDrawable(pcontext, R.drawable.vevo));
                    }
                    if (i == 1) {
                        playListAdapterViewHolder.imageView2.setImageDrawable(ContextCompat.getDrawable(pcontext, R.drawable.vevo));
                    }
                    if (i == 2) {
                        playListAdapterViewHolder.imageView3.setImageDrawable(ContextCompat.getDrawable(pcontext, R.drawable.vevo));
                    }
                    if (i == 3) {
                        playListAdapterViewHolder.imageView4.setImageDrawable(ContextCompat.getDrawable(pcontext, R.drawable.vevo));
                    }
                }
            }
            playListAdapterViewHolder.txt_play_list_name.setText(items.get(position).getName());
            playListAdapterViewHolder.txt_playlist_video_count.setText("" + items.get(position).getPlayListVideos().size());
            playListAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first row gets default_playlist_menu, where any entry loads all of that
                    // playlist's videos through MainActivity.loadVideos. Other rows get add to
                    // queue, rename and delete.
                    if (position == 0) {
                        PopupMenu popup = new PopupMenu(pcontext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.default_playlist_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                List<Item> itemList = new ArrayList<Item>();
                                for (int i = 0; i < items.get(position).getPlayListVideos().size(); i++) {
                                    Item item1 = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);
                                    itemList.add(item1);
                                }
                                MainActivity.loadVideos(itemList, pcontext);
                                return true;
                            }
                        });
                        popup.show();
                    } else {
                        PopupMenu popup = new PopupMenu(pcontext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.playlist_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.play_list_add_to_queue: {
                                        List<Item> itemList = new ArrayList<Item>();
                                        for (int i = 0; i < items.get(position).getPlayListVideos().size(); i++) {
                                            Item item1 = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);
                                            itemList.add(item1);
                                        }
                                        MainActivity.loadVideos(itemList, pcontext);
                                    }
                                    break;
                                    // Edit
                                    case R.id.play_list_rename: {
                                        // The rename dialog is an overlay window like the other
                                        // dialogs. It is filled with the current name, with the
                                        // cursor at its end.
                                        final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                                        mParams.gravity = Gravity.CENTER;
                                        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                        mParams.alpha = 1.0f;
                                        mParams.packageName = pcontext.getPackageName();
                                        mParams.buttonBrightness = 1f;
                                        mParams.windowAnimations = android.R.style.Animation_Dialog;
                                        final View dialogView = View.inflate(pcontext, R.layout.rename_playlist_dialog, null);
                                        final EditText edt_play_list = (EditText) dialogView.findViewById(R.id.edt_play_list);
                                        edt_play_list.setText(items.get(position).getName());
                                        edt_play_list.setSelection(edt_play_list.getText().toString().length());
                                        final Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
                                        final Button btn_create_playlist = (Button) dialogView.findViewById(R.id.btn_rename_playlist);
                                        btn_cancle.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                windowManager.removeView(dialogView);
                                            }
                                        });
                                        btn_create_playlist.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                if (TextUtils.isEmpty(edt_play_list.getText().toString().trim())) {
                                                    edt_play_list.setError("Please enter playlist name");
                                                    edt_play_list.requestFocus();
                                                } else {
                                                    DBHelper dbHelper = new DBHelper(playerImpl.getRootView().getContext());
                                                    // After renaming, the list is read again from the
                                                    // database so the row shows the new name.
                                                    dbHelper.renamePlayList(edt_play_list.getText().toString(), items.get(position).getId() + "");
                                                    updateList(new DBHelper(PopupVideoPlayer.this).getAllPlayList());
                                                    windowManager.removeView(dialogView);
                                                }
                                            }
                                        });
                                        windowManager.addView(dialogView, mParams);
                                    }
                                    break;
                                    // Delete
                                    case R.id.play_list_delete: {
                                        // Deletes the playlist and its videos from the database,
                                        // then drops the row at the bound position.
                                        DBHelper dbHelper = new DBHelper(pcontext);
                                        dbHelper.deletePlayListAndVideo(items.get(position).getId() + "");
                                        items.remove(position);
                                        notifyDataSetChanged();
                                    }
                                    break;
                                }
                                return true;
                            }
                        });
                        popup.show();
                    }
                }
            });
            playListAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this playlist's video list in the same tab.
                    openPlayListVideoView(items.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class PlayListAdapterViewHolder extends RecyclerView.ViewHolder {
            TextView txt_play_list_name, txt_play_list_video_lbl;
            TextView txt_playlist_video_count;
            ImageView imageView1, imageView2, imageView3, imageView4;
            LinearLayout ll_view;
            ImageView iv_option_menu;

            public PlayListAdapterViewHolder(View itemView) {
                super(itemView);
                txt_play_list_name = (TextView) itemView.findViewById(R.id.txt_play_list_name);
                txt_play_list_video_lbl = (TextView) itemView.findViewById(R.id.txt_play_list_video_lbl);
                txt_playlist_video_count = (TextView) itemView.findViewById(R.id.txt_playlist_video_count);
                imageView1 = (ImageView) itemView.findViewById(R.id.iv_play_list_1);
                imageView2 = (ImageView) itemView.findViewById(R.id.iv_play_list_2);
                imageView3 = (ImageView) itemView.findViewById(R.id.iv_play_list_3);
                imageView4 = (ImageView) itemView.findViewById(R.id.iv_play_list_4);
                ll_view = (LinearLayout) itemView.findViewById(R.id.ll_view);
                iv_option_menu = (ImageView) itemView.findViewById(R.id.iv_option_menu);
            }
        }
    }

    /**
     * Show play_list Videos
     *
     * @param playListItem play_list name , name of other more detail
     */
    private void openPlayListVideoView(PlayListItem playListItem) {
        // Swaps the playlist list for the video panel. iv_back_play_list swaps them back.
        ll_play_list_videos.setVisibility(View.VISIBLE);
        rv_playlist.setVisibility(View.GONE);
        txt_play_list_name.setText(playListItem.getName());
        //Show Number of video
        if (playListItem.getPlayListVideos().size() == 1) {
            txt_video_count.setText(playerImpl.getRootView().getContext().getResources().getString(R.string.dot) + " " + playListItem.getPlayListVideos().size() + " Video");
        } else {
            txt_video_count.setText(playerImpl.getRootView().getContext().getResources().getString(R.string.dot) + " " + playListItem.getPlayListVideos().size() + " Videos");
        }
        // The id is passed as a string, which the video rows compare with "1" and use for deletes.
        playListVideoAdapter = new PlayListVideoAdapter(playListItem.getPlayListVideos(), String.valueOf(playListItem.getId()));
        rv_playlist_video.setAdapter(playListVideoAdapter);
    }

    /**
     * Handles the favorite row menu. The play type strings equal PLAY_NOW, PLAY_NEXT and
     * ADD_TO_QUEUE_VIDEO, and each is passed to MainActivity.loadVideo with the item's JSON and
     * medium thumbnail URL.
     */
    private void optionClickAction(Item data, MenuItem item, int position, ImageView image_video, Context context) {
        switch (item.getItemId()) {
            case R.id.my_mysic_favorite_play_now:/* Play Now*/
                MainActivity.loadVideo("play_now", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), context);
                break;
            case R.id.my_mysic_favorite_play_next:/* Play Next*/
                MainActivity.loadVideo("play_next", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), context);
                break;
            case R.id.my_mysic_favorite_add_to_queue:/* Add To Queue*/
                MainActivity.loadVideo("add_to_queue", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), context);
                break;
            case R.id.my_mysic_favorite_add_to_playlist:/* Add To PlayList*/
                ArrayList<Item> items = new ArrayList<Item>();
                items.add(data);
                // The thumbnail bytes come from the row's current drawable.
                openPlayListSelector(items, Util.getByteFromDrable(image_video.getDrawable()));
                break;
            default:
                break;
        }
    }

    /**
     * Joins the ids with commas, for example ["a","b","c"] gives "a,b,c", then requests their
     * details and fills the favorite list. An empty id list gives an empty id parameter.
     */
    private void getVideoList(ArrayList<String> videoIds, final Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < videoIds.size(); i++) {
            if (i == 0) {
                sb.append(videoIds.get(i));
            } else {
                sb.append(",");
                sb.append(videoIds.get(i));
            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // Spaces in the final URL are replaced with %20.
        String strurl = (Constants.URL_GETVIDEO_LISt + "key=YOUR_API_KEY&part=contentDetails,snippet,statistics&id=" + sb).replace(" ", "%20");
        Log.e("aaa ** ", "Ids : " + sb);
        // Timeout of 60000 ms, that is 60 seconds.
        client.setTimeout(60000);
        client.get(context, strurl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A parse error is printed and otherwise ignored, leaving the list as it was.
                try {
                    String responseString = new String(responseBody);
                    Trend favoriteJsonData = new Gson().fromJson(responseString, Trend.class);
                    // The adapter is created once and then reused. setData copies the new items
                    // into its own list.
                    if (favoriteHistoryAdapter != null) {
                        rv_favorite.setAdapter(favoriteHistoryAdapter);
                        favoriteHistoryAdapter.setData(favoriteJsonData.getItems());
                    } else {
                        favoriteHistoryAdapter = new FavoriteHistoryAdapter(favoriteJsonData.getItems(), context);
                        rv_favorite.setAdapter(favoriteHistoryAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing, so the favorite list keeps its previous contents.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Rows for the videos of one playlist. Each row's Item is parsed from its stored JSON on every
     * bind. Playlist id "1" is treated as the favorites list: a star tap there removes the video.
     */
    private class PlayListVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<PlayListVideoItem> items = new ArrayList<>();
        String playListId;

        public PlayListVideoAdapter(List<PlayListVideoItem> items_my, String playListId) {
            this.items = items_my;
            this.playListId = playListId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
            return new PlayListAdapterViewHolder(view);
        }

        /**
         * Returns the new size so that callers can update the video count label.
         */
        public int removeData(int position) {
            items.remove(position);
            notifyDataSetChanged();
            return items.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PlayListAdapterViewHolder playListAdapterViewHolder = (PlayListAdapterViewHolder) holder;
            final Item streamPreviewInfo = new Gson().fromJson(items.get(position).getDetail(), Item.class);
            playListAdapterViewHolder.txt_video_name.setText(streamPreviewInfo.getSnippet().getTitle());
            playListAdapterViewHolder.txt_channel_name.setText(streamPreviewInfo.getSnippet().getChannelTitle());
            // The view count is stored as a string and parsed as a long before Util.withSuffix
            // formats it.
            playListAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(streamPreviewInfo.getStatistics().getViewCount())));
            /** Render youtube video duration*/
            if (streamPreviewInfo.getContentDetails().getDuration().contains("P") || streamPreviewInfo.getContentDetails().getDuration().contains("T") || streamPreviewInfo.getContentDetails().getDuration().contains("H") || streamPreviewInfo.getContentDetails().getDuration().contains("M") || streamPreviewInfo.getContentDetails().getDuration().contains("S")) {
                playListAdapterViewHolder.txt_duration.setText(Util.parseDuration(streamPreviewInfo.getContentDetails().getDuration()));
            } else {
                playListAdapterViewHolder.txt_duration.setText(Localization.getDurationString(Long.parseLong(streamPreviewInfo.getContentDetails().getDuration())));
            }
            Picasso.with(playerImpl.getRootView().getContext())
                    .load(streamPreviewInfo.getSnippet().getThumbnails().getMedium().getUrl())
                    .fit()
                    .into(playListAdapterViewHolder.image_video);
            // Red star for a favorite video, white otherwise. The icon is set on every bind
            // because holders are recycled.
            if (Util.isFavoriteExist(playerImpl.getRootView().getContext(), "video", streamPreviewInfo.getId())) {
                playListAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(playerImpl.getRootView().getContext(), R.drawable.red_star));
            } else {
                playListAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(playerImpl.getRootView().getContext(), R.drawable.white_star));
            }
            playListAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the default-size thumbnail URL, while the menu actions use the medium
                    // one.
                    MainActivity.loadVideo("play_now", streamPreviewInfo.getId(), new Gson().toJson(streamPreviewInfo), streamPreviewInfo.getSnippet().getThumbnails().getDefault().getUrl(), playerImpl.getRootView().getContext());
                }
            });
            playListAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(playerImpl.getRootView().getContext(), v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.my_music_history_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Uses the playlist-aware optionClickAction, which can also delete the
                            // video from this playlist.
                            optionClickAction(playListId, streamPreviewInfo, item, position, playListAdapterViewHolder.image_video);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            playListAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //remove from favorite playlist
                    if (playListId.equals("1")) {

                        DBHelper dbHelper = new DBHelper(playerImpl.getRootView().getContext());
                        dbHelper.deletePlayListVideo(streamPreviewInfo.getId(), playListId);
                        dbHelper.deleteFavoriteId("video", streamPreviewInfo.getId());
                        notifyItemRemoved(position);
                        removeData(position);
                        txt_video_count.setText(playerImpl.getRootView().getContext().getResources().getString(R.string.dot) + " " + items.size() + " Videos");
                    } else {
                        // The icon is chosen from the favorite state before the call.
                        // Util.addFavorite and the favorites playlist insert then run in both
                        // cases.
                        if (!Util.isFavoriteExist(playerImpl.getRootView().getContext(), "video", streamPreviewInfo.getId())) {
                            playListAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(playerImpl.getRootView().getContext(), R.drawable.red_star));
                        } else {
                            playListAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(playerImpl.getRootView().getContext(), R.drawable.white_star));
                        }
                        Util.addFavorite(playerImpl.getRootView().getContext(), "video", streamPreviewInfo.getId());
                        new DBHelper(playerImpl.getRootView().getContext()).addToFavoritePlaylist("1", streamPreviewInfo.getId(), Util.getByteFromDrable(playListAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(streamPreviewInfo));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class PlayListAdapterViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_option_menu;
            ImageView image_video;
            TextView txt_video_name;
            TextView txt_video_view_count;
            TextView txt_duration;
            TextView txt_channel_name;
            ImageView iv_fav;

            public PlayListAdapterViewHolder(View itemView) {
                super(itemView);
                iv_option_menu = (ImageView) itemView.findViewById(R.id.iv_option_menu);
                image_video = (ImageView) itemView.findViewById(R.id.image_video);
                txt_video_name = (TextView) itemView.findViewById(R.id.txt_video_name);
                txt_video_view_count = (TextView) itemView.findViewById(R.id.txt_video_view_count);
                txt_duration = (TextView) itemView.findViewById(R.id.txt_duration);
                txt_channel_name = (TextView) itemView.findViewById(R.id.txt_channel_name);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            }
        }
    }

    /**
     * Rows for the favorite videos returned by the HTTP request. Tapping a row plays it, and its
     * menu uses the favorite variant of optionClickAction.
     */
    private class FavoriteHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Item> items = new ArrayList<>();
        Context context;

        public FavoriteHistoryAdapter(List<Item> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mymusic_favorite_adapter_list_row, parent, false);
            return new FavoriteAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final FavoriteAdapterViewHolder favoriteAdapterViewHolder = (FavoriteAdapterViewHolder) holder;
            favoriteAdapterViewHolder.txt_video_name.setText(items.get(position).getSnippet().getTitle());
            // The view count string is parsed as a long before formatting.
            favoriteAdapterViewHolder.txt_video_view_count.setText(Util.withSuffix(Long.parseLong(items.get(position).getStatistics().getViewCount())));
            favoriteAdapterViewHolder.txt_channel_name.setText(items.get(position).getSnippet().getChannelTitle());
            favoriteAdapterViewHolder.txt_duration.setText(Util.parseDuration(items.get(position).getContentDetails().getDuration()));
            Picasso.with(context)
                    .load(items.get(position).getSnippet().getThumbnails().getMedium().getUrl())
                    .fit()
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.dummy_thumbnail))
                    .error(ContextCompat.getDrawable(context, R.drawable.dummy_thumbnail))
                    .into(favoriteAdapterViewHolder.image_video);
            favoriteAdapterViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.loadVideo("play_now", items.get(position).getId(), new Gson().toJson(items.get(position)), items.get(position).getSnippet().getThumbnails().getMedium().getUrl(), context);
                }
            });
            favoriteAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.my_music_favorite_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            optionClickAction(items.get(position), item, position, favoriteAdapterViewHolder.image_video, context);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
            favoriteAdapterViewHolder.iv_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video that is not yet a favorite is added, starred and stored in playlist
                    // "1". An existing favorite goes through the same calls and its row is removed
                    // from this list.
                    if (!Util.isFavoriteExist(context, "video", items.get(position).getId())) {
                        Util.addFavorite(context, "video", items.get(position).getId());
                        favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_star));
                        new DBHelper(context).addToFavoritePlaylist("1", items.get(position).getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(items.get(position)));
                    } else {
                        Util.addFavorite(context, "video", items.get(position).getId());
                        new DBHelper(context).addToFavoritePlaylist("1", items.get(position).getId(), Util.getByteFromDrable(favoriteAdapterViewHolder.image_video.getDrawable()), new Gson().toJson(items.get(position)));
                        items.remove(position);
                        favoriteHistoryAdapter.notifyDataSetChanged();
                    }
                }
            });
            if (Util.isFavoriteExist(context, "video", items.get(position).getId())) {
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_star));
            } else {
                favoriteAdapterViewHolder.iv_fav.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.white_star));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Clears before copying, so the adapter keeps its own list object.
         */
        public void setData(List<Item> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        private class FavoriteAdapterViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_option_menu;
            ImageView image_video;
            TextView txt_video_name;
            TextView txt_video_view_count;
            TextView txt_channel_name;
            TextView txt_duration;
            ImageView iv_fav;

            public FavoriteAdapterViewHolder(View itemView) {
                super(itemView);
                iv_option_menu = (ImageView) itemView.findViewById(R.id.iv_option_menu);
                image_video = (ImageView) itemView.findViewById(R.id.image_video);
                txt_video_name = (TextView) itemView.findViewById(R.id.txt_video_name);
                txt_video_view_count = (TextView) itemView.findViewById(R.id.txt_video_view_count);
                txt_channel_name = (TextView) itemView.findViewById(R.id.txt_channel_name);
                txt_duration = (TextView) itemView.findViewById(R.id.txt_duration);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            }
        }
    }

    /**
     * Applies the result of one stream lookup to playerImpl and starts playback, or reports the
     * failure and stops the service. A new instance is made for each lookup.
     */
    private class FetcherHandler {
        private final Context context;
        private final String url;
        private final int serviceId;

        FetcherHandler(Context context, int serviceId, String url) {

            this.context = context;
            this.url = url;
            this.serviceId = serviceId;
        }

        public void onReceive(StreamInfo info) {
            playerImpl.setVideoTitle(info.name);
            playerImpl.setVideoUrl(info.url);
            playerImpl.setVideoThumbnailUrl(info.thumbnail_url);
            playerImpl.setUploaderName(info.uploader_name);

            // The video streams are sorted by ListHelper, and only the highest-quality audio
            // stream is kept.
            playerImpl.setVideoStreamsList(new ArrayList<>(ListHelper.getSortedStreamVideosList(context, info.video_streams, info.video_only_streams, false)));
            playerImpl.setAudioStream(ListHelper.getHighestQualityAudio(info.audio_streams));

            int defaultResolution = ListHelper.getPopupDefaultResolutionIndex(context, playerImpl.getVideoStreamsList());
            // A checked quality toggle forces index 0 for each new video. Otherwise the popup
            // default index chosen by ListHelper is used.
            if (iv_fullscreen.isChecked()) {
                playerImpl.setSelectedIndexStream(0);
            } else {
                playerImpl.setSelectedIndexStream(defaultResolution);
            }

            // The start position is multiplied by 1000, so 90 becomes 90000. Any value of zero or
            // less is passed as -1.
            if (info.start_position > 0) {
                // Start position changed
                playerImpl.setVideoStartPos(info.start_position * 1000);
            } else {
                playerImpl.setVideoStartPos(-1);
            }

            // This already runs on the main thread. Posting defers play until onReceive has also
            // started the thumbnail request.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playerImpl.play(true);
                }
            });

            // The thumbnail is loaded for both the player and the notification cover.
            imageLoader.resume();
            imageLoader.loadImage(info.thumbnail_url, displayImageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                    // Avoid setting the thumbnail if playerImpl is destroyed
                    if (playerImpl == null || playerImpl.getPlayer() == null) return;

                    if (DEBUG) Log.d(TAG, "FetcherHandler.imageLoader.onLoadingComplete() called with: imageUri = [" + imageUri + "]");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playerImpl.setVideoThumbnail(loadedImage);
                            if (loadedImage != null)
                                notRemoteView.setImageViewBitmap(R.id.notificationCover, loadedImage);
                            // -1 keeps the current play or pause icon and only republishes the
                            // notification.
                            updateNotification(-1);
                        }
                    });
                }
            });
        }

        /**
         * Shows a toast chosen by the exception type and stops the service. Types not listed here
         * show no toast. stopSelf is called right away, before the posted toast runs.
         */
        protected void onError(final Throwable exception) {
            if (DEBUG) Log.d(TAG, "onError() called with: exception = [" + exception + "]");
            exception.printStackTrace();

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exception instanceof ReCaptchaException) {
                        onReCaptchaException();
                    } else if (exception instanceof IOException) {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    } else if (exception instanceof YoutubeStreamExtractor.GemaException) {
                        Toast.makeText(context, R.string.blocked_by_gema, Toast.LENGTH_LONG).show();
                    } else if (exception instanceof YoutubeStreamExtractor.LiveStreamException) {
                        Toast.makeText(context, R.string.live_streams_not_supported, Toast.LENGTH_LONG).show();
                    } else if (exception instanceof ContentNotAvailableException) {
                        Toast.makeText(context, R.string.content_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            });

            stopSelf();
        }

        /**
         * Shows the reCAPTCHA toast and stops the service.
         */
        public void onReCaptchaException() {
            Toast.makeText(context, R.string.recaptcha_request_toast, Toast.LENGTH_LONG).show();
            stopSelf();
        }

        /**
         * Java runs field initializers before the constructor body, so this main-looper handler
         * exists before any method can use it.
         */
        private final Handler mainHandler = new Handler(PopupVideoPlayer.this.getMainLooper());
    }

    /**
     * Hides the tabs and sets the window to the saved or default width with a 16:9 height and no
     * control strip. When the remember preference is on, which is its default, the saved x and y
     * are used, falling back to the centered position.
     */
    void resizeView() {
        rvlay.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean popupRememberSizeAndPos = sharedPreferences.getBoolean(getString(R.string.popup_remember_size_pos_key), true);

        float defaultSize = getResources().getDimension(R.dimen.popup_default_width);
        popupWidth = popupRememberSizeAndPos ? sharedPreferences.getFloat(POPUP_SAVED_WIDTH, defaultSize) : defaultSize;

        int layout_params_type;
        if (Build.VERSION.SDK_INT < 26) {
            layout_params_type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layout_params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        windowLayoutParams = new WindowManager.LayoutParams(
                (int) popupWidth, (int) getMinimumVideoHeight(popupWidth) ,
                layout_params_type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        int centerX = (int) (screenWidth / 2f - popupWidth / 2f);
        // popupHeight is not recomputed here, so this center uses its current value.
        int centerY = (int) (screenHeight / 2f - popupHeight / 2f);
        windowLayoutParams.x = popupRememberSizeAndPos ? sharedPreferences.getInt(POPUP_SAVED_X, centerX) : centerX;
        windowLayoutParams.y = popupRememberSizeAndPos ? sharedPreferences.getInt(POPUP_SAVED_Y, centerY) : centerY;
        windowManager.updateViewLayout(playerImpl.getRootView(), windowLayoutParams);
    }

    /**
     * Builds the expanded notification layout: cover image, title and uploader, and a broadcast
     * PendingIntent for each of its six buttons. The cover is the player's thumbnail, or a fixed
     * drawable when there is none yet.
     */
    private NotificationCompat.Builder createNotification() {
        notRemoteView = new RemoteViews("org.ixrotor.music.streamer.player.floatingtube", R.layout.player_notification_expanded);

        if (playerImpl.getVideoThumbnail() == null)
            notRemoteView.setImageViewResource(R.id.notificationCover, R.drawable.dummy_thumbnail);
        else
            notRemoteView.setImageViewBitmap(R.id.notificationCover, playerImpl.getVideoThumbnail());

        notRemoteView.setTextViewText(R.id.notificationSongName, playerImpl.getVideoTitle());
        notRemoteView.setTextViewText(R.id.notificationArtist, playerImpl.getUploaderName());

        notRemoteView.setOnClickPendingIntent(R.id.notificationPlayPause, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_PLAY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT));
        notRemoteView.setOnClickPendingIntent(R.id.notificationFForward, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_FORWARD), PendingIntent.FLAG_UPDATE_CURRENT));
        notRemoteView.setOnClickPendingIntent(R.id.notificationFRewind, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_REVERSE), PendingIntent.FLAG_UPDATE_CURRENT));

        notRemoteView.setOnClickPendingIntent(R.id.notificationStop, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT));
        notRemoteView.setOnClickPendingIntent(R.id.notificationContent, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_OPEN_DETAIL), PendingIntent.FLAG_UPDATE_CURRENT));
        notRemoteView.setOnClickPendingIntent(R.id.notificationRepeat, PendingIntent.getBroadcast(this, NOTIFICATION_ID, new Intent(ACTION_REPEAT), PendingIntent.FLAG_UPDATE_CURRENT));

        // Alpha 255 draws the repeat icon fully opaque and 77 draws it dimmed. Other modes leave
        // it as the layout sets it.
        switch (playerImpl.getCurrentRepeatMode()) {
            case REPEAT_DISABLED:
                notRemoteView.setInt(R.id.notificationRepeat, setAlphaMethodName, 77);
                break;
            case REPEAT_ONE:
                notRemoteView.setInt(R.id.notificationRepeat, setAlphaMethodName, 255);
                break;
            default:
                break;
        }

        // The app name string is the channel id. From API 26, a channel with that id must exist
        // for the notification to show.
        return new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_play_arrow_white)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomBigContentView(notRemoteView);
    }

    /**
     * Updates the notification, and the play/pause button in it.
     * Used for changes on thumbnail
     *
     * @param drawableId if != -1, sets the drawable with that id on the play/pause button
     */
    private void updateNotification(int drawableId) {
        if (DEBUG) Log.d(TAG, "updateNotification() called with: drawableId = [" + drawableId + "]");
        // Does nothing before the first playUrl has built the notification.
        if (notBuilder == null || notRemoteView == null) return;
        if (drawableId != -1)
            notRemoteView.setImageViewResource(R.id.notificationPlayPause, drawableId);
        notificationManager.notify(NOTIFICATION_ID, notBuilder.build());
    }

    /**
     * stopSelf leads to onDestroy, which removes the window and the notification.
     */
    public void onVideoClose() {
        if (DEBUG) Log.d(TAG, "onVideoClose() called");
        stopSelf();
    }

    /**
     * Only logs the call.
     */
    public void onOpenDetail(Context context, String videoUrl, String videoTitle) {
        if (DEBUG)
            Log.d(TAG, "onOpenDetail() called with: context = [" + context + "]," + " videoUrl = [" + videoUrl + "]");
    }

    /**
     * Keeps x in [0, screenWidth - width] and y in [0, screenHeight - height]. The upper bound is
     * applied first, so a window wider than the screen ends at x 0. For example, on a 1080-pixel
     * screen, width 400 and x 900 give x 680.
     */
    private void checkPositionBounds() {
        if (windowLayoutParams.x > screenWidth - windowLayoutParams.width) windowLayoutParams.x = (int) (screenWidth - windowLayoutParams.width);
        if (windowLayoutParams.x < 0) windowLayoutParams.x = 0;

        if (windowLayoutParams.y > screenHeight - windowLayoutParams.height) windowLayoutParams.y = (int) (screenHeight - windowLayoutParams.height);
        if (windowLayoutParams.y < 0) windowLayoutParams.y = 0;
    }

    /**
     * Height for a 16:9 aspect ratio, that is width * 9 / 16. For example, 400 gives 225.
     */
    private float getMinimumVideoHeight(float width) {
        if (DEBUG) Log.d(TAG, "getMinimumVideoHeight() called with: width = [" + width + "], returned: ");
        return width / (16f / 9f);
    }

    /**
     * Default screen ,sizes ,layout size
     */
    private void updateScreenSize() {
        // Reads the default display size in pixels. It also resets popupWidth, popupHeight and the
        // minimum size to their resource defaults, and sets the maximum size to the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (DEBUG) Log.d(TAG, "updateScreenSize() called > screenWidth = " + screenWidth + ", screenHeight = " + screenHeight);

        popupWidth = getResources().getDimension(R.dimen.popup_default_width);
        popupHeight = getMinimumVideoHeight(popupWidth);

        minimumWidth = getResources().getDimension(R.dimen.popup_minimum_width);
        minimumHeight = getMinimumVideoHeight(minimumWidth);

        maximumWidth = screenWidth;
        maximumHeight = screenHeight;
    }

    /**
     * Clamps the width to [minimumWidth, maximumWidth]. A height of -1 is derived at 16:9 from
     * that width, and any other height is clamped. The window gets 50 extra pixels for controls.
     * For example, width 2000 on a 1080 screen becomes 1080, with height 607 and a window height
     * of 657.
     */
    private void updatePopupSize(int width, int height) {
        width = (int) (width > maximumWidth ? maximumWidth : width < minimumWidth ? minimumWidth : width);
        if (height == -1) height = (int) getMinimumVideoHeight(width);
        else height = (int) (height > maximumHeight ? maximumHeight : height < minimumHeight ? minimumHeight : height);

        windowLayoutParams.width = width;
        windowLayoutParams.height = height + 50;
        popupWidth = width;
        popupHeight = height;

        if (DEBUG) Log.d(TAG, "updatePopupSize() updated values:  width = [" + width + "], height = [" + height + "]");
        windowManager.updateViewLayout(playerImpl.getRootView(), windowLayoutParams);
    }

    @Override
    public void onBackButtonPressed() {
        // Only full screen mode reacts. The window gets new parameters at the default width,
        // centered using the full window height, which restores FLAG_NOT_FOCUSABLE. The previous
        // small-window position is not used.
        if (isFullScreen) {
            isFullScreen = false;
            playerImpl.ll_small_window_header.setVisibility(View.VISIBLE);
            rvlay.setVisibility(View.GONE);

            float defaultSize = getResources().getDimension(R.dimen.popup_default_width);
            popupWidth = defaultSize;

            int layout_params_type;
            if (Build.VERSION.SDK_INT < 26) {
                layout_params_type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layout_params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            windowLayoutParams = new WindowManager.LayoutParams(
                    (int) popupWidth, (int) getMinimumVideoHeight(popupWidth) + 50,
                    layout_params_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            int centerX = (int) (screenWidth / 2f - popupWidth / 2f);
            int centerY = (int) (screenHeight / 2f - windowLayoutParams.height / 2f);
            windowLayoutParams.x = centerX;
            windowLayoutParams.y = centerY;

            windowManager.updateViewLayout(playerImpl.getRootView(), windowLayoutParams);
            Log.e("test","FULL SCREEN BYL");
        }

    }

    ////////////////////LOCK Screen

    private void showDialog() {
        // Runs only while playing and when no overlay is shown. The wake lock is acquired and
        // released at once, and ACQUIRE_CAUSES_WAKEUP turns the screen on.
        // playerImpl.onVideoPlayPause is called before the overlay is added.
        if (playerImpl.isPlaying()) {
            if (mView == null) {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |

                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "YourServie");
                wl.acquire();
                wl.release();
                playerImpl.onVideoPlayPause();
                WindowManager.LayoutParams mParams;
                windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                mView = View.inflate(getApplicationContext(), R.layout.lock_dialog, null);
                mView.setTag(TAG);
                final TextView close = (TextView) mView.findViewById(R.id.cancle);
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        hideDialog();
                    }
                });

                mParams = new WindowManager.LayoutParams();
                mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mParams.gravity = Gravity.CENTER;
                mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                // These flags let the overlay show over the lock screen, turn the screen on and
                // keep it on.
                mParams.flags =
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                mParams.format = PixelFormat.RGBA_8888;
                mView.setVisibility(View.VISIBLE);
                windowManager.addView(mView, mParams);
                windowManager.updateViewLayout(mView, mParams);

            }
        }
    }

    /**
     * Removes the overlay and clears mView so that showDialog can show it again. The cancel button
     * and onDestroy both call it.
     */
    private void hideDialog() {
        if (mView != null && windowManager != null) {
            windowManager.removeView(mView);
            mView = null;
        }
    }

    /*//////////////////////////////////////////////////////////////////////////
    // Misc
    //////////////////////////////////////////////////////////////////////////*/

    private boolean isViewInitFirstTime;

    /* Listeners */
    private void optionClickAction(String play_list_id, Item data, MenuItem item, int position, ImageView image_video) {
        switch (item.getItemId()) {
            case R.id.history_play_now:
                MainActivity.loadVideo("play_now", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), playerImpl.getRootView().getContext());
                break;
            case R.id.history_play_next:
                MainActivity.loadVideo("play_next", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), playerImpl.getRootView().getContext());
                break;
            case R.id.history_add_to_queue:
                MainActivity.loadVideo("add_to_queue", data.getId(), new Gson().toJson(data), data.getSnippet().getThumbnails().getMedium().getUrl(), playerImpl.getRootView().getContext());
                break;
            case R.id.history_add_to_playlist:
                ArrayList<Item> itemArrayList = new ArrayList<>();
                itemArrayList.add(data);
                openPlayListSelector(itemArrayList, Util.getByteFromDrable(image_video.getDrawable()));
                break;
            case R.id.history_delete:
                DBHelper dbHelper = new DBHelper(playerImpl.getRootView().getContext());
                dbHelper.deletePlayListVideo(data.getId(), play_list_id);
                if (play_list_id.equals("1")) {
                    if (dbHelper.CheckIsDataAlreadyInDBorNot("video", data.getId())) {
                        dbHelper.deleteFavoriteId("video", data.getId());
                    }
                }
                int size = playListVideoAdapter.removeData(position);
                txt_video_count.setText(playerImpl.getRootView().getContext().getResources().getString(R.string.dot) + " " + size + " Videos");
                break;

        }
    }

    /**
     * Drags and resizes the small window and switches full screen mode. onDown records the start
     * state, onScroll moves the window, a long press starts resizing, and onTouch resizes and ends
     * each gesture on ACTION_UP.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private boolean isMoving;

        private int initialPopupX, initialPopupY;

        private boolean isResizing;
        private int onDownPopupWidth = 0;
        private boolean isResizingRightSide;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (DEBUG)
                Log.d(TAG, "onDoubleTap() called with: e = [" + e + "]" + "rawXy = " + e.getRawX() + ", " + e.getRawY() + ", xy = " + e.getX() + ", " + e.getY());
            // Only while playing: a tap right of the middle fast-forwards and one left of it
            // rewinds. For example, with width 400 a tap at x 250 fast-forwards.
            if (playerImpl.isPlaying()) {
                if (e.getX() > popupWidth / 2)
                    playerImpl.onFastForward();
                else
                    playerImpl.onFastRewind();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (DEBUG) Log.d(TAG, "onSingleTapConfirmed() called with: e = [" + e + "]");
            // Does nothing until a player exists.
            if (playerImpl.getPlayer() == null) return false;

            // In small mode the tap switches to full screen with parameters covering the display.
            // They drop FLAG_NOT_FOCUSABLE, so the window can take key events such as back. In
            // full screen a tap pauses or resumes when the controls show, and shows them
            // otherwise.
            if (!isFullScreen) {

                playerImpl.ll_small_window_header.setVisibility(View.GONE);
                windowLayoutParams.x = 0;
                windowLayoutParams.y = 0;
                int layout_params_type;
                if (Build.VERSION.SDK_INT < 26) {
                    layout_params_type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layout_params_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                windowLayoutParams = new WindowManager.LayoutParams(
                        (int) screenWidth, (int) screenHeight,
                        layout_params_type,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSLUCENT);
                windowManager.updateViewLayout(playerImpl.getRootView(), windowLayoutParams);
                isFullScreen = true;
                rvlay.setVisibility(View.VISIBLE);
            } else {
                if (playerImpl.isControlsVisible())
                    playerImpl.onVideoPlayPause();
                else
                    playerImpl.showControlsThenHide();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (DEBUG) Log.d(TAG, "onDown() called with: e = [" + e + "]");

            // Records where the gesture started. popupHeight here is the full window height,
            // including the controls.
            initialPopupX = windowLayoutParams.x;
            initialPopupY = windowLayoutParams.y;
            popupWidth = windowLayoutParams.width;
            popupHeight = windowLayoutParams.height;
            onDownPopupWidth = windowLayoutParams.width;
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (DEBUG) Log.d(TAG, "onLongPress() called with: e = [" + e + "]");
            // Only in small mode: starts a resize and hides the controls. The side is the one the
            // finger is on relative to the window's center. For example, with x 100 and width 400
            // the center is 300, so a press at 350 resizes the right edge.
            if (!isFullScreen) {
                playerImpl.showAndAnimateControl(-1, true);
                playerImpl.getLoadingPanel().setVisibility(View.GONE);
                playerImpl.hideControls(0, 0);
                AnimationUtils.animateView(playerImpl.getCurrentDisplaySeek(), false, 0, 0);

                isResizing = true;
                isResizingRightSide = e.getRawX() > windowLayoutParams.x + windowLayoutParams.width / 2f;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isFullScreen) {
                playerImpl.ll_header_controls.setVisibility(View.VISIBLE);

            } else {
                playerImpl.ll_header_controls.setVisibility(View.GONE);
            }
            // No dragging while resizing or in full screen.
            if (isResizing || isFullScreen) return false;
            if (playerImpl.getCurrentState() != VideoPlayer.STATE_BUFFERING && (!isMoving || playerImpl.getControlsRoot().getAlpha() != 1f))
                playerImpl.showControls(0);

            isMoving = true;

            // The new position is the start position plus the total finger travel since the down
            // event, clamped to the screen. For example, a start x of 100 and a move of 50 pixels
            // gives 150.
            int newX = initialPopupX + (int) (e2.getRawX() - e1.getRawX());
            int newY = initialPopupY + (int) (e2.getRawY() - e1.getRawY());

            if (newX > (screenWidth - popupWidth)) newX = (int) (screenWidth - popupWidth);
            else if (newX < 0) newX = 0;

            if (newY > (screenHeight - popupHeight)) newY = (int) (screenHeight - popupHeight);
            else if (newY < 0) newY = 0;

            windowLayoutParams.x = newX;
            windowLayoutParams.y = newY;

            windowManager.updateViewLayout(playerImpl.getRootView(), windowLayoutParams);
            return true;
        }

        /**
         * Hides the controls after a drag while the video plays.
         */
        private void onScrollEnd() {
            if (DEBUG) Log.d(TAG, "onScrollEnd() called");
            if (playerImpl.isControlsVisible() && playerImpl.getCurrentState() == VideoPlayer.STATE_PLAYING)
                playerImpl.hideControls(300, 2000);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event goes to the gesture detector first, so onDown, long press and scroll
            // fire before the resize logic below.
            gestureDetector.onTouchEvent(event);
            if (isFullScreen) {
                playerImpl.ll_header_controls.setVisibility(View.VISIBLE);
            } else {
                playerImpl.ll_header_controls.setVisibility(View.GONE);
                if (playerImpl.isControlsVisible()) {
                    playerImpl.hideControls(1000, 1000);
                } else {
                    playerImpl.showControls(100);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE && isResizing && !isMoving) {
                // Right side: the width is the finger x minus the window x. Left side: the width
                // is the right edge minus the finger x, and x moves so that the right edge stays
                // fixed. For example, with the right edge at 600 and the finger at 150, the width
                // is 450.
                int newWidth = isResizingRightSide ? ((int) event.getRawX() - windowLayoutParams.x) : (int) (windowLayoutParams.width + (windowLayoutParams.x - event.getRawX()));
                if (newWidth > minimumWidth) {
                    if (!isResizingRightSide) windowLayoutParams.x = initialPopupX - (newWidth - onDownPopupWidth);
                }

                // Widths outside the allowed range are ignored, leaving the last valid size.
                if (newWidth <= maximumWidth && newWidth >= minimumWidth) {
                    updatePopupSize(newWidth, -1);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (DEBUG) Log.d(TAG, "onTouch() ACTION_UP > v = [" + v + "], " + " e1.getRaw = [" + event.getRawX() + ", " + event.getRawY() + "]");
                if (isMoving) {
                    isMoving = false;
                    onScrollEnd();
                }

                if (isResizing) {
                    isResizing = false;
                    // Applies the current state again to restore the controls hidden when resizing
                    // began.
                    playerImpl.changeState(playerImpl.getCurrentState());
                }
            }
            // Consumes every touch so the window handles it alone.
            return true;
        }
    }

    /**
     * VideoPlayer subclass that links playback events to this service. It resizes the window on
     * play, keeps the notification in step and advances the queue when a video ends or a
     * notification button is pressed.
     */
    private class VideoPlayerImpl extends VideoPlayer {
        VideoPlayerImpl() {
            super("VideoPlayerImpl" + TAG, PopupVideoPlayer.this);
        }

        @Override
        public void initViews(View view) {
            super.initViews(view);

        }

        @Override
        public void playUrl(String url, String format, boolean isAlreadyStarted) {
            // In small mode, each new stream resets the window to popupWidth with a 16:9 height
            // plus the control strip. The notification is rebuilt and the service is put in the
            // foreground again.
            super.playUrl(url, format, isAlreadyStarted);
            if (!isFullScreen) {
                windowLayoutParams.width = (int) popupWidth;
                if (Build.VERSION.SDK_INT >= 21) {
                    windowLayoutParams.height = (int) (getMinimumVideoHeight(popupWidth)) + 50;
                } else {
                    windowLayoutParams.height = (int) (getMinimumVideoHeight(popupWidth)) + 30;
                }
                windowManager.updateViewLayout(getRootView(), windowLayoutParams);
            }
            notBuilder = createNotification();
            startForeground(NOTIFICATION_ID, notBuilder.build());
        }

        @Override
        public void destroy() {
            // Clears the notification cover bitmap.
            super.destroy();
            if (notRemoteView != null)
                notRemoteView.setImageViewBitmap(R.id.notificationCover, null);
        }

        @Override
        public void onThumbnailReceived(Bitmap thumbnail) {
            super.onThumbnailReceived(thumbnail);
            if (thumbnail != null) {
                if (notRemoteView != null) notRemoteView.setImageViewBitmap(R.id.notificationCover, thumbnail);

                updateNotification(-1);
            }
        }

        @Override
        public void onFullScreenButtonClicked() {
            Log.d(TAG, "onFullScreenButtonClicked() called");
            if (playerImpl != null) {
                playerImpl.destroyPlayer();
            }
            if (Util.isAppIsInBackground(context)) {
                MyApplication.itemArrayList.addAll(videoList);
            }
            Log.d("isAppIsInBackground", "isAppIsInBackground");
            stopSelf();
        }

        @Override
        public void onRepeatClicked() {
            super.onRepeatClicked();

            // Shows the new repeat mode in the notification with the same alpha values as
            // createNotification.
            switch (getCurrentRepeatMode()) {
                case REPEAT_DISABLED:
                    notRemoteView.setInt(R.id.notificationRepeat, setAlphaMethodName, 77);
                    break;
                case REPEAT_ONE:
                    notRemoteView.setInt(R.id.notificationRepeat, setAlphaMethodName, 255);
                    break;
                default:
                    break;
            }
            updateNotification(-1);
        }

        @Override
        public void onDismiss(PopupMenu menu) {
            super.onDismiss(menu);
            if (isPlaying()) hideControls(500, 0);
        }

        /**
         * Any playback error shows a toast and stops the service.
         */
        @Override
        public void onError(Exception exception) {
            if (DEBUG) exception.printStackTrace();
            Toast.makeText(context, "Failed to play this video", Toast.LENGTH_SHORT).show();
            stopSelf();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            super.onStopTrackingTouch(seekBar);
            if (PopupVideoPlayer.this.playerImpl.wasPlaying()) {
                hideControls(100, 0);
            }
        }

        @Override
        protected void setupBroadcastReceiver(IntentFilter intentFilter) {
            super.setupBroadcastReceiver(intentFilter);

            if (DEBUG) Log.d(TAG, "setupBroadcastReceiver() called with: intentFilter = [" + intentFilter + "]");
            // Adds the notification actions and the screen on and off events to the filter that
            // the base class registers.
            intentFilter.addAction(ACTION_CLOSE);
            intentFilter.addAction(ACTION_PLAY_PAUSE);
            intentFilter.addAction(ACTION_OPEN_DETAIL);
            intentFilter.addAction(ACTION_REPEAT);

            intentFilter.addAction(ACTION_FORWARD);
            intentFilter.addAction(ACTION_REVERSE);

            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        @Override
        public void onBroadcastReceived(Intent intent) {
            super.onBroadcastReceived(intent);
            if (DEBUG)
                Log.d(TAG, "onBroadcastReceived() called with: intent = [" + intent + "]");
            switch (intent.getAction()) {

                // Forward and reverse first call onVideoPlayPause, then move within the queue.
                case ACTION_FORWARD:
                    playerImpl.onVideoPlayPause();
                    onPlayNext(true);
                    break;

                case ACTION_REVERSE:
                    playerImpl.onVideoPlayPause();
                    onPlayNext(false);
                    break;
                case ACTION_CLOSE:
                    PopupVideoPlayer.this.onVideoClose();
                    break;
                case ACTION_PLAY_PAUSE:
                    playerImpl.onVideoPlayPause();
                    break;
                case ACTION_OPEN_DETAIL:
                    PopupVideoPlayer.this.onOpenDetail(PopupVideoPlayer.this, playerImpl.getVideoUrl(), playerImpl.getVideoTitle());
                    break;
                case ACTION_REPEAT:
                    playerImpl.onRepeatClicked();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Log.d("*****", "ACTION_SCREEN_ON");
                    break;
                // Turning the screen off shows the lock overlay, which only happens while a video
                // plays.
                case Intent.ACTION_SCREEN_OFF:
                    showDialog();
                    break;

            }
        }

        /**
         * Moving next wraps to 0 past the end, and moving back stops at 0. For example, in a queue
         * of 3, index 2 goes next to 0 and index 0 goes back to 0. The new video is then looked up
         * with service id 0, replacing any pending lookup.
         */
        public void onPlayNext(boolean isNext) {
            if (isFullScreen) {
                rvlay.setVisibility(View.VISIBLE);
            }
            if (isNext) {
                videoPos = videoPos + 1;
                if (videoPos >= videoList.size()) {
                    videoPos = 0;
                }
            } else {
                videoPos = videoPos - 1;
                if (videoPos <= 0) {
                    videoPos = 0;
                }
            }
            favoriteAdapter.setCurrentPlayVideo(videoPos);
            final String url = "https://www.youtube.com/watch?v=" + videoList.get(videoPos).getId();
            playerImpl.showControls(10000);
            final FetcherHandler fetcherRunnable = new FetcherHandler(context, 0, url);
            if (currentWorker != null) currentWorker.dispose();
            currentWorker = ExtractorHelper.getStreamInfo(0, url, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StreamInfo>() {
                        @Override
                        public void accept(@NonNull StreamInfo info) throws Exception {
                            // Hides the controls shown during the lookup before the new stream is
                            // applied.
                            if (playerImpl.isControlsVisible())
                                playerImpl.hideControls(0, 0);
                            fetcherRunnable.onReceive(info);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {
                            fetcherRunnable.onError(throwable);
                        }
                    });
        }

        @Override
        public void onLoading() {
            super.onLoading();
            // The notification shows the pause icon only in onPlaying. Loading, buffering, paused
            // and paused-seek states show the play icon.
            updateNotification(R.drawable.ic_play_arrow_white);
        }

        @Override
        public void onPlaying() {
            super.onPlaying();
            updateNotification(R.drawable.ic_pause_white);
        }

        @Override
        public void onBuffering() {
            super.onBuffering();
            updateNotification(R.drawable.ic_play_arrow_white);
        }

        @Override
        public void onPaused() {
            super.onPaused();
            updateNotification(R.drawable.ic_play_arrow_white);
            showAndAnimateControl(R.drawable.ic_play_arrow_white, false);

        }

        @Override
        public void onPausedSeek() {
            super.onPausedSeek();
            updateNotification(R.drawable.ic_play_arrow_white);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            // Shows the replay icon, then starts the next video if the queue isn't empty. Since
            // onPlayNext wraps, the queue repeats from the first video after the last.
            updateNotification(R.drawable.exo_controls_play);
            showAndAnimateControl(R.drawable.exo_controls_play, false);
            if (videoList.size() != 0) {
                onPlayNext(true);
            }
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }
    }
}
