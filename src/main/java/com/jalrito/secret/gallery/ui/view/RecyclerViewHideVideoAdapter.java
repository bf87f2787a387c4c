/*
 * Binds hidden video records to item views shown inside an ad-wrapping adapter, with thumbnail,
 * size, duration, resolution and a marker for files on removable storage, and runs multi-select
 * through a SelectionController and an ActionMode menu. A tap with no action mode open renames the
 * hidden file for playback and starts an external player through the HideVideoActivity context;
 * with selection active, taps and long presses refresh the count in the action mode title. The
 * menu selects or clears all rows, deletes the selected files after confirmation, or opens a
 * folder chooser to unhide them. Positions here index files, and positionMap turns them into
 * positions in the wrapped adapter so a toggle repaints the right row.
 */
package com.jalrito.secret.gallery.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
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

import app.gallery.files.HideFileOps;
import app.gallery.files.HideFileRepository;
import d.g.b.a.selection.SelectionController;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import folder.chooser.FolderChooserDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrito.advertisement.banner.recycler.ItemAdapter;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.HideFile;
import com.jalrito.secret.gallery.ui.HideVideoActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecyclerViewHideVideoAdapter extends ItemAdapter<HideFile, RecyclerViewHideVideoAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Used as a plain Context and, in the tap and delete paths, cast to HideVideoActivity without
     * a check, so those paths require that it be that activity.
     */
    private final Context context;

    /**
     * Filled in the constructor with the theme's selectableItemBackground.
     */
    private final TypedValue typedValue = new TypedValue();

    /**
     * Indexes into this list are the positions used by selection, binding and the tap handler;
     * setFiles replaces it.
     */
    private List<HideFile> files;

    /**
     * Keeps the selected positions and owns the ActionMode; it is given R.id.tag_position, the
     * same tag key that onBindViewHolder sets on each view and onSelectionChanged reads.
     */
    private final SelectionController selectionManager;

    /**
     * Non-internal volumes from StorageUtils, collected once in the constructor, so a volume
     * mounted later is not marked until a new adapter is built.
     */
    private List<StorageUtils.StorageInfo> removableVolumes;

    private SelectionListener selectionListener;

    /**
     * The ad-inserting adapter that sits in the RecyclerView; setAdapter must fill it before any
     * selection toggle reaches onSelectionToggled.
     */
    private AdRecyclerAdapter wrappedAdapter;
    // adapter position -> position in the ad-wrapped list
    HashMap positionMap = new HashMap();

    /**
     * Receives events from the SelectionController for every item view registered in
     * onCreateItemView.
     */
    private SelectionController.SelectionCallback clickListener = new SelectionController.SelectionCallback() {
        @Override
        public void onSelectionChanged(View v, boolean selected) {
            // A reported selection change only refreshes the title; otherwise a tap with no action
            // mode open is taken as a request to play the file.
            if (selected) {
                updateSelectionCount();
            } else {
                if (selectionManager.getActionMode() == null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The position onBindViewHolder stored under the same tag key; it indexes
                    // files, not the ad-wrapped list.
                    int position = (int) v.getTag(R.id.tag_position);
                    File file = new File(files.get(position).getFilePath());
                    if (file.getParentFile() != null) {
                        // Any result other than 1 ends the tap here with no message to the user.
                        int access = ((HideVideoActivity) context).getFileHandler().checkWriteAccess(file.getParentFile(), context.getApplicationContext());
                        // 1 means the parent folder can be accessed
                        if (access == 1) {
                            // A file no longer on disk shows the file_processed message instead of
                            // playing.
                            if (file.exists()) {
                                // The hidden file is renamed before playing. Everything after uses
                                // the new path, which the activity also keeps in pendingVideoPath.
                                String newPath = HideFileOps.renameHideFileToPlay(files.get(position).getFilePath(), context);
                                file = new File(newPath);
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(newPath));
                                if (mimeType == null) {
                                    mimeType = "video/*";
                                }
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//使用大于7.0以上版本
                                    try {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // From Android 7.0 a file URI handed to another app throws
                                        // FileUriExposedException, so a content URI from the app's
                                        // FileProvider (authority is the package name plus
                                        // .provider) is used, and the read grant lets the player
                                        // open it.
                                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), mimeType);
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(context, R.string.do_not_support_to_play, Toast.LENGTH_LONG).show();
                                        MainApplication.logException(e);
                                    }
                                } else {
                                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                                }
                                Logger.verbose(toString(), "mimeType : " + mimeType);
                                intent.putExtra("INTENT_HIDE_FILE_PLAY", newPath);

                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                // The activity's task runner starts before the player launches;
                                // the result comes back to the activity's onActivityResult with
                                // request code 125.
                                if (context instanceof HideVideoActivity) {
                                    ((HideVideoActivity) context).startTaskRunner();
                                    try {
                                        ((HideVideoActivity) context).startActivityForResult(intent, 125);
                                    } catch (Exception e) {
                                        try {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//使用大于7.0以上版本
                                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file), "video/*");
                                            } else {
                                                intent.setDataAndType(Uri.fromFile(file), "video/*");
                                            }
                                            ((HideVideoActivity) context).startActivityForResult(intent, 125);
                                        } catch (Exception ex) {
                                            MainApplication.logError(RecyclerViewHideVideoAdapter.this.getClass().getSimpleName() + " : startActivityForResult" + ex.getMessage());
                                            Toast.makeText(context, R.string.please_install_media_player, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    ((HideVideoActivity) context).pendingVideoPath = newPath;
                                }
                            } else {
                                Toast.makeText(context, R.string.file_processed, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Refreshes the count in the title after a long press; returning true consumes the
            // press.
            updateSelectionCount();
            return true;
        }

        @Override
        public void onSelectionToggled(int pos) {
            // Repaints only the toggled row in the ad-wrapped adapter; a position never bound has
            // no entry in positionMap and is skipped, since its wrapped position is unknown.
            if (positionMap.get(pos) != null) {
                wrappedAdapter.notifyItemChanged((Integer) positionMap.get(pos));
            }
        }
    };

    /**
     * Shows the selected count over the total, e.g. 3 chosen of 12 files gives 3/12 selected; an
     * action mode must be open.
     */
    public void updateSelectionCount() {
        selectionManager.getActionMode().setTitle(selectionManager.getSelectedIds().size() + "/" + files.size() + " selected");
    }

    @Override
    public int getItemCount() {
        // Counts files only; the wrapping AdRecyclerAdapter adds its own rows and positions.
        return files.size();
    }

    public void finishActionMode() {
        // Does nothing when no action mode is open.
        if (selectionManager.getActionMode() != null) {
            selectionManager.getActionMode().finish();
        }
    }

    /**
     * Turns each selected position into its file's id as text, in the order the selection set
     * yields them.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (Integer pos : selectionManager.getSelectedIds()) {
            ids.add(files.get(pos).getId().toString());
        }
        return ids;
    }

    /**
     * Like getSelectedIds but returns file paths; positions refer to the current files, so read
     * them before the list is replaced.
     */
    public List<String> getSelectedPaths() {
        List<String> pathList = new ArrayList<>();
        for (Integer pos : selectionManager.getSelectedIds()) {
            pathList.add(files.get(pos).getFilePath());
        }
        return pathList;
    }

    /**
     * Builds and handles the menu that SelectionController shows while in action mode.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        MenuItem selectAllItem;
        MenuItem deselectAllItem;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.list_select_hide_file_menu, menu);

            // Only one of select all and deselect all is visible at a time, and each swaps to the
            // other once used.
            selectAllItem = menu.findItem(R.id.select_all);
            selectAllItem.setVisible(true);

            deselectAllItem = menu.findItem(R.id.deselect_all);
            deselectAllItem.setVisible(false);

            MenuItem deleteItem = menu.findItem(R.id.delete);
            // Delete, select all and deselect all are all kept in the overflow menu.
            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            deselectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean status;
            switch (item.getItemId()) {
                case R.id.select_all:
                    // Clearing first makes the toggles below select every row, because toggling a
                    // selected row would deselect it; with 2 of 5 selected, clearing and then five
                    // toggles gives 5/5.
                    selectionManager.clearSelection();
                    for (int i = 0; i < files.size(); i++) {
                        selectionManager.toggleSelection(i);
                    }
                    updateSelectionCount();
                    selectAllItem.setVisible(false);
                    deselectAllItem.setVisible(true);

                    status = true;
                    break;
                case R.id.deselect_all:

                    // Each selected position is toggled once, turning it off, and the title then
                    // shows 0 over the total.
                    for (Integer pos : selectionManager.getSelectedIds()) {
                        selectionManager.toggleSelection(pos);
                    }
                    updateSelectionCount();

                    selectAllItem.setVisible(true);
                    deselectAllItem.setVisible(false);

                    status = true;
                    break;
                case R.id.delete:
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.title(R.string.delete);
                    builder.content(R.string.message_question_sure);
                    builder.positiveText(android.R.string.ok);
                    builder.negativeText(android.R.string.cancel);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Runs only after the user confirms. Each selected file whose parent
                            // folder passes the write check is removed from disk, and its database
                            // record is deleted only if that worked; a file that fails either step
                            // is skipped and the loop goes on.
                            for (Integer pos : selectionManager.getSelectedIds()) {
                                int permission = ((HideVideoActivity) context).getFileHandler().checkWriteAccess(new File(files.get(pos).getFilePath()).getParentFile(), context);
                                if (permission == 1) {
                                    boolean ok = HideFileOps.deleteFileAt(files.get(pos).getFilePath(), context);
                                    if (ok) {
                                        Logger.verbose(toString(), "delete video: " + files.get(pos).getFilePath());
                                        HideFileRepository.deleteHideFile(context, files.get(pos).getId());
                                    }
                                }
                            }
                            // Ending the action mode ends the selection through
                            // onDestroyActionMode, then the activity reloads the list so the
                            // removed rows go away.
                            mode.finish();
                            if (context instanceof HideVideoActivity) {
                                ((HideVideoActivity) context).refreshList();
                            }

                        }
                    });
                    builder.show();

                    status = true;
                    break;
                case R.id.unhide:
                    // The action mode is left open here, so getSelectedPaths still holds the
                    // selection when a folder is chosen.
                    if (context instanceof HideVideoActivity) {
                        // The chosen folder is delivered to the activity, the chooser's FolderCallback.
                        new FolderChooserDialog.Builder((HideVideoActivity) context, ((HideVideoActivity) context).fileHandler)
                                .setShowHidden(true)
                                .setPositiveLabel(R.string.choose)
                                .setNegativeLabel(android.R.string.cancel)
                                .setInitialPath("init")
                                .showDialog();
                    }
                    status = true;
                    break;
                default:
                    status = false;
                    break;
            }

            return status;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Whatever closes the action mode, including mode.finish after a delete, ends the
            // selection here.
            selectionManager.endSelection();
        }
    };

    /**
     * Sets the action mode callback, resolves the theme attribute into typedValue and takes a
     * snapshot of removable volumes before keeping the list.
     */
    public RecyclerViewHideVideoAdapter(List<HideFile> objects, Context context) {
        this.context = context;
        selectionManager = new SelectionController(context, R.id.tag_position);
        selectionManager.setCallback(actionModeCallback);

        Resources.Theme theme = context.getTheme();

        //括号里的第一个参数表示当前item的background属性，第二个参数表示保存获取的值，第三个参数则是是否需要把这个值解析出剧的资源
        theme.resolveAttribute(R.attr.selectableItemBackground, typedValue, true);

        removableVolumes = new ArrayList<>();
        List<StorageUtils.StorageInfo> list = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageUtils.StorageInfo storage : list) {

            // Internal storage is left out, so only files on removable volumes get the SD card
            // marker.
            if (storage.internal) {
                continue;
            }

            removableVolumes.add(storage);
        }

        this.files = objects;
    }

    /**
     * Returns the index of the first removable volume whose path occurs anywhere in filePath, or
     * -1 if none does; with a volume at /storage/ABCD of index 1, the path /storage/ABCD/a.mp4
     * gives 1.
     */
    private int getVolumeIndex(String filePath) {
        for (StorageUtils.StorageInfo item : removableVolumes) {
            if (filePath.contains(item.path)) {
                return item.getIndex();
            }
        }
        return -1;
    }

    public interface SelectionListener {
    }

    /**
     * Registers each new item view with the selection controller so its taps and long presses
     * reach clickListener; the same listener object is set again on every call.
     */
    @Override
    public ViewHolder onCreateItemView(ViewGroup parent, int viewType) {

        ViewHolder holder = new ViewHolder(context);
        selectionManager.register(holder);
        selectionManager.setListener(clickListener);
        return holder;
    }

    @Override
    public HideFile getItem(int i) {
        return files.get(i);
    }

    @Override
    public void onBindViewHolder(ItemHolder<ViewHolder> wrap, final int position) {
        ViewHolder holder = wrap.getItemView();

        // Stores where this position sits in the ad-wrapped list, read from the view's
        // tag_position_with_ad tag, so onSelectionToggled can notify the right row.
        positionMap.put(position, holder.getTag(R.id.tag_position_with_ad));
        // The check mark is set on every bind because a recycled view keeps its old visibility.
        if (selectionManager.isSelected(position)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        HideFile file = files.get(position);
        holder.title.setText(file.getTitle());
        // Formatter.formatFileSize turns the byte count into short, locale-aware text with a unit
        // such as kB or MB.
        holder.sizeText.setText(Formatter.formatFileSize(context, file.getSize()));
        // Missing duration or size values get empty text, so a recycled view never shows another
        // file's numbers.
        if (file.getDuration() != null) {
            holder.durationText.setText(FileUtils.formatDuration(file.getDuration()));
        } else {
            holder.durationText.setText("");
        }
        if (file.getWidth() != null && file.getHeight() != null) {
            holder.resolutionText.setText(file.getWidth() + "x" + file.getHeight());
        } else {
            holder.resolutionText.setText("");
        }

        // Both branches load the file path with the same centre crop and loading placeholder;
        // Glide takes a frame from a local video file for the thumbnail.
        if (FileUtils.isHfFile(file.getFilePath())) {
            Glide.with(context)
                .load(file.getFilePath())
                .apply(new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading))
                .into(holder.thumbnail);
        } else if (FileUtils.hasVideoExtension(file.getFilePath())) {
            Glide.with(context)
                    .load(file.getFilePath())
                .apply(new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading))
                .into(holder.thumbnail);
        } else {
            FileUtils.hasImageExtension(file.getFilePath());
        }

        // Index 0 shows only the SD card icon, a higher index also shows its number (index 2 shows
        // the icon and 2), and -1 hides both.
        Integer index = getVolumeIndex(file.getFilePath());
        if (index >= 0) {
            holder.sdCardIcon.setVisibility(View.VISIBLE);
            if (index > 0) {
                holder.sdCardCount.setVisibility(View.VISIBLE);
                holder.sdCardCount.setText(index.toString());
            } else {
                holder.sdCardCount.setVisibility(View.GONE);
            }
        } else {
            holder.sdCardIcon.setVisibility(View.GONE);
            holder.sdCardCount.setVisibility(View.GONE);
        }

        // Set on every bind because a recycled view moves to a new position.
        holder.setTag(R.id.tag_position, position); // Used in onSelectionChanged
    }

    public void setFiles(List<HideFile> files) {
        // Replaces the list by reference and redraws every row.
        this.files = files;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A plain FrameLayout that ItemHolder wraps; it is not a RecyclerView.ViewHolder.
     */
    protected class ViewHolder extends FrameLayout {
        public ImageView thumbnail;
        public TextView title;
        public ImageView sdCardIcon;
        public TextView sdCardCount;
        public ImageView checkIcon;

        public TextView durationText;
        public TextView sizeText;
        public TextView resolutionText;

        /**
         * Inflates view_hide_video_item_recycler into this FrameLayout itself, so the views are
         * found on this object.
         */
        public ViewHolder(Context context) {
            super(context);

            inflate(context, R.layout.view_hide_video_item_recycler, this);

            thumbnail = findViewById(R.id.image);
            title = findViewById(R.id.text);
            sdCardIcon = findViewById(R.id.sd_card);
            sdCardCount = findViewById(R.id.number_sdcard);

            durationText = findViewById(R.id.duration);
            sizeText = findViewById(R.id.text_size);
            resolutionText = findViewById(R.id.text_resolution);

            checkIcon = findViewById(R.id.image_check);
        }
    }

    /**
     * Must be given the wrapping adapter before any selection toggle, since onSelectionToggled
     * notifies it.
     */
    public void setAdapter(AdRecyclerAdapter adAdapter) {
        this.wrappedAdapter = adAdapter;
    }

}
