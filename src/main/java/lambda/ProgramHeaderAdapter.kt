/*
 * Shows the programme's section headers as plain text rows. submitList replaces the whole list,
 * each bind styles a row by its selected flag, and a tap passes the header's own position value to
 * onClick.
 */
package lambda

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The programme's section headers; the selected one is bold in the brand colour, a tap hands on its first course's index. */
class ProgramHeaderAdapter(
    private val brandColor: () -> String,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ProgramHeaderAdapter.Holder>() {
    private var headers: List<ProgramHeader> = emptyList()

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    fun submitList(list: List<ProgramHeader>) {
        headers = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = headers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TextView(parent.context).apply { setPadding(24, 12, 24, 12) })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val header = headers[position]
        holder.view.text = header.title
        holder.view.setTypeface(null, if (header.selected) Typeface.BOLD else Typeface.NORMAL)
        // The colour is read on every bind. A string that Color.parseColor rejects falls back to
        // dark grey instead of throwing.
        val color = runCatching { Color.parseColor(brandColor()) }.getOrDefault(Color.DKGRAY)
        holder.view.setTextColor(if (header.selected) color else Color.DKGRAY)
        // Passes header.position, the index the header carries, not the row's adapter position.
        holder.view.setOnClickListener { onClick(header.position) }
    }
}
