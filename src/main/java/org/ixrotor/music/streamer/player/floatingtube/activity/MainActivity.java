/*
 * Hosts three swipeable pages (Hot, Search, My Music) in a ViewPager fed by the inner
 * ViewPagerAdapter, with a bottom tab bar, a header search box with live suggestions and a side
 * drawer of info dialogs. Tab clicks and page swipes drive each other: onClick moves the pager,
 * and onPageSelected performs the matching tab click so the bar is restyled. initView must run
 * before initBottom, because initBottom already calls viewPager.setCurrentItem. The static
 * loadVideo and loadVideos send intents to the PopupVideoPlayer service, gated on the overlay
 * permission from API 23. Lifecycle callbacks write "open" or "close" under the "Activity" key of
 * StoreUserData.
 */
package org.ixrotor.music.streamer.player.floatingtube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.fragment.PlayListViewFragment;
import org.ixrotor.music.streamer.player.floatingtube.fragment.SearchDataFragment;
import org.ixrotor.music.streamer.player.floatingtube.fragment.hot.HotTrendingVideo;
import org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic.MyMusicFragment;
import org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic.MyMusicPlayListFragment2;
import org.ixrotor.music.streamer.player.floatingtube.fragment.search.SearchFragment;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.popup.PopupVideoPlayer;
import org.ixrotor.music.streamer.player.floatingtube.util.Constants;
import org.ixrotor.music.streamer.player.floatingtube.utility.StoreUserData;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;
import org.json.JSONArray;

/**
 * One onClick serves both the bottom tab rows and the drawer entries, telling them apart by view
 * id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private ImageView img_nav;
    private ImageView iv_hot, iv_search, iv_my_music, iv_queue;
    private TextView txt_hot, txt_search, txt_my_music;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private HotTrendingVideo hotTrendingVideo;
    private SearchFragment searchFragment;
    private MyMusicFragment myMusicFragment;
    private LinearLayout ll_hot, ll_search, ll_my_music, ll_queue;
    private DrawerLayout drawer;
    private NavigationView nav_view;
    private LinearLayout header;
    private LinearLayout ll_search_header;
    private TextView txt_header_title;
    private ActionBarDrawerToggle toggle;
    /**
     * Header search box: each edit fetches suggestions for its dropdown, and the keyboard's search
     * action opens a SearchDataFragment with its text.
     */
    private AutoCompleteTextView edt_header;
    /**
     * Reassigned to a fresh client on every suggestion request, so it only ever refers to the most
     * recent one.
     */
    private AsyncHttpClient asyncHttpClient;
    private TextView txt_share, txt_rate_us, txt_term_of_use, txt_private_policy, txt_yt_term, txt_about_us, txt_support, txt_sleep_timer, txt_queue;
    /**
     * Set to true only when the user declines the terms; onStop reads it and then skips sending
     * the minimize request to the player service.
     */
    private boolean finishing = false;
    StoreUserData storeUserData;
    /**
     * Being static, it holds the view found by the most recent initBottom call; onPageSelected
     * shows it only on page 2 while My Music's tab 1 is current.
     */
    public static ImageView playlist_create;
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        storeUserData = new StoreUserData(this);
        try {
            // Marks the activity as open in StoreUserData; a failure here is only logged, so
            // startup continues.
            storeUserData.setString("Activity", "open");
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        // Runs on every creation of the activity, before any page can read playlists.
        new DBHelper(this).createMyFavoritePlayList();

        // These are the instances that ViewPagerAdapter.getItem hands out for positions 0, 1 and
        // 2.
        hotTrendingVideo = new HotTrendingVideo();
        searchFragment = new SearchFragment();
        myMusicFragment = new MyMusicFragment();

        // The prompt is non-cancelable, so the user must either accept or decline before using the
        // app.
        if (!checkPrivatePolicyAccepted()) {
            showAcceptTermOfUseDialog();
        }
        // Order matters: initView creates viewPager, and initBottom calls
        // viewPager.setCurrentItem(1), which would fail on a null pager if the two calls were
        // swapped.
        initView();
        initBottom();


    }

    /**
     * Builds the first-run terms dialog; its two links open the full terms and policy dialogs on
     * top of it.
     */
    private void showAcceptTermOfUseDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        View dialogView = View.inflate(getApplicationContext(), R.layout.term_of_use_first_time, null);
        TextView link_term = (TextView) dialogView.findViewById(R.id.term_of_service_link);
        link_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermOfUse();
            }
        });
        TextView link_private_polic = (TextView) dialogView.findViewById(R.id.private_policy_link);
        link_private_polic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivatePolicy();
            }
        });


        dialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Persisting the flag here is what makes checkPrivatePolicyAccepted return true on
                // later launches.
                acceptPrivatePolicy();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The flag is set before finish() so that the onStop that follows skips the
                // minimize request.
                finishing = true;
                finish();
            }
        });

        // Back press and outside touches cannot dismiss it, so one of the two buttons must be
        // chosen.
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Mode 0 is a private preferences file; the default of false means a fresh install shows the
     * dialog.
     */
    private boolean checkPrivatePolicyAccepted() {
        SharedPreferences mPrefs = getSharedPreferences("termofuse", 0);
        return mPrefs.getBoolean("dontshowagain", false);
    }

    private void acceptPrivatePolicy() {
        SharedPreferences mPrefs = getSharedPreferences("termofuse", 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            // commit writes synchronously, so the flag is stored before the dialog closes.
            editor.commit();
        }
    }

    /**
     * Looks up the header, tab and drawer views, then makes Search the starting page.
     */
    @SuppressLint("SetTextI18n")
    private void initBottom() {
        txt_header_title = (TextView) findViewById(R.id.txt_header_title);
        ll_search_header = (LinearLayout) findViewById(R.id.ll_search_header);
        header = (LinearLayout) findViewById(R.id.header);

        ll_hot = (LinearLayout) findViewById(R.id.ll_hot);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_my_music = (LinearLayout) findViewById(R.id.ll_my_music);

        iv_hot = (ImageView) findViewById(R.id.iv_hot);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_my_music = (ImageView) findViewById(R.id.iv_my_music);
        playlist_create = (ImageView)findViewById(R.id.playlist_create);

        txt_hot = (TextView) findViewById(R.id.txt_hot);
        txt_search = (TextView) findViewById(R.id.txt_search);
        txt_my_music = (TextView) findViewById(R.id.txt_my_music);

        img_nav = (ImageView) findViewById(R.id.img_nav);
        nav_view = (NavigationView) this.findViewById(R.id.nav_view);
        drawer = (DrawerLayout) this.findViewById(R.id.drawer);

        ll_hot.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_my_music.setOnClickListener(this);
        // The performed click runs onClick, which highlights Search, grays Hot and My Music and
        // moves the pager to page 1.
        ll_search.performClick();
        viewPager.setCurrentItem(1);
        // Must follow the lookup of drawer above, because the toggle is attached to it.
        initDrawer();
        img_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is opened only from this button, since the toggle's own indicator is
                // turned off below.
                drawer.openDrawer(Gravity.LEFT);
            }
        });
    }

    private void initDrawer() {
        txt_share = (TextView) findViewById(R.id.txt_share);


        txt_rate_us = (TextView) findViewById(R.id.txt_rate_us);

        txt_share.setOnClickListener(this);

        txt_rate_us.setOnClickListener(this);

        txt_term_of_use = (TextView) findViewById(R.id.term_of_use);
        txt_term_of_use.setOnClickListener(this);

        txt_private_policy = (TextView) findViewById(R.id.private_policy);
        txt_private_policy.setOnClickListener(this);



        txt_yt_term = (TextView) findViewById(R.id.yt_term_of_service);
        txt_yt_term.setOnClickListener(this);

        // The overridden callbacks only delegate to super; the toggle serves as the drawer
        // listener.
        toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawer.setDrawerListener(toggle);
        // syncState aligns the toggle with the drawer's current state before its indicator is
        // hidden on the next line.
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
    }

    /**
     * Highlights a tab with its white icon and white label; unSelect below applies the gray icon
     * and the unselected color.
     */
    private void selected(ImageView imageView, Drawable drawable, TextView textView) {
        imageView.setImageDrawable(drawable);
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    private void unSelect(ImageView imageView, Drawable drawable, TextView textView) {
        imageView.setImageDrawable(drawable);
        textView.setTextColor(ContextCompat.getColor(context, R.color.unselected));
    }

    private ImageView iv_close;

    /**
     * Wires the search box and builds the pager; it must run before initBottom.
     */
    private void initView() {
        edt_header = (AutoCompleteTextView) findViewById(R.id.edt_header);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_header.setText("");
            }
        });
        // A threshold of 1 lets the dropdown appear after a single typed character.
        edt_header.setThreshold(1);
        edt_header.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends its own request; whichever response arrives successfully
                // replaces the dropdown's adapter.
                getSuggestionListApi(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_header.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning false below leaves the editor's default action handling in place
                    // after the fragment is opened.
                    openFragment(new SearchDataFragment(edt_header.getText().toString()));
                }
                return false;
            }
        });


        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive while the others are shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("addOnPageChangeListener", "onPageScrolled" + position);
            }

            @Override
            public void onPageSelected(int position) {

                if (position==2){
                    // Reads MyMusicFragment's static tab layout; the create-playlist button
                    // belongs only to its tab at index 1.
                    if (MyMusicFragment.mTabLayout_1.getCurrentTab()==1){
                        playlist_create.setVisibility(View.VISIBLE);
                    }else {
                        playlist_create.setVisibility(View.GONE);
                    }
                }else {
                    playlist_create.setVisibility(View.GONE);
                }

                Log.d("addOnPageChangeListener", "onPageSelected" + position);
                if (position == 0) {
                    header.setVisibility(View.VISIBLE);
                    txt_header_title.setText("Hot");
                    // Performing the tab click restyles the bottom bar; its setCurrentItem call
                    // targets the page already shown.
                    ll_hot.performClick();
                }
                if (position == 1) {
                    header.setVisibility(View.VISIBLE);
                    ll_search.performClick();
                }
                if (position == 2) {
                    header.setVisibility(View.VISIBLE);
                    txt_header_title.setText("My Music");
                    ll_my_music.performClick();
                }
                // The Search page swaps the title text for the search box; every other page shows
                // the title.
                if (position == 1) {
                    txt_header_title.setVisibility(View.GONE);
                    ll_search_header.setVisibility(View.VISIBLE);
                } else {
                    txt_header_title.setVisibility(View.VISIBLE);
                    ll_search_header.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("addOnPageChangeListener", "onPageScrollStateChanged" + state);
            }
        });


    }

    /**
     * Turns each JSON element into its string form, e.g. ["queen","query"] gives a two-item list;
     * an empty array gives an empty list.
     */
    private ArrayList<String> getList(JSONArray jsonArray) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.get(i).toString());
        }
        return list;
    }

    // Fetches search suggestions for the typed keyword
    private void getSuggestionListApi(String searchKeyWord) {
        asyncHttpClient = new AsyncHttpClient();
        // Timeout is in milliseconds, so a request may wait up to 60 seconds.
        asyncHttpClient.setTimeout(60000);
        // The keyword is URL-encoded and appended to the suggestion endpoint prefix, so spaces and
        // symbols survive.
        String url = Constants.URL_GET_SUGGETION_VIDEO_LIST_ID + Uri.encode(searchKeyWord);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    Log.d("edt_header", new String(bytes));

                    // Expects a top-level array whose element 1 holds the suggestions, e.g.
                    // ["que",["queen","query"]] gives queen and query; any other shape throws and
                    // is only logged.
                    JSONArray s = new JSONArray(new String(bytes)).getJSONArray(1);
                    edt_header.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, getList(s)));
                    // The box filters them by its text, then drops them down, or hides them when none match.
                    ((Filterable) edt_header.getAdapter()).getFilter().filter(edt_header.getText(), edt_header);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the current dropdown adapter unchanged.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }

        });

    }

    /**
     * Shows a fragment in the full-screen container on top of the pager and puts it on the back
     * stack so Back removes it.
     */
    private void openFragment(Fragment fragment) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when nothing holds focus; the resulting exception is
            // caught so the transaction still runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // The fragment's class name serves as its tag, so it can later be found by that name.
        fragmentTransaction.replace(R.id.frameFullContainer, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    @Override
    public void onClick(View v) {

        // Any click closes an open drawer first, so picking a drawer entry also hides the drawer.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        }

        if (v.getId() == R.id.txt_share) {
            Util.shareIntent(this);
            Toast.makeText(this, "Share", Toast.LENGTH_LONG).show();
        }


        if (v.getId() == R.id.txt_rate_us) {
            Toast.makeText(this, "Rate us", Toast.LENGTH_LONG).show();
        }
        if (v.getId() == R.id.term_of_use) {
            openTermOfUse();
        }
        if (v.getId() == R.id.private_policy) {
            openPrivatePolicy();
        }

        if (v.getId() == R.id.yt_term_of_service) {
            try {
                // Opens the YouTube terms page in whatever app handles ACTION_VIEW; when none
                // exists, a toast is shown instead of crashing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/t/terms")));
            } catch (Exception activityNotFoundException) {
                Toast t = Toast.makeText(this, "No Activity found to handle Intent", Toast.LENGTH_LONG);
                t.setGravity(Gravity.BOTTOM, 0, 120);
                t.show();
            }
        }

        // Each of the three tab blocks runs on every click: the clicked tab is highlighted and its
        // page selected, while the others get their gray icons.
        if (v.getId() == R.id.ll_hot) {
            selected(iv_hot, ContextCompat.getDrawable(context, R.drawable.hot_white), txt_hot);
            viewPager.setCurrentItem(0);
        } else {
            unSelect(iv_hot, ContextCompat.getDrawable(context, R.drawable.hot_gray), txt_hot);
        }
        if (v.getId() == R.id.ll_search) {
            selected(iv_search, ContextCompat.getDrawable(context, R.drawable.search_white), txt_search);
            viewPager.setCurrentItem(1);
        } else {
            unSelect(iv_search, ContextCompat.getDrawable(context, R.drawable.search_gray), txt_search);
        }
        if (v.getId() == R.id.ll_my_music) {
            selected(iv_my_music, ContextCompat.getDrawable(context, R.drawable.my_music_white), txt_my_music);
            viewPager.setCurrentItem(2);
        } else {
            unSelect(iv_my_music, ContextCompat.getDrawable(context, R.drawable.my_music_gray), txt_my_music);
        }
    }

    /**
     * Shows the terms layout in a dialog with an Ok button; it serves both the drawer entry and
     * the link inside the first-run dialog.
     */
    private void openTermOfUse() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        View dialogView = View.inflate(getApplicationContext(), R.layout.term_of_use_lay, null);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Same pattern as openTermOfUse, but with the privacy policy layout.
     */
    private void openPrivatePolicy() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        View dialogView = View.inflate(getApplicationContext(), R.layout.private_policy_lay, null);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Same pattern again, with the about layout.
     */
    private void openAboutUs() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        View dialogView = View.inflate(getApplicationContext(), R.layout.about_us_lay, null);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Shows the support layout in an AlertDialog; tapping its contact row closes the dialog and
     * opens the mail composer.
     */
    private void openSupportDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogCustom);
        final AlertDialog alertDialog = dialog.create();
        View dialogView = View.inflate(getApplicationContext(), R.layout.support_dialog_lay, null);
        LinearLayout ll_contact_us = (LinearLayout) dialogView.findViewById(R.id.ll_contact_us);
        ll_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                openGmail();
            }
        });
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    // Contact Us
    private void openGmail() {
        // Targets the Gmail compose activity by explicit class name, with recipient, subject and
        // body filled in through extras.
        final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("plain/text");
        sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Support");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "hello. this is a message sent from my demo app :-)");
        startActivity(sendIntent);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Starts the popup player with the given type and content; videoId is used only for the
     * history entry.
     */
    public static void loadVideo(String type, String videoId, String content, String bitmaplarge, Context mContext) {

        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 on, drawing over other apps needs a runtime grant; below 23 it is
            // granted at install, so the else branch plays directly.
            if (Settings.canDrawOverlays(mContext)) {
                Util.addHistory(mContext, videoId, content);
                Intent mIntent = new Intent(mContext, PopupVideoPlayer.class);
                mIntent.putExtra("type", type);
                mIntent.putExtra("data", content);
                mContext.startService(mIntent);
            } else {
                try {
                    Toast.makeText(mContext, "This permission needed to play video in popup player.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opens the overlay settings screen for this package with request code 101; the
                // cast requires mContext to be an Activity.
                Intent myIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mContext.getApplicationContext().getPackageName()));
                ((Activity) mContext).startActivityForResult(myIntent, 101);
            }
        } else {
            Util.addHistory(mContext, videoId, content);
            Intent mIntent = new Intent(mContext, PopupVideoPlayer.class);
            mIntent.putExtra("type", type);
            mIntent.putExtra("data", content);
            mContext.startService(mIntent);
        }
    }

    /**
     * Queues a whole list in the popup player: the list is serialized to JSON with Gson under type
     * add_to_queue_list, and no history entry is written.
     */
    public static void loadVideos(List<Item> videoList, Context mContext) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mContext)) {
                Intent mIntent = new Intent(mContext, PopupVideoPlayer.class);
                mIntent.putExtra("type", "add_to_queue_list");
                mIntent.putExtra("data", new Gson().toJson(videoList));
                mContext.startService(mIntent);
            } else {
                try {
                    Toast.makeText(mContext, "This permission needed to play video in popup player.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same permission request as in loadVideo, so nothing is queued until the user
                // grants the overlay permission and calls again.
                Intent myIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + mContext.getApplicationContext().getPackageName()));
                ((Activity) mContext).startActivityForResult(myIntent, 101);
            }
        } else {
            Intent mIntent = new Intent(mContext, PopupVideoPlayer.class);
            mIntent.putExtra("type", "add_to_queue_list");
            mIntent.putExtra("data", new Gson().toJson(videoList));
            mContext.startService(mIntent);
        }

    }


    @Override
    public void onBackPressed() {
        // Only a PlayListViewFragment in playlist_frame is popped directly. Anything else falls
        // through to the default back handling. It lives in the manager of the Playlist list,
        // which is a page of My Music.
        Fragment f = null;
        // Searches the child managers of each top-level fragment for a MyMusicPlayListFragment2;
        // if several match, the last one found wins.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            for (Fragment list : page.getChildFragmentManager().getFragments()) {
                if (list instanceof MyMusicPlayListFragment2) f = list.getChildFragmentManager().findFragmentById(R.id.playlist_frame);
            }
        }
        if (f != null) {
            if (f instanceof PlayListViewFragment) {
                // Pops the back stack of the manager that holds f, so only the playlist detail
                // view closes and the activity stays.
                f.getFragmentManager().popBackStack();
            } else {
                super.onBackPressed();

            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {

        Log.e("test", "Activity onDestroy");
        try {
            // Records the close state before destruction; failures are only logged.
            storeUserData.setString("Activity", "close");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {

        try {
            storeUserData.setString("Activity", "close");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unless the user declined the terms, leaving the screen sends a minimize request to the
        // popup player service.
        if (!finishing) {
            Intent mIntent = new Intent(context, PopupVideoPlayer.class);
            mIntent.putExtra("type", "minimize");
            context.startService(mIntent);
            super.onStop();
        } else {
            super.onStop();
        }
    }

    @Override
    protected void onResume() {

        try {
            // A new StoreUserData instance writes the same key, so returning to the activity after
            // onStop sets it back to open.
            StoreUserData storeUserData1 = new StoreUserData(this);
            storeUserData1.setString("Activity", "open");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onStart() {
        try {
            StoreUserData storeUserData1 = new StoreUserData(this);
            storeUserData1.setString("Activity", "open");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Returns true when the top activity of the most recent running task belongs to another
     * package; an empty task list gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands out the three fragments created in onCreate, in page order Hot, Search, My Music.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returning the current tabs
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = hotTrendingVideo;

                    break;
                case 1:
                    fragment = searchFragment;

                    break;
                case 2:
                    fragment = myMusicFragment;

                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {

            // Must match the three cases in getItem; any other position returns null.
            return 3;
        }
    }
}
