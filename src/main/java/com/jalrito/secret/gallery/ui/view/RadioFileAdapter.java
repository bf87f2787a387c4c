/*
 * Lists FileItem rows with icon, path, title and a radio button that mirrors each item's checked
 * flag, and reports taps to an ItemClickListener as positions. The radio button only reflects
 * data: a tap calls the listener and changes no item, so a new choice shows only after checked
 * flags are updated and the rows are rebound. setItems takes an ArrayList, replaces the list by
 * reference and redraws every row.
 */
package com.jalrito.secret.gallery.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.secret.gallery.R;

import java.util.ArrayList;
import java.util.List;

public class RadioFileAdapter extends RecyclerView.Adapter<RadioFileAdapter.RadioViewHolder> {

    /**
     * Must not be null; getItemCount and onBindViewHolder read it directly, and only setItems
     * replaces it.
     */
    private List<FileItem> items;

    /**
     * May be null, in which case taps are ignored.
     */
    private ItemClickListener listener;

    public RadioFileAdapter(List<FileItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        holder.typeIcon.setImageResource(items.get(position).getIconResource());
        holder.pathText.setText(items.get(position).getPath());
        holder.nameText.setText(items.get(position).getTitle());

        // findViewById returns null when the inflated layout has no view with id current, and this
        // check lets such a row bind without a radio button.
        if (holder.radioButton != null) {
            holder.radioButton.setChecked(items.get(position).isChecked());
        }
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_hideo_video_item, parent, false);
        return new RadioViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView typeIcon;
        public TextView pathText;
        public TextView nameText;
        public RadioButton radioButton;

        public RadioViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.fileType);
            pathText = itemView.findViewById(R.id.fullPath);
            nameText = itemView.findViewById(R.id.fileName);
            radioButton = itemView.findViewById(R.id.current);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener == null) {
                return;
            }
            // Passes the row's current adapter position, which follows inserts and moves made
            // since the row was bound.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public void setItems(ArrayList<FileItem> storages) {
        this.items = storages;
        // Redraws all rows, so every radio button is set again from its item's checked flag.
        notifyDataSetChanged();
    }

}
