/*
 * Lists the folders that hold videos and opens allVideos for a tapped folder, passing its path and
 * name as extras. FoldersLoader calls getAllVideos and then getFolders on one repository instance
 * off the main thread, stores the result in the shared folders field, and builds the adapter on
 * the main thread. A long press starts a multi-choice action mode that keeps two parallel
 * selections, folder paths for deletion and FolderInfo objects for the details dialog, and both
 * are emptied when a new mode begins. Confirming delete starts FoldersDeleter, which hands
 * selectedPaths to the repository and then removes the same paths from the adapter.
 */
package com.dratenex.hd.video.music.player.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.omegaappatore.hd.video.hd1080p.player.flv.R;
import com.dratenex.hd.video.music.player.adapters.FolderListAdapter;
import com.dratenex.hd.video.music.player.models.FolderInfo;
import com.dratenex.hd.video.music.player.utils.FileSizeFormatter;
import com.dratenex.hd.video.music.player.utils.VideoRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class folders extends AppCompatActivity {
    private ListView listView;
    /**
     * FoldersLoader replaces this list; the click handler indexes it by row position, which lines
     * up because the adapter is built from the same list.
     */
    private List<FolderInfo> folders = new ArrayList<>();
    /**
     * Paths of the checked folders, handed to the repository and the adapter on delete.
     */
    private List<String> selectedPaths = new ArrayList<>();
    /**
     * The checked FolderInfo objects, read by the details dialog; updated together with
     * selectedPaths on every check change.
     */
    private List<FolderInfo> selectedFolders = new ArrayList<>();
    private FolderListAdapter folderAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        listView = (ListView) findViewById(R.id.listview);

        // The list stays empty until onFoldersLoaded attaches an adapter on the main thread.
        new FoldersLoader().execute();

        // onResume runs after onCreate and calls setTitle with a different string each time the
        // activity resumes.
        getSupportActionBar().setTitle("All Videos Folders");

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(getApplicationContext(), allVideos.class);
                // Inside this class, folders names the list field rather than the class, because a
                // variable in scope takes precedence over a type of the same name.
                intent.putExtra("path", folders.get(pos).getPath());
                intent.putExtra("name", folders.get(pos).getName());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Returning false leaves the long press to the list's multi-choice mode, which
                // starts the action mode.
                return false;
            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            private int selectedCount = 0;

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    selectedCount++;
                    selectedPaths.add(folderAdapter.getItem(position).getPath());
                    selectedFolders.add(folderAdapter.getItem(position));
                } else {
                    // List.remove(Object) drops the first equal path and the first equal folder,
                    // undoing what the checked branch added.
                    selectedPaths.remove(folderAdapter.getItem(position).getPath());
                    selectedFolders.remove(folderAdapter.getItem(position));
                    selectedCount--;
                }
                folderAdapter.setItemChecked(position, checked);
                // Example: three checked folders give the title "3 selected".
                mode.setTitle(selectedCount + " selected");

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // A new mode resets the count and both selections, so earlier picks never reach
                // delete or details.
                selectedCount = 0;
                selectedPaths.clear();
                selectedFolders.clear();
                getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework this callback made no change to the menu.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        LayoutInflater factory1;
                        final View dialogView;
                        factory1 = LayoutInflater.from(getApplicationContext());
                        dialogView = factory1.inflate(R.layout.dialog_box_delete, null);

                        TextView m = (TextView) dialogView.findViewById(R.id.message);
                        TextView t = (TextView) dialogView.findViewById(R.id.title_text);

                        t.setText(getResources().getString(R.string.delete_folder));
                        m.setText(getResources().getString(R.string.this_will_delete_folder));
                        final Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
                        Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
                        // Dialogs need an activity context to get a window token
                        final Dialog deleteDialog = new Dialog(folders.this);
                        deleteDialog.setContentView(dialogView);
                        deleteDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Looks up the platform title divider by resource name; the null check
                        // below covers themes where no such view is found.
                        int dividerId = deleteDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = deleteDialog.findViewById(dividerId);
                        if (divider != null) divider.setBackgroundColor(Color.TRANSPARENT);
                        deleteDialog.show();
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // mode.finish() clears the adapter's checks through
                                // onDestroyActionMode but leaves selectedPaths in place for the
                                // deleter, since only onCreateActionMode empties it.
                                selectedCount = 0;
                                new FoldersDeleter().execute();
                                deleteDialog.dismiss();
                                mode.finish();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        });
                        // Returns false even though the item was handled; the mode is finished
                        // from the OK button instead.
                        return false;

                    case R.id.menu_details:
                        // Exactly one selected folder gets the full details dialog; any other
                        // count, including zero, gets the count and the summed size.
                        if (selectedFolders.size() == 1) {
                            LayoutInflater factory;
                            final  View dialogView1;
                            factory = LayoutInflater.from(getApplicationContext());

                            dialogView1 = factory.inflate(R.layout.dialog_box_details_folder,null);
                            final TextView name = (TextView) dialogView1.findViewById(R.id.folder_name);
                            final TextView path = (TextView) dialogView1.findViewById(R.id.folder_path);
                            final TextView totalVideos = (TextView) dialogView1.findViewById(R.id.total_videos);
                            final TextView folderSize = (TextView) dialogView1.findViewById(R.id.size);
                            Button ok1=(Button) dialogView1.findViewById(R.id.btn_ok);

                            name.setText(selectedFolders.get(0).getName());
                            path.setText(selectedFolders.get(0).getPath());
                            // Locale.US keeps plain ASCII digits whatever the device locale, so 12
                            // always shows as "12".
                            totalVideos.setText(String.format(Locale.US, "%d", selectedFolders.get(0).getTotalVideos()));
                            folderSize.setText(FileSizeFormatter.formatSize(selectedFolders.get(0).getSize(), false));
                            final Dialog detailsDialog = new Dialog(folders.this);
                            detailsDialog.setContentView(dialogView1);
                            detailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                            detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            int dividerId1 = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);

                            View divider1 = detailsDialog.findViewById(dividerId1);
                            if (divider1 != null) divider1.setBackgroundColor(Color.TRANSPARENT);
                            detailsDialog.show();
                            ok1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    detailsDialog.dismiss();
                                }
                            });
                        } else {
                            LayoutInflater factory2;
                            final Button ok2;
                            final  View dialogView2;

                            factory2 = LayoutInflater.from(getApplicationContext());
                            dialogView2 = factory2.inflate(R.layout.dialog_box_details_multiple_folder, null);

                            final TextView video_size = (TextView) dialogView2.findViewById(R.id.video_size);
                            ok2 = (Button) dialogView2.findViewById(R.id.btn_ok);
                            final TextView t2 = (TextView) dialogView2.findViewById(R.id.total_selected);

                            t2.setText(selectedFolders.size() + "");
                            // Summed as a long: two folders of 1,500,000,000 each give
                            // 3,000,000,000, past the int range.
                            long size = 0;
                            for (int i = 0; i < selectedFolders.size(); i++) {
                                size = size + selectedFolders.get(i).getSize();
                            }
                            video_size.setText(FileSizeFormatter.formatSize(size, false));
                            final Dialog detailsDialog = new Dialog(folders.this);
                            detailsDialog.setContentView(dialogView2);
                            detailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                            detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            int dividerId2 = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider2 = detailsDialog.findViewById(dividerId2);
                            if (divider2 != null) divider2.setBackgroundColor(Color.TRANSPARENT);
                            detailsDialog.show();
                            ok2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    detailsDialog.dismiss();
                                }
                            });
                        }
                        return false;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends and clears only the adapter's checked flags, not
                // selectedPaths or selectedFolders.
                folderAdapter.clearSelection();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so this title is set each time the activity comes back to the
        // front.
        setTitle("All Videos");
        super.onResume();
    }

    /**
     * Builds the folder list off the main thread and attaches the adapter in onPostExecute.
     */
    public class FoldersLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFoldersLoaded(aVoid);
        }

        protected Void loadFolders(Void... params) {
            VideoRepository repository = new VideoRepository(getApplicationContext());
            // The return value of getAllVideos is not used; only the list from getFolders on this
            // same instance is kept.
            repository.getAllVideos();
            folders = repository.getFolders();
            return null;
        }

        protected void onFoldersLoaded(Void aVoid) {
            // Created here because views may only be touched on the main thread, where
            // onPostExecute runs.
            folderAdapter = new FolderListAdapter(getApplicationContext(), folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Deletes the selected folders on a background thread, then drops the same paths from the
     * adapter on the main thread.
     */
    private class FoldersDeleter extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            deleteSelectedFolders(voids);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFoldersDeleted(aVoid);
        }

        protected Void deleteSelectedFolders(Void... params) {
            VideoRepository repository = new VideoRepository(getApplicationContext());
            // Receives the live selectedPaths list gathered while the action mode was open.
            repository.deleteFolders(selectedPaths);
            return null;
        }

        protected void onFoldersDeleted(Void aVoid) {
            // The adapter's rows change on the main thread, after the background step, with the
            // same selectedPaths list that the repository got.
            folderAdapter.removeFolders(selectedPaths);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(aVoid);
        }
    }
}
