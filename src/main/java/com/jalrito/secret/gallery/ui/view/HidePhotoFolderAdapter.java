/*
 * Shows a RecyclerView list of hidden-photo folders. Each row gets a thumbnail from the folder's
 * first hidden file, the folder name, a count of hidden files, and a storage marker when the
 * folder path lies on a non-internal volume. Binding stores the folder model as the tag of both
 * the row and its overflow button. Tapping the row reads that tag and opens HidePhotoActivity with
 * the folder path, while the button reads it to build a popup with rename, unhide and delete
 * actions. Rename and delete refresh MainActivity's current fragment after they run.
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
import com.jalrito.secret.gallery.ui.HidePhotoActivity;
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
 * The adapter uses the general ViewHolder type, so onBindViewHolder checks the holder type before
 * casting; a holder of any other type is left unbound.
 */
public class HidePhotoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context context;
    /**
     * Replaced as a whole by setFolders; the position passed to onBindViewHolder indexes into
     * whichever list is current.
     */
    private List<HideFolderModel> folders;
    /**
     * Null until the first popup opens. After that it holds the path of the folder whose menu was
     * opened most recently, even if that menu was dismissed without a choice.
     */
    private String selectedFolderPath;
    /**
     * Filled only in the constructor, and scanned in this order by getVolumeIndex.
     */
    private final List<StorageUtils.StorageInfo> removableVolumes;

    /**
     * Keeps only the non-internal storage volumes, so getVolumeIndex can mark folders that sit on
     * removable storage. The volume list is read once here and is not refreshed later.
     */
    public HidePhotoFolderAdapter(List<HideFolderModel> folders, Context context) {
        this.context = context;
        this.folders = folders;
        removableVolumes = new ArrayList<>();

        List<StorageUtils.StorageInfo> volumes = StorageUtils.getVolumes(context.getApplicationContext());
        for (StorageUtils.StorageInfo p : volumes) {
            // Because internal volumes are skipped here, a folder on internal storage never gets
            // the storage marker in onBindViewHolder.
            if (p.internal) {
                continue;
            }

            removableVolumes.add(p);
        }

    }

    /**
     * Lets code outside the adapter learn which folder the last popup was opened on, since the
     * unhide chooser's result goes to MainActivity rather than to this adapter.
     */
    public String getSelectedFolderPath() {
        return selectedFolderPath;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhotoFolderViewHolder) {
            HideFolderModel folder = folders.get(position);

            // The style is applied on every bind, including to recycled holders.
            ViewUtils.applyButtonStyle(context, ((PhotoFolderViewHolder) holder).moreButton);

            ((PhotoFolderViewHolder) holder).titleText.setText(folder.getFolderName());
            ((PhotoFolderViewHolder) holder).itemCountText.setText(String.valueOf(folder.getHideFiles().size()));

            // A folder with no hidden files shows the fixed folder drawable, with no placeholder
            // or error image.
            if (folder.getHideFiles() == null || folder.getHideFiles().size() == 0) {
                Glide.with(context)
                        .load(Integer.valueOf(R.drawable.init_hide_folder_photo))
                        .apply(new RequestOptions().centerCrop())
                        .into(((PhotoFolderViewHolder) holder).thumbnail);
            } else {
                // Only the first hidden file decides the thumbnail. A path accepted by isHfFile or
                // having an image extension is loaded by Glide, with the loading drawable as both
                // placeholder and error image. If the file passes neither test, no load is started
                // for this row.
                if (FileUtils.isHfFile(folder.getHideFiles().get(0).getFilePath())) {
                    Glide.with(context)
                            .load(folder.getHideFiles().get(0).getFilePath())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .error(R.drawable.ic_loading)
                                    .placeholder(R.drawable.ic_loading))
                            .into(((PhotoFolderViewHolder) holder).thumbnail);
                } else if (FileUtils.hasImageExtension(folder.getHideFiles().get(0).getFilePath())) {
                    Glide.with(context)
                            .load(folder.getHideFiles().get(0).getFilePath())
                            .apply(new RequestOptions()
                                    .centerCrop()
                                    .error(R.drawable.ic_loading)
                                    .placeholder(R.drawable.ic_loading))
                            .into(((PhotoFolderViewHolder) holder).thumbnail);
                }
            }


            ((PhotoFolderViewHolder) holder).moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showFolderMenu(v);
                }
            });

            // getVolumeIndex returns -1 when no removable volume matches. With -1, both views are
            // hidden. With 0, only the icon shows. With 2, the icon shows along with the text 2.
            // Every branch sets both visibilities, so a recycled row never keeps the previous
            // folder's state.
            Integer volumeIndex = getVolumeIndex(folder.getFolderPath());
            if (volumeIndex >= 0) {
                ((PhotoFolderViewHolder) holder).sdCardIcon.setVisibility(View.VISIBLE);
                if (volumeIndex > 0) {
                    ((PhotoFolderViewHolder) holder).sdCardCount.setVisibility(View.VISIBLE);
                    ((PhotoFolderViewHolder) holder).sdCardCount.setText(volumeIndex.toString());
                } else {
                    ((PhotoFolderViewHolder) holder).sdCardCount.setVisibility(View.GONE);
                }
            } else {
                ((PhotoFolderViewHolder) holder).sdCardIcon.setVisibility(View.GONE);
                ((PhotoFolderViewHolder) holder).sdCardCount.setVisibility(View.GONE);
            }

            ((PhotoFolderViewHolder) holder).moreButton.setTag(folder);
            ((PhotoFolderViewHolder) holder).itemView.setTag(folder);
        }
    }

    /**
     * Runs for a tap on any row, because onCreateViewHolder registers this adapter on each item
     * view. Only the folder path is passed to HidePhotoActivity, not the model itself.
     */
    @Override
    public void onClick(View v) {
        HideFolderModel hideFolderModel = (HideFolderModel) v.getTag();
        Logger.verbose("com.jalrito.secret.gallery", "folderPath" + hideFolderModel.getFolderPath());
        Intent intent = new Intent(context, HidePhotoActivity.class);
        intent.putExtra("INTENT_KEY_HIDE_FOLDER_MODEL", hideFolderModel.getFolderPath());
        context.startActivity(intent);
    }

    /**
     * viewType is ignored; every row inflates the same layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hide_folders_video_item_recycler, parent, false);
        itemView.setOnClickListener(this);

        return new PhotoFolderViewHolder(itemView);
    }

    /**
     * Returns the index of the first removable volume whose path occurs anywhere in folderPath, or
     * -1 when none match. The test uses contains rather than a prefix check. For example, with a
     * volume path of /storage/sd1, the folder /storage/sd1/Hidden returns that volume's index.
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
     * Swaps in the new list and redraws every row, without any item-level change notifications.
     */
    public void setFolders(List<HideFolderModel> folders) {
        this.folders = folders;
        this.notifyDataSetChanged();
    }

    /**
     * v must carry a HideFolderModel tag, as the overflow button does after binding.
     * selectedFolderPath is updated before the menu appears, so it changes even if no item is
     * chosen.
     */
    public void showFolderMenu(final View v) {
        final HideFolderModel folderModel = (HideFolderModel) v.getTag();
        selectedFolderPath = folderModel.getFolderPath();
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.popup_hide_folder, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled item consumes the click by returning true. Unknown ids also fall
                // through to return true.
                switch (item.getItemId()) {
                    case R.id.action_rename_folder: {
                        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(context);
                        materialDialog.title(R.string.rename_folder);
                        // The input accepts 1 to 50 characters and uses the error colour outside
                        // that range.
                        materialDialog.inputRangeRes(1, 50, R.color.error_color);
                        materialDialog.input(null, folderModel.getFolderName(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence newName) {
                                // The new path keeps the parent directory and swaps in the typed
                                // name. For example, /storage/emulated/0/Secret/Old renamed to New
                                // gives /storage/emulated/0/Secret/New.
                                String newPath = folderModel.getFolderPath().substring(0, folderModel.getFolderPath().lastIndexOf(File.separator)) + File.separator + newName.toString();
                                // The context is cast to MainActivity to reach its storage helper.
                                // The rename runs only when checkWriteAccess on the parent
                                // directory returns 1; any other result silently does nothing.
                                if (((MainActivity) context).getStorageHelper().checkWriteAccess((new File(folderModel.getFolderPath())).getParentFile(), context.getApplicationContext()) == 1) {
                                    // A failed rename shows a long toast. A successful one
                                    // refreshes the current fragment so the list shows the new
                                    // name.
                                    if (!HideFileOps.renameHideFolder(folderModel.getFolderPath(), newPath, context.getApplicationContext())) {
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
                    case R.id.action_unhide_folder:{

                        if (context instanceof MainActivity){
                            // The chosen destination is handled by MainActivity's
                            // onFolderSelection, not by this adapter. When hosted elsewhere,
                            // this item does nothing.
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
                                // Deletion needs write access to the parent directory, but the
                                // refresh below runs whether or not the delete was attempted.
                                if (((MainActivity) context).getStorageHelper().checkWriteAccess((new File(folderModel.getFolderPath())).getParentFile(), context) == 1) {
                                    HideFileOps.deleteFolder(folderModel.getFolderPath(), context);
                                }
                                // Unlike the rename path, this checks that a current fragment
                                // exists before refreshing it.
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
     * Looks up the row's child views once per inflated view, so binding can reuse them without
     * calling findViewById again.
     */
    protected class PhotoFolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleText;
        public TextView itemCountText;
        public ImageView sdCardIcon;
        public TextView sdCardCount;
        public ImageButton moreButton;


        public PhotoFolderViewHolder(View view) {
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
