/*
 * Shows hidden files as grid items with a thumbnail, a check mark while selected, and a marker for
 * files on non-internal storage volumes, and runs a contextual action mode to delete, unhide,
 * select all or deselect all of them. Selection is held by a SelectionController keyed on the
 * tag_position tag that onBindViewHolder writes, so every index it returns is a position in files.
 * Taps and long presses come back through itemClickListener; outside selection mode a tap opens
 * the file with a view intent started by the hosting HidePhotoActivity, whose file operator,
 * refreshList and pendingPath the adapter uses. Redraws of toggled items go through the wrapping
 * AdRecyclerAdapter given to setAdapter, at positions recorded in tagMap during binding.
 */
package com.jalrito.secret.gallery.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrito.advertisement.banner.recycler.ItemAdapter;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.ui.HidePhotoActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import d.g.b.a.selection.SelectionController;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import folder.chooser.FolderChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerViewHidePhotoAdapter extends ItemAdapter<HideFile, RecyclerViewHidePhotoAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Also used as the HidePhotoActivity host: the delete and open paths call its getFileOperator,
     * and the unhide path reads its fileOperator field.
     */
    private final Context context;
    /**
     * Index space for every selection index; setFiles replaces it.
     */
    private List<HideFile> files;
    private final TypedValue typedValue = new TypedValue();
    private final SelectionController selectionTracker;
    /**
     * Filled once in the constructor from StorageUtils.getVolumes and read by getVolumeIndex on
     * each bind.
     */
    private final List<StorageUtils.StorageInfo> removableVolumes;

    // adapter position -> position in the ad-wrapped list
    HashMap tagMap = new HashMap<>();

    public RecyclerViewHidePhotoAdapter(List<HideFile> files, final Context context) {
        this.context = context;
        removableVolumes = new ArrayList<>();
        // The controller is keyed on R.id.tag_position, the same tag onBindViewHolder sets last
        // and the open path reads back, so both sides agree on which position a view shows.
        selectionTracker = new SelectionController(context, R.id.tag_position);
        // Passing the callback here means the action mode built by the controller uses the menu
        // and handlers defined in actionModeCallback.
        selectionTracker.setCallback(actionModeCallback);
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        // Only non-internal volumes are kept, so files on internal storage never match in
        // getVolumeIndex.
        for (StorageUtils.StorageInfo storage : StorageUtils.getVolumes(context.getApplicationContext())) {
            if (!storage.internal) {
                removableVolumes.add(storage);
            }
        }
        this.files = files;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Builds a title from the selected count and the list size, e.g. 3 selected out of 20 files
     * gives "3/20 selected". It needs an active action mode, since getActionMode() is dereferenced
     * directly.
     */
    public void updateSelectionTitle() {
        selectionTracker.getActionMode().setTitle("" + selectionTracker.getSelectedIds().size() + "/" + files.size() + " selected");
    }

    /**
     * Handles the contextual bar: creation sets up the menu, item clicks run the actions, and
     * destruction ends the selection in the controller.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Only Select all starts visible; the two items swap visibility as the user switches
            // between them. All three actions are forced into the overflow menu.
            mode.getMenuInflater().inflate(R.menu.list_select_hide_file_menu, menu);
            selectAllItem = menu.findItem(R.id.select_all);
            selectAllItem.setVisible(true);
            deselectAllItem = menu.findItem(R.id.deselect_all);
            deselectAllItem.setVisible(false);
            menu.findItem(R.id.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            deselectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            return true;
        }

        // Kept on the callback so onActionItemClicked can flip their visibility after menu
        // creation.
        public MenuItem selectAllItem;
        public MenuItem deselectAllItem;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    MaterialDialog.Builder deleteDialogBuilder = new MaterialDialog.Builder(RecyclerViewHidePhotoAdapter.this.context);
                    deleteDialogBuilder.title(R.string.delete);
                    deleteDialogBuilder.content(R.string.message_question_sure);
                    deleteDialogBuilder.positiveText(android.R.string.ok);
                    deleteDialogBuilder.negativeText(android.R.string.cancel);
                    deleteDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Each selected index is looked up in files; the database record is
                            // removed only when HideFileOps.deleteFileAt reports success, so a
                            // file that failed to delete keeps its record.
                            for (Integer index : selectionTracker.getSelectedIds()) {
                                // Files whose parent folder does not pass the write check (1) are
                                // skipped, so they keep both their file and their database record.
                                if (((HidePhotoActivity) context).getFileOperator().checkWriteAccess(new File(files.get(index).getFilePath()).getParentFile(), context) != 1) {
                                    continue;
                                }
                                boolean delete = HideFileOps.deleteFileAt(files.get(index).getFilePath(), context);
                                if (delete) {
                                    Logger.verbose(this.toString(), "delete photo: " + files.get(index).getFilePath());
                                    HideFileRepository.deleteHideFile(context, files.get(index).getId());
                                }
                            }
                            // Finishing the mode triggers onDestroyActionMode and so endSelection,
                            // before the activity reloads the list.
                            mode.finish();
                            if (context instanceof HidePhotoActivity) {
                                ((HidePhotoActivity) context).refreshList();
                            }
                        }
                    });
                    deleteDialogBuilder.show();
                    return true;
                case R.id.unhide:
                    // The adapter only opens the folder chooser here; the unhiding itself is left
                    // to the activity, which the chooser calls back.
                    if (context instanceof HidePhotoActivity) {
                        FolderChooserDialog.Builder unHideBuilder = new FolderChooserDialog.Builder((HidePhotoActivity) context, ((HidePhotoActivity) context).fileOperator);
                        unHideBuilder.setShowHidden(true);
                        unHideBuilder.setPositiveLabel(R.string.choose);
                        unHideBuilder.setNegativeLabel(android.R.string.cancel);
                        unHideBuilder.setInitialPath("init");
                        unHideBuilder.showDialog();
                    }
                    return true;
                case R.id.select_all:
                    // Clearing first matters because toggleSelection flips state. With 4 files and
                    // 0 and 2 already selected, toggling 0..3 without clearing would leave only 1
                    // and 3 selected; after clearing, all four end up selected.
                    selectionTracker.clearSelection();
                    for (int i = 0; i < files.size(); i++) {
                        selectionTracker.toggleSelection(i);
                    }
                    updateSelectionTitle();
                    selectAllItem.setVisible(false);
                    deselectAllItem.setVisible(true);
                    return true;
                case R.id.deselect_all:
                    // Toggles each currently selected index, which unselects it.
                    for (Integer index : selectionTracker.getSelectedIds()) {
                        selectionTracker.toggleSelection(index);
                    }
                    updateSelectionTitle();
                    selectAllItem.setVisible(true);
                    deselectAllItem.setVisible(false);
                    return true;
            }
            // Any other menu item is left unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            selectionTracker.endSelection();
        }
    };

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Safe to call when no action mode is open, because it does nothing then.
     */
    public void finishSelection() {
        if (selectionTracker.getActionMode() != null) {
            selectionTracker.getActionMode().finish();
        }
    }

    /**
     * Maps each selected position to the file's id as a string, in the order the controller
     * returns the positions.
     */
    public List<String> getSelectedIds() {
        List<String> result = new ArrayList<>();
        for (Integer index : selectionTracker.getSelectedIds()) {
            result.add(files.get(index).getId().toString());
        }
        return result;
    }

    /**
     * Same mapping as getSelectedIds, but returns each selected file's stored path.
     */
    public List<String> getSelectedPaths() {
        List<String> result = new ArrayList<>();
        for (Integer index : selectionTracker.getSelectedIds()) {
            result.add(files.get(index).getFilePath());
        }
        return result;
    }

    /**
     * Returns the index of the first removable volume whose path occurs anywhere in the given
     * path, or -1 when none does. For example, a file under a volume with index 2 yields 2.
     */
    private int getVolumeIndex(String path) {
        for (StorageUtils.StorageInfo info : removableVolumes) {
            if (path.contains(info.path)) {
                return info.getIndex();
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        // Each new item view is registered with the controller so that its clicks reach the
        // selection logic. The listener is set again on every creation, with the same
        // itemClickListener each time.
        final ViewHolder holder = new ViewHolder(context);
        selectionTracker.register(holder);
        selectionTracker.setListener(itemClickListener);
        return holder;
    }

    @Override
    public HideFile getItem(int i) {
        return files.get(i);
    }

    /**
     * Receives the controller's events. A long press refreshes the title, a toggle redraws the
     * item through the ad adapter, and a change either refreshes the title or opens the file.
     */
    private SelectionController.SelectionCallback itemClickListener = new SelectionController.SelectionCallback() {
        @Override
        public boolean onLongClick(View itemView) {
            updateSelectionTitle();
            return true;
        }

        @Override
        public void onSelectionToggled(int index) {
            // tagMap only has entries for positions that have been bound. An index that was never
            // bound is skipped instead of being redrawn at a wrong position.
            if (tagMap.get(index) != null) {
                adapter.notifyItemChanged((int) tagMap.get(index));
            }
        }

        @Override
        public void onSelectionChanged(final View itemView, boolean newSelectionState) {
            // A true state means the item just became selected, so only the count in the title
            // changes.
            if (newSelectionState) {
                updateSelectionTitle();
            } else {
                // A tap outside selection mode opens the file instead of selecting it, and only
                // for files whose parent folder passes the write check (1).
                if (selectionTracker.getActionMode() == null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This position comes from the tag set at the end of onBindViewHolder, so it
                    // indexes files.
                    final int index = (int) itemView.getTag(R.id.tag_position);
                    File file = new File(files.get(index).getFilePath());
                    if (file.getParentFile() != null) {
                        if (((HidePhotoActivity) context).getFileOperator().checkWriteAccess(file.getParentFile(), context.getApplicationContext()) == 1) {
                            if (file.exists()) {
                                // The file is viewed under the path returned here, and that path
                                // is also what the activity keeps as pendingPath.
                                final String path = HideFileOps.renameHideFileToPlay(files.get(index).getFilePath(), context);
                                File mediaFile = new File(path);
                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
                                if (type == null) {
                                    type = "image/*";
                                }
                                // From Android N onward a content URI from the app's FileProvider,
                                // whose authority is the package name plus ".provider", is sent
                                // with a read grant. If the provider rejects the file, a toast is
                                // shown and the exception is logged.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    try {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider",
                                                mediaFile), type);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(context, R.string.do_not_support_to_play, Toast.LENGTH_LONG).show();
                                        MainApplication.logException(e);
                                    }
                                } else {
                                    // Before Android N a plain file URI is used.
                                    intent.setDataAndType(Uri.fromFile(mediaFile), type);
                                }
                                // The renamed path is also sent as an extra, besides being kept as
                                // pendingPath on the activity.
                                intent.putExtra("INTENT_HIDE_FILE_PLAY", path);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                // The result comes back to the activity under request code 125.
                                if (context instanceof HidePhotoActivity) {
                                    ((HidePhotoActivity) context).startActivityForResult(intent, 125);
                                    ((HidePhotoActivity) context).pendingPath = path;
                                }

                            } else {
                                // The file is in the list but no longer on disk, so only a message
                                // is shown.
                                Toast.makeText(context, R.string.file_processed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
            }
        }
    };

    @Override
    public void onBindViewHolder(ItemHolder<ViewHolder> vh, int position) {
        final ViewHolder holder = vh.getItemView();
        // Records the holder's tag_position_with_ad value under this adapter position;
        // onSelectionToggled reads it to redraw the right row in the wrapping adapter.
        tagMap.put(position, holder.getTag(R.id.tag_position_with_ad));
        // Views are reused, so the check mark is set explicitly in both states, never only shown.
        if (selectionTracker.isSelected(position)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        final HideFile file = files.get(position);
        holder.titleView.setText(file.getTitle());
        // Files that are hf files or have an image extension get the same centre-cropped Glide
        // load. Any other path leaves imageView untouched.
        if (FileUtils.isHfFile(file.getFilePath())) {
            Glide.with(context)
                    .load(file.getFilePath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading))
                    .into(holder.imageView);
        } else if (FileUtils.hasImageExtension(file.getFilePath())) {
            Glide.with(context)
                    .load(file.getFilePath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_loading)
                            .error(R.drawable.ic_loading))
                    .into(holder.imageView);
        }

        // -1 hides both markers; 0 shows the card icon without a number; a larger index also shows
        // the number. For example, volume index 2 shows the icon and "2".
        Integer volumeIndex = getVolumeIndex(file.getFilePath());
        if (volumeIndex >= 0) {
            holder.sdCardIcon.setVisibility(View.VISIBLE);
            if (volumeIndex > 0) {
                holder.numberView.setVisibility(View.VISIBLE);
                holder.numberView.setText(volumeIndex.toString());
            } else {
                holder.numberView.setVisibility(View.GONE);
            }
        } else {
            holder.sdCardIcon.setVisibility(View.GONE);
            holder.numberView.setVisibility(View.GONE);
        }
        // Set last, after all other binding, so the controller and the tap handler read the
        // position this view now shows.
        holder.setTag(R.id.tag_position, position);
    }

    public interface SelectionListener {

    }

    /**
     * Each item is a FrameLayout that inflates its own layout and caches its child views, so
     * binding does no lookups.
     */
    protected class ViewHolder extends FrameLayout {

        public ImageView imageView;
        public TextView titleView;
        public ImageView sdCardIcon;
        public ImageView checkView;
        public TextView numberView;

        public ViewHolder(Context ctx) {
            super(ctx);
            inflate(ctx, R.layout.view_hide_photo_item_recycler, this);
            imageView = findViewById(R.id.image);
            titleView = findViewById(R.id.text);
            sdCardIcon = findViewById(R.id.sd_card);
            numberView = findViewById(R.id.number_sdcard);
            checkView = findViewById(R.id.image_check);
        }
    }

    private SelectionListener selectionListener;

    /**
     * Replaces the list and redraws every item. The controller's selected positions are left as
     * they are, so they now index the new list.
     */
    public void setFiles(List<HideFile> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private AdRecyclerAdapter adapter;

    /**
     * Must be set before a bound item is toggled, since onSelectionToggled calls notifyItemChanged
     * on it.
     */
    public void setAdapter(AdRecyclerAdapter adapter) {
        this.adapter = adapter;
    }
}
