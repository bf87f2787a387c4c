/*
 * Binds each RecommendApp to a row view built in code and acts as the one click listener for every
 * row. The item is stored as the row's tag when it is bound and read back on click, so the
 * listener needs no position lookup. The list passed in is kept by reference, so the item count
 * and positions follow that list.
 */
package com.jalrito.utilscommon.kts.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrito.advertisement.banner.recycler.ItemAdapter;
import com.jalrito.advertisement.banner.recycler.ItemHolder;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.kts.model.RecommendApp;

import java.util.List;

/**
 * List of recommended apps: icon, title and description. Tapping one opens its store page.
 */
public class RecyclerViewRecommendAppAdapter extends ItemAdapter<RecommendApp, RecyclerViewRecommendAppAdapter.ViewHolder> implements View.OnClickListener {
    private final List<RecommendApp> apps;
    private final Context context;

    public RecyclerViewRecommendAppAdapter(List<RecommendApp> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the RecommendApp set in onBindViewHolder.
        RecommendApp app = (RecommendApp) v.getTag();
        // The Play Store app is tried first, then the web page.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getId())));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getId())));
            } catch (Exception e2) {

            }
        }
    }

    protected class ViewHolder extends FrameLayout {
        public ImageView icon;
        public TextView title;
        public TextView description;

        public ViewHolder(Context context) {
            super(context);
            // Inflating into this view with attach set to true makes the layout's views children
            // of the holder, so the findViewById calls below find them.
            FrameLayout.inflate(context, R.layout.recommend_app_item, this);
            this.icon = findViewById(R.id.icon);
            this.title = findViewById(R.id.title);
            this.description = findViewById(R.id.description);
        }
    }

    @Override
    protected ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        // Each new row takes the full width and the height of its content, and uses this adapter
        // as its click listener.
        ViewHolder holder = new ViewHolder(context);
        holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setOnClickListener(this);
        return holder;
    }

    @Override
    public RecommendApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public void onBindViewHolder(ItemHolder<ViewHolder> itemHolder, int position) {
        ViewHolder holder = itemHolder.getItemView();
        RecommendApp app = apps.get(position);
        holder.title.setText(app.getTitle());
        holder.description.setText(app.getDescription());
        Glide.with(context).load(app.getUrlIcon()).into(holder.icon);
        // Setting the tag on every bind replaces the app a recycled row held before, so a tap
        // opens the app it now shows.
        holder.setTag(app);
    }
}
