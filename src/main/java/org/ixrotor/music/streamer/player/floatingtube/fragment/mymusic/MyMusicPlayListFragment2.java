/*
 * Lists the saved playlists from the local database as cards, each with up to four thumbnails, a
 * name and a video count, and lets the user create, open, queue, rename or delete them. Most
 * refreshes clear the shared list, refill it from DBHelper.getAllPlayList and set a fresh adapter
 * on the RecyclerView. This happens when the view is built, when the fragment becomes visible,
 * after a playlist is created and when the child back stack empties. Opening a card pushes a
 * PlayListViewFragment onto the child fragment manager, and backing out of it triggers the reload.
 * Rename and delete change the same list in place instead.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.PlayListViewFragment;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;

public class MyMusicPlayListFragment2 extends Fragment {

    /**
     * Set to the hosting activity in onCreateView; the adapter uses it for Picasso, placeholder
     * drawables and MainActivity.loadVideos.
     */
    private Context context;
    private PlayListAdapter playListAdapter;
    /**
     * The adapter keeps this same list object rather than a copy, so clearing or filling it
     * through either reference changes both.
     */
    private List<PlayListItem> playListItemList = new ArrayList<>();
    private RecyclerView rv_mymusic_favorite_list;
    private DBHelper dbHelper;
    /**
     * Kept so the next onCreateView can remove this listener before it adds a new one.
     */
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mymusic_play_list, container, false);
        context = getActivity();
        // A new helper is made for each view; the adapter's rename and delete paths build their
        // own helpers as well.
        dbHelper = new DBHelper(getActivity());
        // initView must run first: it sets playListAdapter, and the refresh paths below check that
        // field for null.
        initView(view);

        // The child manager outlives this view, so the listener of an earlier view goes first.
        getChildFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        getChildFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // A count of zero means every pushed child, such as an opened playlist, has been
                // popped and the list is showing again. Reloading here picks up videos that were
                // added or removed inside that child.
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    Log.d("onBackStackChanged", "getChildFragmentManager:-" + getChildFragmentManager().getBackStackEntryCount());
                    if (playListAdapter != null) {
                        playListItemList.clear();
                        playListItemList.addAll(dbHelper.getAllPlayList());
                        playListAdapter = new PlayListAdapter(playListItemList);
                        rv_mymusic_favorite_list.setAdapter(playListAdapter);
                    }
                }
            }
        });

        // playlist_create is a static view on MainActivity, so this replaces any listener set
        // earlier, and the fragment view created last handles the button.
        MainActivity.playlist_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // A null root is passed because the dialog supplies the parent for this layout.
                final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                dialogBuilder.setView(dialogView);
                final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);

                dialogBuilder.setTitle("New Playlist");
                dialogBuilder.setMessage(null);
                // Touches outside the dialog and back presses do not close it; only its two
                // buttons can.
                dialogBuilder.setCancelable(false);
                // The empty listener only makes the button exist. Its real handler is attached
                // after show, because this default handler would always dismiss the dialog.
                dialogBuilder.setPositiveButton("CREATE  PLAYLIST", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = dialogBuilder.create();

                // getButton returns null until the dialog has been shown, so show must come before
                // the button lookup below.
                dialog.show();
                // Replaces the default handler so the dialog stays open on an empty name
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trim check rejects names made only of spaces. The untrimmed text is
                        // what gets stored, so " Mix " keeps its spaces.
                        if (edt.getText().toString().trim().equals("")) {
                            edt.setError("Please enter playlist name");
                            edt.requestFocus();
                        } else {
                            dialog.dismiss();
                            createPlayLIst(edt.getText().toString());
                        }
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // This can be called before onCreateView, while dbHelper and the RecyclerView are still
        // null. The adapter check covers that case, because only initView sets the adapter.
        if (isFragmentVisible_) {
            if (playListAdapter != null) {
                playListItemList.clear();
                playListItemList.addAll(dbHelper.getAllPlayList());
                playListAdapter = new PlayListAdapter(playListItemList);
                rv_mymusic_favorite_list.setAdapter(playListAdapter);
            }
        }
    }

    /**
     * Any exception from the insert or the reload is printed and swallowed. The dialog has already
     * closed by then, so the list simply stays as it was.
     */
    private void createPlayLIst(String title) {
        try {
            dbHelper.createPLayList(title);
            if (playListAdapter != null) {
                playListItemList.clear();
                playListItemList.addAll(dbHelper.getAllPlayList());
                playListAdapter = new PlayListAdapter(playListItemList);
                rv_mymusic_favorite_list.setAdapter(playListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(View view) {
        rv_mymusic_favorite_list = (RecyclerView) view.findViewById(R.id.rv_mymusic_favorite_list);
        rv_mymusic_favorite_list.setLayoutManager(new LinearLayoutManager(context));
        // The list field outlives the view, so it is cleared before filling. Without this, a view
        // rebuilt after a back-stack return would show every playlist twice.
        playListItemList.clear();
        playListItemList.addAll(dbHelper.getAllPlayList());
        playListAdapter = new PlayListAdapter(playListItemList);
        rv_mymusic_favorite_list.setAdapter(playListAdapter);
    }

    /**
     * Binds each PlayListItem to a card row. Its items list is the fragment's playListItemList, so
     * rename and delete edit the fragment's data directly.
     */
    private class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<PlayListItem> items = new ArrayList<>();

        public PlayListAdapter(List<PlayListItem> playListItems) {
            items = playListItems;
        }

        public class PlayListAdapterViewHolder extends RecyclerView.ViewHolder {
            /**
             * Views of one card: the name, the "Video"/"Videos" label, the count, four thumbnail
             * slots, the click area and the options icon.
             */
            TextView txt_play_list_name, txt_play_list_video_lbl, txt_playlist_video_count;
            ImageView imageView1, imageView2, imageView3, imageView4, iv_option_menu;

            LinearLayout ll_view;

            public PlayListAdapterViewHolder(View view) {
                super(view);
                txt_play_list_name = (TextView) view.findViewById(R.id.txt_play_list_name);
                txt_play_list_video_lbl = (TextView) view.findViewById(R.id.txt_play_list_video_lbl);
                txt_playlist_video_count = (TextView) view.findViewById(R.id.txt_playlist_video_count);

                imageView1 = (ImageView) view.findViewById(R.id.iv_play_list_1);
                imageView2 = (ImageView) view.findViewById(R.id.iv_play_list_2);
                imageView3 = (ImageView) view.findViewById(R.id.iv_play_list_3);
                imageView4 = (ImageView) view.findViewById(R.id.iv_play_list_4);


                ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
                iv_option_menu = (ImageView) view.findViewById(R.id.iv_option_menu);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_adapter_row2, parent, false);
            return new PlayListAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PlayListAdapterViewHolder playListAdapterViewHolder = (PlayListAdapterViewHolder) holder;
            Item item = null;
            // The label is singular for zero or one video and plural from two up, so an empty
            // playlist reads "0 Video".
            if (items.get(position).getPlayListVideos().size() > 1) {
                playListAdapterViewHolder.txt_play_list_video_lbl.setText(" Videos");
            } else {
                playListAdapterViewHolder.txt_play_list_video_lbl.setText(" Video");
            }
            // The four thumbnail slots are always filled. For a playlist of two videos, slots 0
            // and 1 get thumbnails and slots 2 and 3 get the placeholder. Setting the placeholder
            // also clears images left over from a recycled row.
            for (int i = 0; i < 4; i++) {
                if (items.get(position).getPlayListVideos().size() > i) {
                    // Each stored video keeps its details as JSON text, which is parsed into an
                    // Item on every bind to reach its medium thumbnail URL.
                    item = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);

                    if (i == 0) {
                        Picasso.with(context).load(item.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView1);
                    }
                    if (i == 1) {
                        Picasso.with(context).load(item.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView2);
                    }
                    if (i == 2) {
                        Picasso.with(context).load(item.getSnippet().getThumbnails().getMedium().getUrl()).into(playListAdapterViewHolder.imageView3);
                    }

                    if (i == 3) {
                        Picasso.with(context).load(item.getSnippet().getThumbnails().getMedium().getUrl()).fit().into(playListAdapterViewHolder.imageView4);
                    }
                } else {

                    if (i == 0) {
                        playListAdapterViewHolder.imageView1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vevo));
                    }
                    if (i == 1) {
                        playListAdapterViewHolder.imageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vevo));
                    }
                    if (i == 2) {
                        playListAdapterViewHolder.imageView3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vevo));
                    }
                    if (i == 3) {
                        playListAdapterViewHolder.imageView4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vevo));
                    }

                }
            }

            playListAdapterViewHolder.txt_play_list_name.setText(items.get(position).getName());
            // Concatenating with "" turns the count into text. TextView.setText(int) would treat a
            // bare int as a resource id.
            playListAdapterViewHolder.txt_playlist_video_count.setText("" + items.get(position).getPlayListVideos().size());

            // The click handlers capture the position from bind time and look the item up again
            // when clicked.
            playListAdapterViewHolder.ll_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The cast is unchecked. putParcelableArrayList needs the runtime list to be
                    // an ArrayList whose elements are Parcelable.
                    bundle.putParcelableArrayList("video_list", (ArrayList<? extends Parcelable>) items.get(position).getPlayListVideos());
                    bundle.putString("play_list_name", items.get(position).getName());
                    bundle.putString("play_list_id", "" + items.get(position).getId());
                    // The playlist's videos, name and id travel to the child screen as arguments.
                    // Popping it later fires the back-stack listener set up in onCreateView.
                    openFragment(new PlayListViewFragment(), bundle);
                }
            });

            playListAdapterViewHolder.iv_option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The playlist named exactly "My Favorites" gets a reduced menu without the
                    // rename and delete entries of the other branch.
                    if (items.get(position).getName().equals("My Favorites")) {
                        PopupMenu popup = new PopupMenu(getActivity(), v);

                        popup.getMenuInflater().inflate(R.menu.default_playlist_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            // No item id is checked here, so every entry of this menu queues the
                            // whole playlist.
                            public boolean onMenuItemClick(MenuItem item) {

                                List<Item> itemList = new ArrayList<Item>();
                                for (int i = 0; i < items.get(position).getPlayListVideos().size(); i++) {
                                    Item item1 = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);
                                    itemList.add(item1);
                                }

                                // Every stored video's JSON is decoded into an Item, in playlist
                                // order, and the full list is handed to MainActivity.loadVideos.
                                MainActivity.loadVideos(itemList, context);

                                return true;
                            }
                        });
                        popup.show(); //showing popup menu
                    } else {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.playlist_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Ids not matched below fall through and are still reported as
                                // handled by returning true.
                                switch (item.getItemId()) {
                                    case R.id.play_list_add_to_queue:
                                        List<Item> itemList = new ArrayList<Item>();
                                        for (int i = 0; i < items.get(position).getPlayListVideos().size(); i++) {
                                            Item item1 = new Gson().fromJson(items.get(position).getPlayListVideos().get(i).getDetail(), Item.class);
                                            itemList.add(item1);
                                        }

                                        // Same path as the favorites menu: decode every video and
                                        // pass the whole list to MainActivity.
                                        MainActivity.loadVideos(itemList, context);

                                        break;
                                    case R.id.play_list_rename:
                                        // Builds the same dialog layout as playlist creation, but
                                        // starts it filled with the current name.
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                                        LayoutInflater inflater = getActivity().getLayoutInflater();
                                        final View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                                        dialogBuilder.setView(dialogView);
                                        final EditText edt = (EditText) dialogView.findViewById(R.id.edit1);
                                        edt.setText(items.get(position).getName());
                                        // Moves the cursor to the end of the prefilled name, so
                                        // typing adds to it instead of overwriting it.
                                        edt.setSelection(edt.getText().toString().length());
                                        dialogBuilder.setTitle("Rename Playlist");
                                        dialogBuilder.setCancelable(false);
                                        dialogBuilder.setMessage(null);
                                        dialogBuilder.setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        });
                                        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });
                                        final AlertDialog dialog = dialogBuilder.create();

                                        dialog.show();
                                        // As with creation, the positive button's handler is
                                        // replaced after show so an empty name keeps the dialog
                                        // open.
                                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (edt.getText().toString().trim().equals("")) {
                                                    edt.setError("Please enter playlist name");
                                                    edt.requestFocus();
                                                } else {
                                                    dialog.dismiss();
                                                    DBHelper dbHelper = new DBHelper(getActivity());
                                                    // The database keys playlists by id, passed here as
                                                    // a string, so renaming does not depend on the old
                                                    // name.
                                                    dbHelper.renamePlayList(edt.getText().toString(), "" + items.get(position).getId());
                                                    // items is the fragment's list, so this reload
                                                    // refreshes playListItemList too.
                                                    // notifyDataSetChanged then redraws the rows without
                                                    // a new adapter.
                                                    items.clear();
                                                    items.addAll(MyMusicPlayListFragment2.this.dbHelper.getAllPlayList());
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                                        break;
                                    case R.id.play_list_delete:
                                        DBHelper dbHelper = new DBHelper(getActivity());
                                        // Removes the playlist and its stored videos from the
                                        // database. The row is then dropped from the in-memory
                                        // list at the bound position rather than reloaded.
                                        dbHelper.deletePlayListAndVideo(String.valueOf(items.get(position).getId()));
                                        items.remove(position);
                                        notifyDataSetChanged();

                                        break;
                                }
                                return true;
                            }
                        });

                        popup.show(); //showing popup menu
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so changes made by the fragment's refresh
            // paths show up once the adapter is reset or notified.
            return items.size();
        }

    }


    /**
     * Decodes the whole array as one image; BitmapFactory returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap convertByteArrayToBitmap(byte[] byteArrayToBeCOnvertedIntoBitMap) {
        return BitmapFactory.decodeByteArray(byteArrayToBeCOnvertedIntoBitMap, 0, byteArrayToBeCOnvertedIntoBitMap.length);
    }


    /**
     * Shows a child screen above the list inside this fragment's own container, using the child
     * fragment manager.
     */
    public void openFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The animations must be set before add to apply to it. The pop pair plays when the back
        // stack pops this entry.
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // add keeps the playlist list under the new fragment instead of replacing it. The class
        // name is used as the tag.
        fragmentTransaction.add(R.id.playlist_frame, fragment, fragment.getClass().getName());
        // Putting the transaction on the back stack lets Back remove the child, and that brings
        // the entry count back to zero for the reload listener.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
