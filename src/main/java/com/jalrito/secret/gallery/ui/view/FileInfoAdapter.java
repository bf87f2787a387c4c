/*
 * Shows a list of FileItem rows in a RecyclerView, each with title, path, size text and a type
 * icon, and reports row taps to an ItemClickListener as positions. onCreateViewHolder inflates the
 * select_file_item layout, and the holder looks up its views once. onBindViewHolder copies one
 * item's fields into those views. setItems swaps the whole list and redraws every row, and taps
 * travel from the row view to the holder's onClick and on to the listener.
 */
package com.jalrito.secret.gallery.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.secret.gallery.R;

import java.util.List;

public class FileInfoAdapter extends RecyclerView.Adapter<FileInfoAdapter.FileInfoViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must never be null.
     */
    private List<FileItem> items;

    /**
     * May be null, in which case the holder's onClick ignores taps.
     */
    private ItemClickListener listener;

    public FileInfoAdapter(List<FileItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        // Every visible row is rebound, since nothing tells which items changed.
        notifyDataSetChanged();
    }

    @Override
    public FileInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_file_item, parent, false);
        return new FileInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileInfoViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getTitle());
        holder.pathText.setText(items.get(position).getPath());

        holder.sizeText.setText(items.get(position).getSizeText());

        holder.typeIcon.setImageResource(items.get(position).getIconResource());


    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public class FileInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView nameText;
        final TextView pathText;
        final ImageView typeIcon;
        final TextView sizeText;

        public FileInfoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.fileName);
            pathText = itemView.findViewById(R.id.fullPath);
            typeIcon = itemView.findViewById(R.id.fileType);
            // The size text goes into the view with id rw of the shared layout.
            sizeText = itemView.findViewById(R.id.rw);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener == null) {
                return;
            }
            // Skips taps that come while the row has no adapter position, such as after the data
            // was replaced but before the next layout, so the listener never receives NO_POSITION
            // (-1).
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
