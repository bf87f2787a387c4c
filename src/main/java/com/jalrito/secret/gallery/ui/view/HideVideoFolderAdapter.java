/*
 * Shows a RecyclerView list of hidden-video folders, one row per HideFolderModel, with a
 * thumbnail, the folder name, a hidden-file count and a storage marker. onBindViewHolder fills
 * each row and tags both the row and its overflow button with the folder model. The row click,
 * handled by the adapter itself, opens HideVideoActivity with the folder path. The button opens
 * showFolderMenu, which records the folder path and offers rename, unhide and delete; rename and
 * delete refresh MainActivity's current fragment afterwards.
 */
package com.jalrito.secret.gallery.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.model.HideFolderModel;
import com.jalrito.secret.gallery.ui.HideVideoActivity;
import com.jalrito.secret.gallery.ui.MainActivity;
import com.jalrito.utilscommon.helper.Logger;
import com.jalrito.utilscommon.view.ViewUtils;

import app.gallery.files.HideFileOps;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import folder.chooser.FolderChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is parameterised on VideoFolderViewHolder, so binding needs no type checks or casts.
 */
public class HideVideoFolderAdapter extends RecyclerView.Adapter<HideVideoFolderAdapter.VideoFolderViewHolder> implements View.OnClickListener {

    private final Context context;
    /**
     * Replaced whole by setFolders; binding positions index into the current list.
     */
    private List<HideFolderModel> folders;
    /**
     * Null before any popup opens. Afterwards it holds the path of the folder whose menu was
     * opened last, whether or not an item was picked.
     */
    private String selectedFolderPath;
    /**
     * Holds only volumes not flagged internal; it is filled once in the constructor and never
     * refreshed.
     */
    private final List<StorageUtils.StorageInfo> removableVolumes;


    /**
     * Internal volumes are skipped, so folders on internal storage never show the storage marker.
     */
    public HideVideoFolderAdapter(List<HideFolderModel> folders, Context context) {
        this.context = context;
        this.folders = folders;
        removableVolumes = new ArrayList<>();
        List<StorageUtils.StorageInfo> volumes = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageUtils.StorageInfo p : volumes) {
            if (p.internal) {
                continue;
            }

            removableVolumes.add(p);
        }
    }

    /**
     * Exposes the folder the latest popup was opened on. MainActivity, not this adapter, receives
     * the unhide chooser's result.
     */
    public String getSelectedFolderPath() {
        return selectedFolderPath;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Triggered by any row tap, since onCreateViewHolder sets this adapter as each item view's
     * listener. HideVideoActivity receives only the folder path string under the extra key.
     */
    @Override
    public void onClick(View v) {
        HideFolderModel hideFolderModel = (HideFolderModel) v.getTag();
        Logger.verbose("com.jalrito.secret.gallery", "folderPath" + hideFolderModel.getFolderPath());

        Intent intent = new Intent(context, HideVideoActivity.class);
        intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", hideFolderModel.getFolderPath());
        context.startActivity(intent);
    }

    /**
     * Returns the index of the first removable volume whose path appears anywhere inside
     * folderPath, or -1 if none do. For example, with a volume path of /storage/sd1, the folder
     * /storage/sd1/Videos yields that volume's index.
     */
    private int getVolumeIndex(String folderPath) {
        for (StorageUtils.StorageInfo p : removableVolumes) {
            if (folderPath.contains(p.path)) {
                return p.getIndex();
            }
        }
        return -1;
    }

    /**
     * viewType is not used; all rows share one layout and this adapter as their click listener.
     */
    @Override
    public VideoFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hide_folders_video_item_recycler, parent, false);
        itemView.setOnClickListener(this);

        return new VideoFolderViewHolder(itemView);
    }

    /**
     * Replaces the list and redraws every row at once.
     */
    public void setFolders(List<HideFolderModel> folders) {
        this.folders = folders;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VideoFolderViewHolder holder, final int position) {
        HideFolderModel folder = folders.get(position);
        // Applied on each bind so recycled holders get the same button style.
        ViewUtils.applyButtonStyle(context, holder.moreButton);

        holder.titleText.setText(folder.getFolderName());
        holder.itemCountText.setText(String.valueOf(folder.getHideFiles().size()));

        // An empty folder shows the fixed video-folder drawable instead of a file thumbnail.
        if (folder.getHideFiles() == null || folder.getHideFiles().size() == 0) {
            Glide.with(context)
                    .load(Integer.valueOf(R.drawable.init_hide_folder_video))
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.thumbnail);
        } else {
            // Only the first hidden file picks the thumbnail. A path accepted by isHfFile or with
            // a video extension is loaded through Glide, with the loading drawable as placeholder
            // and error image. A file with only an image extension, or with neither extension,
            // starts no load.
            if (FileUtils.isHfFile(folder.getHideFiles().get(0).getFilePath())) {
                Glide.with(context)
                        .load(folder.getHideFiles().get(0).getFilePath())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.ic_loading)
                                .placeholder(R.drawable.ic_loading))
                        .into(holder.thumbnail);
            } else if (FileUtils.hasVideoExtension(folder.getHideFiles().get(0).getFilePath())) {
                Glide.with(context)
                        .load(folder.getHideFiles().get(0).getFilePath())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.drawable.ic_loading)
                                .placeholder(R.drawable.ic_loading))
                        .into(holder.thumbnail);
            } else if (FileUtils.hasImageExtension(folder.getHideFiles().get(0).getFilePath())) {

            }
        }


        // The listener is replaced on each bind. showFolderMenu depends on the button's tag, which
        // is set at the end of this method.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFolderMenu(v);
            }
        });

        // With -1, the icon and the number are both hidden. With 0, only the icon shows. With 3,
        // the icon shows along with the text 3. Both visibilities are always set, so recycled rows
        // do not keep stale markers.
        Integer volumeIndex = getVolumeIndex(folder.getFolderPath());
        if (volumeIndex >= 0) {
            holder.sdCardIcon.setVisibility(View.VISIBLE);
            if (volumeIndex > 0) {
                holder.sdCardCount.setVisibility(View.VISIBLE);
                holder.sdCardCount.setText(volumeIndex.toString());
            } else {
                holder.sdCardCount.setVisibility(View.GONE);
            }
        } else {
            holder.sdCardIcon.setVisibility(View.GONE);
            holder.sdCardCount.setVisibility(View.GONE);
        }

        // These tags are cast back to HideFolderModel in onClick and showFolderMenu, so every
        // bound row needs them.
        holder.moreButton.setTag(folder);
        holder.itemView.setTag(folder);
    }

    /**
     * The view's tag must hold a HideFolderModel. The path is recorded before the popup is shown.
     */
    public void showFolderMenu(final View v) {
        final HideFolderModel folderModel = (HideFolderModel) v.getTag();
        selectedFolderPath = folderModel.getFolderPath();
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_hide_folder, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_rename_folder: {
                        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                        materialDialog.title(R.string.rename_folder);
                        // The rename input must be 1 to 50 characters long; outside that range it
                        // is shown in the error colour.
                        materialDialog.inputRangeRes(1, 50, R.color.error_color);
                        materialDialog.input(null, folderModel.getFolderName(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence newName) {
                                // The last path segment is replaced by the typed name. For
                                // example, /storage/sd1/Clips renamed to Trips becomes
                                // /storage/sd1/Trips.
                                String newPath = folderModel.getFolderPath().substring(0, folderModel.getFolderPath().lastIndexOf(File.separator)) + File.separator + newName.toString();
                                // The context is cast to MainActivity for its storage helper. The
                                // rename is attempted only when write access to the parent
                                // directory returns 1; otherwise nothing happens.
                                if (((MainActivity) context).getStorageHelper().checkWriteAccess((new File(folderModel.getFolderPath())).getParentFile(), context) == 1) {
                                    // A long toast reports failure. On success, the current
                                    // fragment reloads its data.
                                    if (!HideFileOps.renameHideFolder(folderModel.getFolderPath(), newPath, context)) {
                                        Toast.makeText(context, context.getString(R.string.message_rename_folder_error), Toast.LENGTH_LONG).show();
                                    } else {
                                        if (context instanceof MainActivity) {
                                            ((MainActivity) context).getCurrentFragment().onRefreshData();
                                        }
                                    }
                                }
                            }
                        });
                        materialDialog.show();
                        return true;
                    }
                    case R.id.action_unhide_folder: {
                        if (context instanceof MainActivity){
                            // MainActivity's onFolderSelection receives the chosen folder.
                            // Outside MainActivity this item does nothing.
                            FolderChooserDialog.Builder builder = new FolderChooserDialog.Builder((MainActivity)context, ((MainActivity)context).storageHelper);
                            builder.setShowHidden(true);
                            builder.setPositiveLabel(R.string.choose);
                            builder.setNegativeLabel(android.R.string.cancel);
                            builder.setInitialPath("init");
                            builder.showDialog();
                        }

                        return true;
                    }

                    case R.id.action_delete_folder: {
                        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                        materialDialog.title(R.string.delete_folder);
                        materialDialog.content(R.string.message_question_sure);
                        materialDialog.positiveText(android.R.string.ok);
                        materialDialog.negativeText(android.R.string.cancel);
                        materialDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Deleting requires the same write-access result of 1 on the
                                // parent directory. The refresh that follows runs either way.
                                if (((MainActivity) context).getStorageHelper().checkWriteAccess((new File(folderModel.getFolderPath())).getParentFile(), context) == 1) {
                                    HideFileOps.deleteFolder(folderModel.getFolderPath(), context);
                                }
                                // This path checks for a current fragment before refreshing, which
                                // the rename path does not.
                                if (context instanceof MainActivity) {
                                    if (((MainActivity) context).getCurrentFragment() != null) {
                                        ((MainActivity) context).getCurrentFragment().onRefreshData();
                                    }
                                }
                            }
                        });

                        materialDialog.show();
                        return true;
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Caches the row's child views once per inflation for reuse on every bind.
     */
    protected class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleText;
        public TextView itemCountText;
        public ImageView sdCardIcon;
        public TextView sdCardCount;
        public ImageButton moreButton;


        public VideoFolderViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            sdCardIcon = view.findViewById(R.id.sd_card);
            sdCardCount = view.findViewById(R.id.number_sdcard);
            titleText = view.findViewById(R.id.text);
            itemCountText = view.findViewById(R.id.text_number);
            moreButton = view.findViewById(R.id.more_vert);
        }
    }
}
