package lambda

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R

/**
 * The checklists of a store (experience) or of a supervision module: one row each, in the brand
 * colour that [colorProvider] gives (a colour string, or a LiveData of one); supervision rows also
 * tell the checklist's status.
 */
class ModuleDetailAdapter(
    private val isSupervision: Boolean,
    private val colorProvider: () -> Any?,
    private val onClick: (ChecklistItem) -> Unit,
) : ListAdapter<ChecklistItem, ModuleDetailAdapter.Holder>(Diff) {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The padding is in pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val context = holder.text.context
        // Not applicable takes precedence over completed.
        val status = when {
            !item.isApplicable -> R.string.supervision_not_applicable
            item.isCompleted -> R.string.supervision_completed
            else -> R.string.supervision_pending
        }
        holder.text.text = if (isSupervision) "${item.name} - ${context.getString(status)}" else item.name
        // colorProvider is called on every bind. A LiveData is only read for its current value,
        // never observed, so a change shows only when the row is bound again. Anything that is not
        // a String gives no colour.
        val color = colorProvider().let { if (it is LiveData<*>) it.value else it } as? String
        // A colour that will not parse is ignored, and the recycled view keeps whatever text
        // colour it had before.
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let(holder.text::setTextColor)
        holder.text.setOnClickListener { onClick(item) }
    }

    private object Diff : DiffUtil.ItemCallback<ChecklistItem>() {
        /**
         * Rows are matched by id and redrawn when any field of the item differs.
         */
        override fun areItemsTheSame(old: ChecklistItem, new: ChecklistItem) = old.id == new.id
        override fun areContentsTheSame(old: ChecklistItem, new: ChecklistItem) = old == new
    }
}
