/*
 * RecyclerView row holder for a practice item built on a data-binding class. FACTORY.create
 * inflates the row layout against the parent. bind then pushes the item and a brand color into the
 * binding, wires the button to report the item, and applies the bindings at once.
 */
package lambda;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class PracticeViewHolder extends RecyclerView.ViewHolder {
    public static final Factory FACTORY = new Factory(null);
    private final PracticeItemBinding binding;

    public PracticeViewHolder(PracticeItemBinding binding, DefaultConstructorMarker marker) {
        this(binding);
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public final PracticeViewHolder create(ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Passing false leaves attaching the row to the RecyclerView itself.
            PracticeItemBinding binding = PracticeItemBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false
            );
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
            return new PracticeViewHolder(binding, null);
        }
    }

    private PracticeViewHolder(PracticeItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public final void bind(
            PracticeItem item,
            ColorProvider brandColor,
            ItemAction onActivity
    ) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(brandColor, "brandColor");
        Intrinsics.checkNotNullParameter(onActivity, "onActivity");
        this.binding.setItem(item);
        // The color provider is invoked on every bind, and its result is cast to String.
        this.binding.setBrandColor((String) brandColor.invoke());
        // The listener captures this bind's item, so a recycled holder reports its newest item
        // after it is rebound.
        this.binding.button.setOnClickListener(view -> onActivity.invoke(item));
        // Applies the bindings immediately rather than on the next frame, so the row shows the new
        // item before it is measured.
        this.binding.executePendingBindings();
    }
}
