/*
 * Backs a selectable list of video files inside an ad-wrapping list. Each row shows a thumbnail,
 * title, size, duration, resolution, a check icon for selected positions and an SD-card badge for
 * paths on non-internal volumes. A SelectionTracker holds selected positions, reading each row's
 * position from the R.id.tag_position tag that binding writes, and reports long clicks, changes
 * and toggles to trackerListener. Through positionTags a toggle becomes a row of the
 * AdRecyclerAdapter passed to setAdapter, which is told to redraw it. The action-mode menu offers
 * select-all or deselect-all, and callers collect the paths or ids of the selection.
 */
package com.jalrito.secret.gallery.ui.view;

import android.content.Context;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.advertisement.banner.recycler.ItemAdapter;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.secret.gallery.R;
import com.jalrito.secret.gallery.db.ActiveFile;
import com.jalrito.utilscommon.helper.Logger;

import androidx.appcompat.view.ActionMode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import d.g.b.a.selection.SelectionTracker;
import app.storage.FileUtils;
import app.storage.StorageUtils;
import app.storage.StorageUtils.StorageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecyclerChoiceViewVideoAdapter extends ItemAdapter<ActiveFile, RecyclerChoiceViewVideoAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference and indexed by the tracker's positions; setFiles replaces it without
     * touching the selection.
     */
    private List<ActiveFile> files;

    private VideoSelectionListener selectionListener;
    private final Context context;
    private AdRecyclerAdapter adapter;
    private final TypedValue typedValue = new TypedValue();
    // item position -> position in the ad-wrapping adapter
    HashMap positionTags = new HashMap();
    /**
     * Snapshot of removable volumes taken at construction.
     */
    private final List<StorageInfo> removableVolumes;

    public RecyclerChoiceViewVideoAdapter(List<ActiveFile> files, Context context, String hideFolderTarget) {
        this.context = context;
        Logger.verbose(RecyclerChoiceViewVideoAdapter.this.toString(), "hideFolderTarget" + hideFolderTarget);
        // R.id.tag_position is the key onBindViewHolder writes positions under, so the tracker and
        // binding share one tag id.
        this.selectionManager = new SelectionTracker(context, R.id.tag_position);
        // actionModeCallback is a field initializer, which runs before this body, so it is
        // non-null here.
        this.selectionManager.setCallback(this.actionModeCallback);
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, this.typedValue, true);
        removableVolumes = new ArrayList<>();
        for (StorageInfo volume: StorageUtils.getVolumes(context.getApplicationContext())) {
            if (!volume.internal) {
                removableVolumes.add(volume);
            }
        }
        this.files = files;
    }
    private final SelectionTracker selectionManager;

    /**
     * Returns paths in the tracker's order. Every position must still lie inside the current list,
     * or get throws.
     */
    public List<String> getSelectedFilePaths(){
        List<Integer> positions = selectionManager.getSelectedIds();
        List<String> names = new ArrayList<>();
        for (Integer position: positions) {
            names.add(files.get(position).getFilePath());
        }
        return names;

    }

    /**
     * Yields text like "0/7 selected" after deselect-all. Calling it with no action mode open
     * fails on the null mode.
     */
    public void updateSelectionTitle() {
        this.selectionManager.getActionMode().setTitle(this.selectionManager.getSelectedIds().size() + "/" + this.files.size() + " selected");
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    /**
     * No-op when no action mode exists.
     */
    public void dismissSelection(){
        if(this.selectionManager.getActionMode() != null) {
            this.selectionManager.getActionMode().finish();
        }
    }
    /**
     * Converts each selected file's id with toString, so a file lacking an id cannot be listed.
     */
    public List<String> getSelectedIds(){
        List<Integer> positions = selectionManager.getSelectedIds();
        List<String> names = new ArrayList<>();
        for (Integer position: positions) {
            names.add(files.get(position).getId().toString());
        }
        return names;

    }
    /**
     * Matching uses contains, not a prefix test, so a volume path appearing anywhere in the string
     * counts. The first match in list order wins, and -1 means none matched.
     */
    public int getVolumeIndex(String path) {
        for (StorageInfo info : removableVolumes) {
            if (path.contains(info.path)) {
                return info.getIndex();
            }
        }
        return -1;
    }
    /**
     * One listener object shared by every row, because onCreateItemView sets it again for each new
     * row.
     */
    private SelectionTracker.SelectionListener trackerListener = new SelectionTracker.SelectionListener() {
        @Override
        public boolean onLongClick(View view) {
            RecyclerChoiceViewVideoAdapter.this.updateSelectionTitle();
            return true;
        }

        @Override
        public void onSelectionChanged(View view, boolean hasSelection) {
            // The count title is refreshed only when the selection is non-empty.
            if (hasSelection) {
                RecyclerChoiceViewVideoAdapter.this.updateSelectionTitle();
            }else{
                RecyclerChoiceViewVideoAdapter.this.selectionManager.getActionMode();
            }
        }

        @Override
        public void onSelectionToggled(int position) {
           // Skips positions whose stored outer tag is null. Otherwise the outer adapter rebinds
           // the row at that tag, so its check icon follows the new state.
           if( RecyclerChoiceViewVideoAdapter.this.positionTags.get(position)!= null) {
               RecyclerChoiceViewVideoAdapter.this.adapter.notifyItemChanged((int)RecyclerChoiceViewVideoAdapter.this.positionTags.get(position));
           }
        }
    };
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public MenuItem deselectAllItem;
        public MenuItem selectAllItem;

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Starts with select-all visible and deselect-all hidden; these fields are reused by
            // onActionItemClicked.
            actionMode.getMenuInflater().inflate(R.menu.list_select_video_menu, menu);
            selectAllItem = menu.findItem(R.id.select_all);
            selectAllItem.setVisible(true);
            deselectAllItem = menu.findItem(R.id.deselect_all);
            deselectAllItem.setVisible(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Ends the tracker's selection whenever the mode closes, including through
            // dismissSelection.
            RecyclerChoiceViewVideoAdapter.this.selectionManager.endSelection();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.deselect_all:
                    // Switches off each reported selection by toggling it, then offers select-all
                    // again.
                    Iterator it = RecyclerChoiceViewVideoAdapter.this.selectionManager.getSelectedIds().iterator();
                    while (it.hasNext()) {
                        RecyclerChoiceViewVideoAdapter.this.selectionManager.toggleSelection(((Integer) it.next()).intValue());
                    }
                    RecyclerChoiceViewVideoAdapter.this.updateSelectionTitle();
                    selectAllItem.setVisible(true);
                    deselectAllItem.setVisible(false);
                    break;
                case R.id.select_all:
                    // Clear before toggling every index, because a toggle on an already selected
                    // row would deselect it. With 4 files and row 2 selected, the result is rows 0
                    // to 3 selected.
                    RecyclerChoiceViewVideoAdapter.this.selectionManager.clearSelection();
                    for (int i = 0; i < RecyclerChoiceViewVideoAdapter.this.files.size(); i++) {
                        RecyclerChoiceViewVideoAdapter.this.selectionManager.toggleSelection(i);
                    }
                    RecyclerChoiceViewVideoAdapter.this.updateSelectionTitle();
                    selectAllItem.setVisible(false);
                    deselectAllItem.setVisible(true);
                    break;
                default:
                    // Returning false leaves other menu ids unhandled.
                    return false;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Nothing changes at prepare time; menu visibility is handled on create and on click.
            return false;
        }
    };

    /**
     * Inflates view_video_item_recycler into the row itself and caches its eight child views for
     * binding.
     */
    protected class ViewHolder extends FrameLayout {
        public ImageView image;
        public TextView title;
        public ImageView sdCardIcon;
        public TextView sdCardNumber;
        public ImageView checkIcon;
        public TextView duration;
        public TextView sizeText;
        public TextView resolutionText;

        public ViewHolder(Context context) {
            super(context);
            FrameLayout.inflate(context, R.layout.view_video_item_recycler, this);
            this.image = findViewById(R.id.image);
            this.title = findViewById(R.id.text);
            this.sdCardIcon = findViewById(R.id.sd_card);
            this.sdCardNumber = findViewById(R.id.number_sdcard);
            this.duration = findViewById(R.id.duration);
            this.sizeText = findViewById(R.id.text_size);
            this.resolutionText = findViewById(R.id.text_resolution);
            this.checkIcon = findViewById(R.id.image_check);
        }
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Registers each new row with the tracker before returning it; the listener set here is the
     * same object every time.
     */
    @Override
    public ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        RecyclerChoiceViewVideoAdapter.ViewHolder holder = new RecyclerChoiceViewVideoAdapter.ViewHolder(this.context);
        this.selectionManager.register(holder);
        this.selectionManager.setListener(this.trackerListener);
        return holder;
    }

    @Override
    public ActiveFile getItem(int position) {
        return this.files.get(position);
    }
    @Override
    public void onBindViewHolder(ItemHolder<RecyclerChoiceViewVideoAdapter.ViewHolder> parent, int position) {
        RecyclerChoiceViewVideoAdapter.ViewHolder holder = parent.getItemView();
        // Stores the outer tag held on this view for the position, so a later toggle can address
        // the matching row in the ad-wrapping adapter.
        this.positionTags.put(position, holder.getTag(R.id.tag_position_with_ad) );
        // Set in both branches because recycled rows keep their last visibility.
        if(this.selectionManager.isSelected(position)){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        ActiveFile file = this.files.get(position);
        holder.title.setText(file.getTitle());
        // Formats the byte count with Android's Formatter for the context's locale. getSize() is
        // unboxed, so it must not be null.
        holder.sizeText.setText(Formatter.formatFileSize(this.context, file.getSize().longValue()));
        // A missing duration blanks the text, so a recycled row does not show another video's
        // length.
        if (file.getDuration() != null) {
            holder.duration.setText(FileUtils.formatDuration(file.getDuration().longValue()));
        } else {
            holder.duration.setText("");
        }
        // Needs both sizes: width 1920 and height 1080 give "1920x1080", and if either is missing
        // the text is cleared.
        if(file.getWidth()!= null && file.getHeight()!= null){
            holder.resolutionText.setText(file.getWidth()+"x"+file.getHeight());
        } else {
            holder.resolutionText.setText("");
        }

        // Only paths with a video extension are handed to Glide, center-cropped with ic_loading as
        // placeholder and error image; other paths start no load.
        if (FileUtils.hasVideoExtension(file.getFilePath())) {
            Glide.with(this.context)
                    .load(file.getFilePath())
                    .apply((new RequestOptions()).centerCrop().placeholder(R.drawable.ic_loading).error(R.drawable.ic_loading))
                    .into(holder.image);
        }else if (FileUtils.hasImageExtension(file.getFilePath())) {
        }
        // Badge rule: -1 hides both views, 0 shows only the card icon, and index 3 shows the icon
        // with "3".
        Integer volumeIndex = getVolumeIndex(file.getFilePath());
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

        // Set after everything else so the tracker finds this row's current position.
        holder.setTag(R.id.tag_position, Integer.valueOf(position));
    }


    public void setSelectionListener(VideoSelectionListener listener) {
        this.selectionListener = listener;
    }
    /**
     * Rebinds all rows after swapping the list; selection positions are left as they were.
     */
    public void setFiles(List<ActiveFile> filesNew) {
        this.files = filesNew;
        notifyDataSetChanged();
    }
    public interface VideoSelectionListener {
    }

    /**
     * Has to be set before a tagged row is toggled, because onSelectionToggled calls this adapter.
     */
    public void setAdapter(AdRecyclerAdapter adapter) {
        this.adapter=adapter;
    }

}
