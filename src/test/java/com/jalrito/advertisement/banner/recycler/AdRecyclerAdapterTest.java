/*
 * Checks that AdRecyclerAdapter wraps a content ItemAdapter and puts ad rows at the configured
 * positions. It checks that content rows carry their combined position as a tag, that binding an
 * ad row twice leaves a single ad view, and that a content change is passed on and recounted. The
 * test binds every position by hand through onCreateViewHolder and onBindViewHolder instead of
 * laying out the RecyclerView.
 */
package com.jalrito.advertisement.banner.recycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.secret.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdRecyclerAdapterTest {

    /**
     * Minimal content adapter: ten TextView rows labelled "0" to "9", backed by a mutable list
     * that the test later shrinks.
     */
    private static class Names extends ItemAdapter<String, TextView> {
        final List<String> names = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));

        @Override
        protected TextView onCreateItemView(ViewGroup parent, int viewType) {
            return new TextView(parent.getContext());
        }

        @Override
        public String getItem(int position) {
            return names.get(position);
        }

        @Override
        public void onBindViewHolder(ItemHolder<TextView> holder, int position) {
            holder.getItemView().setText(getItem(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /** Two items, an ad, four items, an ad, the rest; the ads follow the content's changes. */
    @Test
    public void placesAdRowsBetweenContentRows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Names content = new Names();
        AdRecyclerAdapter<String, TextView> adapter = new AdRecyclerAdapter<>(activity);
        adapter.setLayoutType(NativeAdLoader.LayoutType.BANNER);
        adapter.setContentAdapter(content);
        // With at most 2 ads, the first at index 2 and then one after every 4 content rows, ten
        // items give 12 rows: items 0 and 1, an ad at 2, items 2 to 5 at 3 to 6, an ad at 7, then
        // items 6 to 9.
        adapter.setMaxAdCount(2);
        adapter.setAdInterval(4);
        adapter.setFirstAdIndex(2);
        RecyclerView list = new RecyclerView(activity);

        StringBuilder rows = new StringBuilder();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            // View type 1 is the ad row type in this test; any other type is a content row whose
            // text is recorded.
            if (adapter.getItemViewType(position) == 1) {
                rows.append("ad ");
            } else {
                rows.append(((TextView) holder.itemView).getText()).append(' ');
                // The tag holds the position in the combined list, ads included, so item "2" at
                // position 3 carries 3, not 2.
                assertEquals(position, holder.itemView.getTag(R.id.tag_position_with_ad));
            }
        }
        assertEquals("0 1 ad 2 3 4 5 ad 6 7 8 9 ", rows.toString());

        RecyclerView.ViewHolder adRow = adapter.onCreateViewHolder(list, 1);
        // The first bind posts ad work that idle() runs. The second bind of the same row must
        // still leave exactly one child in its FrameLayout, so rebinding does not stack ad views.
        adapter.onBindViewHolder(adRow, 7);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.onBindViewHolder(adRow, 7);
        assertEquals(1, ((FrameLayout) adRow.itemView).getChildCount());

        final int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Removing items 4 to 9 leaves four: 0, 1, an ad at 2, then 2 and 3, which is 5 rows. The
        // second ad would need four more content rows, so it is dropped, and the content's notify
        // reaches the wrapper's observers as one onChanged.
        content.names.subList(4, 10).clear();
        content.notifyDataSetChanged();
        assertEquals(1, changes[0]);
        assertEquals(5, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
    }
}
