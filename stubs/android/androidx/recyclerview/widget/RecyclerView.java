// Stand-in for AndroidX RecyclerView (not served here): a vertical LinearLayout that holds one view
// per adapter item, made and bound by the adapter and spaced by the item decorations.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private final java.util.List<ItemDecoration> decorations = new java.util.ArrayList<>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Ignored, and items are always stacked vertically, whereas AndroidX lays out nothing until a
     * layout manager is set.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        fill();
    }

    @SuppressWarnings({"rawtypes"})
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.attach(this);
        fill();
    }

    @SuppressWarnings({"unchecked"})
    void fill() {
        removeAllViews();
        if (adapter == null) return;
        // A view is made and bound for every item at once and none is reused, unlike AndroidX,
        // which binds only the visible ones.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            LayoutParams params = given instanceof LayoutParams ? (LayoutParams) given : given != null ? new LayoutParams(given) : generateDefaultLayoutParams();
            for (ItemDecoration decoration : decorations) {
                Rect offsets = new Rect();
                decoration.getItemOffsets(offsets, holder.itemView, this, new State());
                params.setMargins(params.leftMargin + offsets.left, params.topMargin + offsets.top, params.rightMargin + offsets.right, params.bottomMargin + offsets.bottom);
            }
            addView(holder.itemView, params);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        void attach(RecyclerView view) {
            this.view = view;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (view != null) view.fill();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Does nothing, as no view is ever recycled here.
         */
        public final void setIsRecyclable(boolean recyclable) {
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }
}
