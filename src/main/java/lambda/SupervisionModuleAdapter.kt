/*
 * Shows modules as plain text rows with padding, each giving the module's name and how many
 * checklist items it holds, and hands a tapped row's module to the click callback. ListAdapter
 * diffs each new list: rows match by module id and are redrawn when the modules differ by
 * equality.
 */
package lambda

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R

/** A store's supervision modules: name and number of checklists. */
class SupervisionModuleAdapter(private val onClick: (Module) -> Unit) :
    ListAdapter<Module, SupervisionModuleAdapter.Holder>(Diff) {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(32, 24, 32, 24) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val module = getItem(position)
        holder.text.text = holder.text.context.getString(R.string.supervision_module_items, module.name, module.items.size)
        // The listener is set again on each bind, so a recycled row reports the module now bound
        // to it.
        holder.text.setOnClickListener { onClick(module) }
    }

    private object Diff : DiffUtil.ItemCallback<Module>() {
        override fun areItemsTheSame(old: Module, new: Module) = old.id == new.id
        override fun areContentsTheSame(old: Module, new: Module) = old == new
    }
}
