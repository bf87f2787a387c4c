/*
 * Wraps an ItemAdapter so a RecyclerView shows its items with native ad rows between them, working
 * out every position from the content count and three settings rather than keeping a map. Each
 * position goes through isAd and getContentPosition to become either an ad slot or a content
 * position. Each ad slot gets a NativeAdLoader when it is first bound, from the AdManager pool if
 * one is ready, and keeps it until destroy. setContentAdapter must be called before the list asks
 * for items, because getAdCount reads the content adapter.
 */
package com.jalrito.advertisement.banner.recycler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.manager.AdManager;
import com.jalrito.secret.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a content adapter and puts native ad rows between its items: the first ad after
 * firstAdIndex items, then one after every adInterval items, at most maxAdCount ads, and never
 * after the last item. Ad rows have view type 1.
 */
public class AdRecyclerAdapter<T, V extends View> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Content view types share this number space, so a content type of 1 would get an ad container
     * from onCreateViewHolder.
     */
    private static final int TYPE_AD = 1;

    private final Activity activity;
    private ItemAdapter<T, V> contentAdapter;
    private NativeAdLoader.LayoutType layoutType = NativeAdLoader.LayoutType.FULL;
    /**
     * These three are read on every position query, so changing one moves the ad rows without
     * telling the RecyclerView.
     */
    private int maxAdCount;
    private int adInterval;
    private int firstAdIndex;
    // one entry per ad row, in list order
    private final List<NativeAdLoader> loaders = new ArrayList<>();
    /**
     * Runs parallel to loaders. An entry is null while that slot's ad view has not been fetched.
     */
    private final List<View> adViews = new ArrayList<>();

    public AdRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setContentAdapter(ItemAdapter<T, V> adapter) {
        this.contentAdapter = adapter;
        // The RecyclerView observes only this adapter, so the content adapter's changes are
        // passed on.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Content ranges count only items, and positions here also count ads, so every
                // change becomes a full refresh.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void setLayoutType(NativeAdLoader.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void setMaxAdCount(int maxAdCount) {
        this.maxAdCount = maxAdCount;
    }

    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
    }

    /**
     * Example: 10 items, firstAdIndex 3 and adInterval 4 give (10-3-1)/4+1 = 2 ads, at positions 3
     * and 8. With 3 items or fewer there are none, and a maxAdCount of 0 or less turns ads off.
     */
    private int getAdCount() {
        int count = contentAdapter.getItemCount();
        if (maxAdCount <= 0 || count <= firstAdIndex) return 0;
        return Math.min(maxAdCount, (count - firstAdIndex - 1) / adInterval + 1);
    }

    /**
     * Each ad is followed by adInterval content rows, so ads sit at offsets that are multiples of
     * adInterval+1. In the example those are offsets 0 and 5, and offset 10 fails the count check.
     */
    private boolean isAd(int position) {
        int offset = position - firstAdIndex;
        return offset >= 0 && offset % (adInterval + 1) == 0 && offset / (adInterval + 1) < getAdCount();
    }

    /**
     * Subtracts the ads at or before position, capped at getAdCount. In the example, position 9
     * has offset 6, which gives 6/5+1 = 2 ads, so content position 7.
     */
    private int getContentPosition(int position) {
        int offset = position - firstAdIndex;
        int adsBefore = offset < 0 ? 0 : Math.min(getAdCount(), offset / (adInterval + 1) + 1);
        return position - adsBefore;
    }

    @Override
    public int getItemCount() {
        return contentAdapter.getItemCount() + getAdCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isAd(position)) return TYPE_AD;
        return contentAdapter.getItemViewType(getContentPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout adContainer = new FrameLayout(parent.getContext());
            adContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(adContainer) {
            };
        }
        return contentAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isAd(position)) {
            // The quotient is the ad's ordinal, so position 8 in the example is slot 1.
            bindAd((FrameLayout) holder.itemView, (position - firstAdIndex) / (adInterval + 1));
            return;
        }
        // The content adapter reads this tag to refresh its row at the position in this list.
        holder.itemView.setTag(R.id.tag_position_with_ad, position);
        // The cast holds because non-ad holders come from the content adapter, whose
        // onCreateViewHolder always returns an ItemHolder.
        contentAdapter.onBindViewHolder((ItemHolder<V>) holder, getContentPosition(position));
    }

    private void bindAd(FrameLayout adContainer, int slot) {
        // Slots are filled in order, so binding slot 2 first also creates the loaders for slots 0
        // and 1.
        while (loaders.size() <= slot) {
            // A preloaded ad is used when the pool has one; otherwise this row loads its own.
            NativeAdLoader loader = AdManager.getInstance(activity).take();
            if (loader == null) {
                loader = new NativeAdLoader(activity);
                loader.setLayoutType(layoutType);
                final int loaderSlot = loaders.size();
                loader.setLoadListener(new NativeAdLoader.AdLoadListener() {
                    @Override
                    public void onAdReady(NativeAdLoader ads, boolean reliable) {
                        // Refreshes the row only while the slot still exists. The rebind then
                        // fetches the view through the null entry in adViews.
                        if (ads != null && loaderSlot < getAdCount()) {
                            notifyItemChanged(firstAdIndex + loaderSlot * (adInterval + 1));
                        }
                    }
                });
                loaders.add(loader);
                adViews.add(null);
                loader.loadNative();
            } else {
                loader.setLayoutType(layoutType);
                loaders.add(loader);
                adViews.add(loader.getAdView());
            }
        }
        View adView = adViews.get(slot);
        if (adView == null) {
            adView = loaders.get(slot).getAdView();
            adViews.set(slot, adView);
        }
        adContainer.removeAllViews();
        if (adView != null) {
            // An Android view can have only one parent, so an ad view still held by a recycled
            // container is detached first.
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            adContainer.addView(adView);
        }
    }

    public void destroy() {
        for (NativeAdLoader loader : loaders) {
            loader.destroyAds();
        }
        loaders.clear();
        adViews.clear();
    }
}
