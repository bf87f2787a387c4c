/*
 * Lists video folders, one row each, with name, number of files, a thumbnail from the first file
 * and a badge for folders on removable storage. Each bound row carries its FolderModel as a tag. A
 * click reads that tag and starts VideoActivity with the folder path and the hideFolderTarget
 * value given to the constructor.
 */
package com.jalrito.secret.gallery.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.advertisement.banner.recycler.ItemAdapter;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.secret.gallery.model.FolderModel;
import com.jalrito.secret.gallery.ui.VideoActivity;
import com.jalrito.utilscommon.helper.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import app.storage.StorageUtils.StorageInfo;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFolderVideoAdapter extends ItemAdapter<FolderModel, RecyclerViewFolderVideoAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Kept by reference; setFolders swaps it and rebinds.
     */
    private List<FolderModel> folders;
    private final Context context;
    /**
     * Sent unchanged with every VideoActivity launch.
     */
    private final String hideFolderTarget;
    /**
     * Filled in the constructor from volumes not flagged internal; later storage changes are not
     * picked up.
     */
    private final List<StorageInfo> removableVolumes;

    public RecyclerViewFolderVideoAdapter(List<FolderModel> folders, Context context, String hideFolderTarget) {
        this.context = context;
        this.hideFolderTarget = hideFolderTarget;
        removableVolumes = new ArrayList<>();
        for (StorageInfo volume: StorageUtils.getVolumes(context.getApplicationContext())) {
            if (!volume.internal) {
                removableVolumes.add(volume);
            }
        }
        this.folders = folders;
    }
    @Override
    public int getItemCount() {
        return this.folders.size();
    }

    @Override
    public void onClick(View v) {
        // The tag must be a FolderModel, which onBindViewHolder sets on every row it binds.
        FolderModel folderModel = (FolderModel) v.getTag();
        Logger.verbose( "com.jalrito.secret.gallery","folderPath"+folderModel.getPath() );
        Intent intent = new Intent(RecyclerViewFolderVideoAdapter.this.context, VideoActivity.class);
        // The extras carry strings only: the folder path and the hide target.
        intent.putExtra("INTENT_KEY_FOLDER_MODEL", folderModel.getPath());
        intent.putExtra("INTENT_KEY_HIDE_FOLDER_TARGET", hideFolderTarget);
        RecyclerViewFolderVideoAdapter.this.context.startActivity(intent);
    }

    /**
     * Runs a substring test against each volume path in list order. A match returns that volume's
     * index; otherwise the result is -1.
     */
    private int getVolumeIndex(String path) {
        for (StorageInfo info : removableVolumes) {
            if (path.contains(info.path)) {
                return info.getIndex();
            }
        }
        return -1;
    }

    /**
     * Uses the same row layout as the photo folder list, folders_file_item_recycler, and caches
     * its children.
     */
    protected class ViewHolder extends FrameLayout {
        public ImageView image;
        public TextView title;
        public TextView countText;
        public ImageView sdCardIcon;
        public TextView sdCardNumber;

        public ViewHolder(Context context) {
            super(context);
            FrameLayout.inflate(context, R.layout.folders_file_item_recycler, this);
            this.image = findViewById(R.id.image);
            this.sdCardIcon = findViewById(R.id.sd_card);
            this.title = findViewById(R.id.text);
            this.countText = findViewById(R.id.text_number);
            this.sdCardNumber = findViewById(R.id.number_sdcard);
        }
    }
    @Override
    protected ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        RecyclerViewFolderVideoAdapter.ViewHolder holder = new RecyclerViewFolderVideoAdapter.ViewHolder(this.context);
        // Every row shares this adapter as its click listener, so onClick must tell rows apart by
        // tag.
        holder.setOnClickListener(this);
        return holder;
    }
    @Override
    public FolderModel getItem(int position) {
        return this.folders.get(position);
    }

    @Override
    public void onBindViewHolder(ItemHolder<ViewHolder> parent, int position) {
        RecyclerViewFolderVideoAdapter.ViewHolder holder = parent.getItemView();
        FolderModel folderModel = this.folders.get(position);
        holder.title.setText(folderModel.getName());
        // Shows how many files the folder lists.
        holder.countText.setText(String.valueOf(folderModel.getFiles().size()));
        // get(0) needs a non-empty folder. Only a first file with a video extension is handed to
        // Glide, center-cropped, with ic_loading while loading and on error.
        if (FileUtils.hasVideoExtension(((ActiveFile)folderModel.getFiles().get(0)).getFilePath())) {
            Glide.with(this.context)
                    .load(((ActiveFile)folderModel.getFiles().get(0)).getFilePath())
                    .apply((new RequestOptions()).centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading))
                    .into(holder.image);
        }else if (FileUtils.hasImageExtension(((ActiveFile)folderModel.getFiles().get(0)).getFilePath())) {
        }
        // The badge uses the folder path: -1 hides icon and number, 0 shows the icon alone, and
        // index 1 shows the icon with "1".
        Integer volumeIndex = getVolumeIndex(folderModel.getPath());
        if (volumeIndex >= 0) {
            holder.sdCardIcon.setVisibility(View.VISIBLE);
            if(volumeIndex > 0) {
                holder.sdCardNumber.setVisibility(View.VISIBLE);
                holder.sdCardNumber.setText(volumeIndex.toString());
            } else {
                holder.sdCardNumber.setVisibility(View.GONE);
            }
        } else {
            holder.sdCardIcon.setVisibility(View.GONE);
            holder.sdCardNumber.setVisibility(View.GONE);
        }
        // Tag read back by onClick to find which folder was tapped.
        holder.setTag(folderModel);

    }


    /**
     * Takes the new list as given and notifies a full data change.
     */
    public void setFolders(List<FolderModel> foldersNew) {
        this.folders = foldersNew;
        notifyDataSetChanged();
    }
}
