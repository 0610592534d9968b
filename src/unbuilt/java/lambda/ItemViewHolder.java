/*
 * RecyclerView holder backed by a data-binding layout: Factory.create inflates the binding, and
 * bind pushes the item and a brand color into it and sets the click handler. The color is read
 * from the supplied Function0 on every bind and must be a String, or the cast fails.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared factory; the marker constructor only forwards to the private one, so null is
     * accepted.
     */
    public static final Factory factory = new Factory(null);
    private final ItemBinding binding;

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public final ItemViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Passing false leaves the root unattached, as RecyclerView attaches holder views
            // itself; the parent still supplies layout parameters.
            ItemBinding inflated = ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            Intrinsics.checkNotNullExpressionValue(inflated, "inflate(...)");
            return new ItemViewHolder(inflated);
        }
    }

    public ItemViewHolder(ItemBinding binding) {
        super(binding.getRoot());
        Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
    }

    /**
     * For prefix "task" and path "/docs/list", onClick gets the item's key and "task_docslist".
     */
    private static final void bindClickListener(Function2 onClick, ListItem item, View view) {
        Intrinsics.checkNotNullParameter(onClick, "$onClick");
        Intrinsics.checkNotNullParameter(item, "$item");
        // The second argument is the item's prefix joined with its path stripped of slashes.
        onClick.invoke(item.getKey(), item.getPrefix() + "_" + StringsKt.replace$default(item.getPath(), "/", "", false, 4, null));
    }

    public final void bind(ListItem item, Function0 brandColor, Function2 onClick) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(brandColor, "brandColor");
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.binding.setItem(item);
        this.binding.setBrandColor((String) brandColor.invoke());
        // Applies the bound values now rather than on the next frame, so a reused holder does not
        // briefly show the previous item.
        this.binding.executePendingBindings();
        // Each bind replaces the earlier listener, so clicks report the item bound most recently.
        this.binding.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ItemViewHolder.bindClickListener(onClick, item, view);
            }
        });
    }
}
