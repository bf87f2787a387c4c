/*
 * Tracks which adapter positions are selected among the views registered with it, reading each
 * view's position from its tag under tagKey. A long click starts a support ActionMode and selects
 * that item. While a selection exists, clicks toggle items, and emptying the selection finishes
 * the ActionMode. A click with nothing selected only forwards to onSelectionChanged. Each toggle
 * is reported through onSelectionToggled, and endSelection reports every remaining position before
 * clearing the set.
 */
package d.g.b.a.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ActionMode;

import com.jalrito.secret.gallery.R;

import java.util.ArrayList;

public class SelectionController implements View.OnClickListener, View.OnLongClickListener {
    private final int tagKey;
    private final int accentColor;
    private ActionMode actionMode;
    /**
     * Only selected positions are kept, because toggleSelection deletes entries instead of storing
     * false. As a result, size() equals the selection count, which hasSelection relies on.
     */
    protected SparseBooleanArray selectedItems = new SparseBooleanArray();

    private SelectionCallback listener;
    private ActionMode.Callback callback;

    public interface SelectionCallback {
        void onSelectionChanged(View view, boolean hasSelection);
        boolean onLongClick(View view);
        void onSelectionToggled(int adapterPosition);
    }

    /**
     * Reads colorAccent from the theme, using 0 if it is missing, and derives a half-strength
     * blend of it through chooseBlend.
     */
    public SelectionController(Context context, int tagKey){
        final TypedArray attributes = context.obtainStyledAttributes(new TypedValue().data, new int[] { R.attr.colorAccent });
        accentColor = attributes.getColor(0, 0);
        attributes.recycle();

        final int checkableColor = chooseBlend(accentColor, 0.5f);
        final ColorStateList colors = new ColorStateList(new int[][]{{}},   new int[] { checkableColor });

        this.tagKey = tagKey;
    }

    /**
     * Each registered view must carry an Integer position under tagKey. Any other tag type makes
     * the cast in the click handlers throw ClassCastException.
     */
    public void register(View view){
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    /**
     * Notifies the listener once for each selected position, then clears the set. It drops the
     * ActionMode reference without calling finish on it.
     */
    public void endSelection() {
        if (hasSelection() && listener != null) {
            final int count = selectedItems.size();
            for (int i = 0; i < count; i++) {
                listener.onSelectionToggled(selectedItems.keyAt(i));
            }
        }
        clearSelection();
        actionMode = null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions are returned in ascending order.
     */
    public ArrayList<Integer> getSelectedIds() {
        final ArrayList<Integer> selection = new ArrayList<>(selectedItems.size());
        for (int i = 0, count = selectedItems.size(); i < count; i++) {
            selection.add(selectedItems.keyAt(i));
        }
        return selection;
    }

    public boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    @Override
    public void onClick(View view) {
        Integer positionObjTag = (Integer)view.getTag(tagKey);

        // The listener first receives onSelectionToggled from toggleSelection, then
        // onSelectionChanged with the new state.
        if (hasSelection() && positionObjTag != null) {
            toggleSelection(positionObjTag);
            if (listener != null) listener.onSelectionChanged(view, hasSelection());
            // Deselecting the last item ends the ActionMode.
            if (!hasSelection() && actionMode != null) {
                actionMode.finish();
            }
        } else {
            if (listener != null) listener.onSelectionChanged(view, hasSelection());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Integer positionObjTag = (Integer)view.getTag(tagKey);
        // Once an ActionMode exists, long clicks do nothing and return false, leaving selection
        // changes to clicks. If the context is not an AppCompatActivity, no mode is ever started,
        // so every long click toggles the item again.
        if (actionMode == null && positionObjTag != null) {
            startActionMode(view.getContext());
            toggleSelection(positionObjTag);
            // Returns false when no listener is set, even though the item was selected.
            return ((listener != null) && listener.onLongClick(view));
        }
        return false;
    }

    /**
     * Computes a weighted brightness from 0 to 255. Pure red gives 299 × 255 / 1000 = 76.245,
     * which rounds to 76.
     */
    private int luminance(int color) {
        return Math.round(( 299 * Color.red(color)  + 587 * Color.green(color) + 114 * Color.blue(color))/1000f);
    }

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    public void setCallback(ActionMode.Callback callback) {
        this.callback = callback;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    private void startActionMode(Context context) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            actionMode = activity.startSupportActionMode(callback);
        }
    }

    private int blendWithWhite(int color, float ratio) {
        return blendColors(0xFFFFFFFF, color, ratio);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }

        if (listener != null) {
            listener.onSelectionToggled(position);
        }
    }

    private int blendWithBlack(int color, float ratio) {
        return blendColors(0xFF000000, color, ratio);
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    private int chooseBlend(int color, float ratio) {
        // Colors with luminance of 128 or more mix toward black, darker ones toward white. Pure
        // red, at 76, mixed with white at 0.5 gives rgb(255, 127, 127).
        return (luminance(color) >= 128) ? blendWithBlack(color, ratio) : blendWithWhite(color, ratio);
    }

    /**
     * ratio weights color1 and 1 - ratio weights color2. The (int) casts truncate, and Color.rgb
     * returns a fully opaque color, so color2's alpha is dropped.
     */
    private int blendColors(final int color1, final int color2, float ratio) {
        final float inverseRatio = 1 - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

}
