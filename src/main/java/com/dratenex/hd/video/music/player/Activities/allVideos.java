/*
 * Shows a list of videos, either those under one folder path or every video the repository
 * returns, and lets the user play one or act on several at once. onCreate reads the folder extras
 * and starts VideosLoader, which fills the shared videos field off the main thread and only
 * afterwards builds videoAdapter and attaches it to the list. Tapping a row hands the whole videos
 * list plus the row index to VideoPlayerActivity. A long press opens a multi-choice action mode
 * whose listener keeps selectedVideos in step with the checked rows; the delete and details
 * actions read that list, and VideosDeleter uses it together with the stored actionMode to remove
 * rows and close the mode.
 */
package com.dratenex.hd.video.music.player.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;
import com.dratenex.hd.video.music.player.adapters.VideoListAdapter;
import com.dratenex.hd.video.music.player.models.VideoInfo;
import com.dratenex.hd.video.music.player.utils.FileSizeFormatter;
import com.dratenex.hd.video.music.player.utils.VideoRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class allVideos extends AppCompatActivity {

    private ListView listView;
    /**
     * VideosLoader replaces this list wholesale on its background thread, so anything reading it
     * before onVideosLoaded sees the initial empty list; the player intent serializes whichever
     * list is current.
     */
    private List<VideoInfo> videos = new ArrayList<>();
    /**
     * Holds the entries checked in the current action mode: onCreateActionMode empties it,
     * onItemCheckedStateChanged adds and removes entries, and both the details dialog and
     * VideosDeleter read it.
     */
    private List<VideoInfo> selectedVideos = new ArrayList<>();
    /**
     * Stays null until onVideosLoaded assigns it, which is also the first moment the list view has
     * an adapter and can show rows.
     */
    private VideoListAdapter videoAdapter;
    /**
     * Assigned only when the delete action is chosen, so onVideosDeleted can finish that same
     * action mode after the rows are gone.
     */
    private ActionMode actionMode;

    /**
     * Set from the "path" and "name" extras; when either is non-null the loader queries one
     * folder, otherwise it loads every video.
     */
    private String path;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_videos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        name = getIntent().getStringExtra("name");
        path = getIntent().getStringExtra("path");
        listView = (ListView) findViewById(R.id.listview);

        // Loading starts before any adapter exists, so the list stays empty until the task's
        // onPostExecute attaches one on the main thread.
        new VideosLoader().execute();


        getSupportActionBar().setTitle("VIDEOS");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // On API 23 and later the player opens only once the app may write system
                // settings; otherwise the user is sent to that settings screen and the tap does
                // nothing more. Older versions open the player directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getApplicationContext())) {
                        Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        // pos matches an index in videos because the adapter was built from that
                        // same list; the index and the list travel together in one bundle under
                        // "video_info".
                        bundle.putInt("video_index", pos);
                        bundle.putSerializable("video_list", (Serializable) videos);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission is required", Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The "package:" data URI points the settings screen at this app's own
                        // entry.
                        intent2.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent2, 0);
                    }
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", pos);
                    bundle.putSerializable("video_list", (Serializable) videos);
                    intent.putExtra("video_info", bundle);
                    startActivity(intent);
                }

            }
        });
        // Multi-choice modal mode turns a long press into an action mode and reports each checked
        // or unchecked row to the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Counts checked rows for the title and is reset with selectedVideos whenever a new
            // mode starts. Example: checking rows 2 and 5, then unchecking row 2, leaves 1, so the
            // title reads "1 Item is selected".
            private int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    selectedVideos.add(videoAdapter.getItem(position));
                    selectedCount++;
                } else {
                    // List.remove(Object) drops the first entry equal to the adapter's item, so
                    // unchecking removes the entry that checking added.
                    selectedVideos.remove(videoAdapter.getItem(position));
                    selectedCount--;
                }
                // Keeps the adapter's own checked flags in step so rows can draw their selected
                // state.
                videoAdapter.setItemChecked(position, checked);

                if(selectedCount==1)
                {
                    mode.setTitle(selectedCount + " Item is selected");
                }
                else {
                    mode.setTitle(selectedCount + " Items are selected");
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Each new mode starts from an empty selection, so entries from an earlier mode
                // never reach delete or details.
                selectedCount = 0;
                selectedVideos.clear();
                getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework this callback made no change to the menu.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:

                        LayoutInflater factory1;
                        final  View dialogView;
                        factory1 = LayoutInflater.from(getApplicationContext());
                        dialogView = factory1.inflate(R.layout.dialog_box_delete,null);

                        TextView m = (TextView) dialogView.findViewById(R.id.message);
                        TextView t = (TextView) dialogView.findViewById(R.id.title_text);

                        t.setText(getResources().getString(R.string.delete_video));
                        m.setText(getResources().getString(R.string.this_will_delete_video));
                        final Button ok =(Button) dialogView.findViewById(R.id.btn_ok);
                        Button cancel =(Button) dialogView.findViewById(R.id.btn_cancel);
                        final Dialog deleteDialog = new Dialog(allVideos.this);
                        deleteDialog.setContentView(dialogView);
                        deleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        deleteDialog.show();

                        // Stored before OK can be pressed, so the deleter finishes the mode this
                        // menu belongs to.
                        actionMode = mode;
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The task reads selectedVideos when it runs; the dialog closes at
                                // once while the action mode stays open until onVideosDeleted
                                // finishes it.
                                new VideosDeleter().execute();
                                deleteDialog.dismiss();

                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        });
                        // Returns false even though the item was handled; the mode is closed later
                        // by the deleter, or left open on cancel.
                        return false;
                    case R.id.info:
                        Button ok2;
                        View textEntryView;
                        // Exactly one selected video gets the full details dialog; any other
                        // count, including zero, gets the count and the summed size.
                        if (selectedVideos.size() == 1) {
                            factory1 = LayoutInflater.from(getApplicationContext());

                            textEntryView = factory1.inflate(R.layout.dialog_box_details_video, null);
                            final TextView video_title =(TextView) textEntryView.findViewById(R.id.video_title);
                            final TextView video_name =(TextView) textEntryView.findViewById(R.id.video_name);
                            final TextView video_path = (TextView) textEntryView.findViewById(R.id.video_path);
                            final TextView video_date = (TextView) textEntryView.findViewById(R.id.video_date_added);
                            final TextView video_mime= (TextView) textEntryView.findViewById(R.id.video_mime);
                            final TextView video_resolution=(TextView) textEntryView.findViewById(R.id.video_resolution);
                            final TextView video_duration=(TextView) textEntryView.findViewById(R.id.video_duration);
                            final TextView video_size = (TextView) textEntryView.findViewById(R.id.video_size);
                            ok2=(Button) textEntryView.findViewById(R.id.btn_ok);

                            // Fields are filled only for a non-null entry; otherwise the dialog
                            // still opens with the layout's default text and a toast shows the
                            // selection size.
                            if (selectedVideos.get(0)!=null) {

                                video_title.setText(selectedVideos.get(0).getTitle());
                                video_name.setText(selectedVideos.get(0).getName());
                                video_path.setText(selectedVideos.get(0).getPath());
                                video_date.setText(selectedVideos.get(0).getDateAdded());
                                video_mime.setText(selectedVideos.get(0).getMimeType());
                                video_resolution.setText(selectedVideos.get(0).getResolution());
                                video_duration.setText(selectedVideos.get(0).getDuration());
                                video_size.setText(selectedVideos.get(0).getFormattedSize());
                            }
                            else {
                                Toast.makeText(allVideos.this, "Size " + selectedVideos.size(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            factory1 = LayoutInflater.from(allVideos.this);

                            textEntryView = factory1.inflate(R.layout.dialog_box_details_multiple_video, null);

                            final TextView video_size = (TextView) textEntryView.findViewById(R.id.video_size);
                            ok2 = (Button) textEntryView.findViewById(R.id.btn_ok);
                            final TextView t2 = (TextView) textEntryView.findViewById(R.id.total_selected);

                            t2.setText(selectedVideos.size() + "");
                            // Sizes are summed as a long before formatting: 700,000,000 plus
                            // 1,500,000,000 gives 2,200,000,000, past the int range.
                            long size = 0;
                            for (VideoInfo v : selectedVideos) {
                                size = size + v.getSize();
                            }
                            video_size.setText(FileSizeFormatter.formatSize(size, false));
                        }
                        // Both branches above assign textEntryView and ok2, so this single dialog
                        // setup serves either layout.
                        final Dialog detailsDialog = new Dialog(allVideos.this);
                        detailsDialog.setContentView(textEntryView);
                        detailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        detailsDialog.show();
                        ok2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                detailsDialog.dismiss();
                            }
                        });
                        return false;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, including actionMode.finish() after deletion, and
                // clears only the adapter's checked flags; selectedVideos is emptied when the next
                // mode is created.
                videoAdapter.clearSelection();
            }
        });
    }

   /**
    * Deletes the selected videos on a background thread, then updates the list and closes the
    * action mode on the main thread, where AsyncTask delivers onPostExecute.
    */
   private class VideosDeleter extends AsyncTask<Void, Void, Void> {

       @Override
       protected Void doInBackground(Void... voids) {
           deleteSelectedVideos(voids);
           return null;
       }

       @Override
       protected void onPostExecute(Void aVoid) {
           onVideosDeleted(aVoid);
           super.onPostExecute(aVoid);
       }

       protected Void deleteSelectedVideos(Void... params) {
           VideoRepository repository = new VideoRepository(getApplicationContext());
           // The repository receives the live selectedVideos list, the same object the selection
           // listener edits.
           repository.deleteVideos(selectedVideos);
           return null;
       }

       protected void onVideosDeleted(Void aVoid) {
           // Files go through the repository first; then the same list is removed from the
           // adapter here on the main thread, so both act on identical entries.
           videoAdapter.removeVideos(selectedVideos);
           videoAdapter.notifyDataSetChanged();
           // Finishing the mode triggers onDestroyActionMode, which clears the adapter's checked
           // rows.
           actionMode.finish();
       }
   }

    /**
     * Fetches the videos off the main thread and attaches the adapter in onPostExecute.
     */
    private class VideosLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadVideos(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onVideosLoaded(aVoid);
        }

        protected Void loadVideos(Void... params) {
            // Either extra selects the folder query, and only path is passed to it; with neither
            // extra every video is loaded.
            if (path != null || name != null) {
                videos = new VideoRepository(getApplicationContext()).getVideosInFolder(path);
            } else {
                VideoRepository repository = new VideoRepository(getApplicationContext());
                videos = repository.getAllVideos();
            }
            return null;
        }

        protected void onVideosLoaded(Void aVoid) {
            // Built here rather than in doInBackground because views may only be touched on the
            // main thread, where onPostExecute runs.
            videoAdapter = new VideoListAdapter(getApplicationContext(), videos);
            listView.setAdapter(videoAdapter);
            super.onPostExecute(aVoid);
        }
    }
}
