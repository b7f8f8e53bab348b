/*
 * Shows a list of checkable text rows that the user can tick and reorder by long-press drag. Three
 * parallel lists are kept aligned by index: display text, values and checked flags. They are
 * public so callers can read back the final order and selection. The constructor attaches an
 * ItemTouchHelper whose callback sends drag moves to onItemMove and highlights the dragged row
 * through ItemTouchHelperViewHolder. A tap toggles the row's flag, but the last checked row cannot
 * be unchecked.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;

import java.util.Collections;
import java.util.List;

public class RecyclerSelectableOrderableListAdapter extends RecyclerView.Adapter<RecyclerSelectableOrderableListAdapter.ItemViewHolder> {
    private final Context context;
    /**
     * items, values and itemsChecked must be the same length. getItemCount uses items.size(), so a
     * shorter values or itemsChecked list fails on bind or move.
     */
    public final List<String> items;
    public final List<String> values;
    public final List<Boolean> itemsChecked;
    private Typeface typeFace;
    private int textColour;
    private int textBackgroundColour;
    public final String tag;
    private final ItemTouchHelper reorderTouchHelper;

    public RecyclerSelectableOrderableListAdapter(Context context, RecyclerView recyclerView, final String tag, List<String> items, List<String> values, List<Boolean> itemsChecked, Typeface typeFace, int textColour, int textBackgroundColour)
    {
        super();
        this.context = context;
        this.tag = tag;
        this.items = items;
        this.values = values;
        this.itemsChecked = itemsChecked;
        this.textColour = textColour;
        this.typeFace = typeFace;
        this.textBackgroundColour = textBackgroundColour;
        // The callback gets this adapter so that each drag step updates the three lists. Attaching
        // here makes dragging active as soon as the adapter exists.
        reorderTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this));
        reorderTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new ItemViewHolder(view, context, textBackgroundColour);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setTextColor(textColour);
        holder.textView.setTypeface(typeFace);
        // The row background comes from the app theme's settings-row colour. textBackgroundColour
        // is used only while a row is dragged and when the drag ends.
        holder.textView.setBackgroundColor(App.getTheme().getSettings_list_row_backgroundColour());
        holder.textView.setChecked(itemsChecked.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because a
                // drag can move the row through notifyItemMoved without rebinding it.
                int index = holder.getAdapterPosition();
                boolean isChecked = itemsChecked.get(index);
                // If checked, make sure we still have enough items checked
                if (!isChecked || hasEnoughCheckedItems()) {
                    // The toggle is skipped when it would clear the only checked row. For example,
                    // with one row checked, tapping that row leaves it checked.
                    itemsChecked.set(index, !isChecked);
                    holder.textView.setChecked(itemsChecked.get(index));
                }
            }
        });
    }

    /**
     * Swaps the same two indices in all three lists so that the text, value and flag stay
     * together. Returning true tells the callback that the move was applied.
     */
    boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        Collections.swap(values, fromPosition, toPosition);
        Collections.swap(itemsChecked, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets the drag callback highlight and restore a row without knowing the concrete holder
     * class.
     */
    public interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        final CheckedTextView textView;
        /**
         * The selectableItemBackground resource resolved from the theme, kept so that onItemClear
         * can reapply it.
         */
        final int backgroundResourceId;
        final int textBackgroundColour;

        ItemViewHolder(final View itemView, final Context context, int textBackgroundColour) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
            final TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            this.backgroundResourceId = value.resourceId;
            textView.setBackgroundResource(backgroundResourceId);
            textView.setClickable(true);
            textView.setFocusable(true);
            this.textBackgroundColour = textBackgroundColour;
        }

        @Override
        public void onItemSelected() {
            // While dragging, the row is tinted with textBackgroundColour at alpha 200 of 255,
            // which makes it slightly translucent.
            itemView.setBackgroundColor(Color.argb(200, Color.red(textBackgroundColour),
                    Color.green(textBackgroundColour), Color.blue(textBackgroundColour)));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(backgroundResourceId);
            // When the drag ends, the row is left showing solid textBackgroundColour.
            itemView.setBackgroundColor(textBackgroundColour);
        }
    }

    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final RecyclerSelectableOrderableListAdapter mAdapter;

        SimpleItemTouchHelperCallback(RecyclerSelectableOrderableListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed, and swipe flags are 0.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // This adapter does not override getItemViewType, so every row has the same view type
            // and this check never blocks a move here.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            // Notify the adapter of the move
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // We only want the active item to change
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // super.clearView runs first so that ItemTouchHelper resets the view before the row's
            // background is restored.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
        }

    }

    // Can't uncheck the last checked item.
    private boolean hasEnoughCheckedItems() {
        // Counting stops at the second checked flag. For example, [true, false, true] returns true
        // at index 2, while [true, false] returns false.
        int num = 0;
        for (Boolean checked : itemsChecked) {
            if (checked) {
                num++;
                if (num > 1)
                    return true;
            }
        }
        return false;
    }
}
