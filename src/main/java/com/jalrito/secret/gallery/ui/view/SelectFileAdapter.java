/*
 * Lists FileItem rows with title, path and icon, using the select_file_item layout that
 * FileInfoAdapter also uses but without filling in size text, and passes tapped positions to an
 * OnItemClickListener. The list is given once at construction and held by reference, so changes
 * made to it elsewhere show only after a notify call on this adapter. onCreateViewHolder inflates
 * the row and the holder looks up its views once, onBindViewHolder copies one item into them, and
 * taps go from the row view to the holder's onClick.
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

public class SelectFileAdapter extends RecyclerView.Adapter<SelectFileAdapter.SelectFileViewHolder> {

    /**
     * Must not be null; getItemCount and onBindViewHolder read it directly.
     */
    private List<FileItem> items;

    /**
     * May be null, in which case taps are ignored.
     */
    private OnItemClickListener listener;

    public SelectFileAdapter(List<FileItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SelectFileViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getTitle());
        holder.pathText.setText(items.get(position).getPath());
        // An item whose icon was never set has resource 0, which leaves the icon view with no
        // image.
        holder.typeIcon.setImageResource(items.get(position).getIconResource());
    }

    @Override
    public SelectFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_file_item, parent, false);
        return new SelectFileViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class SelectFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView nameText;
        final TextView pathText;
        final ImageView typeIcon;

        public SelectFileViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.fileName);
            pathText = itemView.findViewById(R.id.fullPath);
            typeIcon = itemView.findViewById(R.id.fileType);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener == null) {
                return;
            }
            // Forwards the position the row holds in the adapter now, which may differ from the
            // one it had when bound.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
