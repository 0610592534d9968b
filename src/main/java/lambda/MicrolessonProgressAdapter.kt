/*
 * Draws total square dots sized by margin_8, spaced by the same margin and built without a layout
 * file. Binding colours positions from 0 through completed in the parsed brand colour and every
 * later one in colorDotInactive.
 */
package lambda

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R

/** One dot per lesson of the course: the completed ones and the one just finished in the brand colour, the rest grey. */
class MicrolessonProgressAdapter(
    private val total: Int,
    private val completed: Int,
    private val brandColor: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = total

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.margin_8)
        val dot = View(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = size }
        }
        return object : RecyclerView.ViewHolder(dot) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The inclusive comparison colours completed + 1 dots: with completed = 2 and total = 5,
        // positions 0, 1 and 2 take the brand colour and 3 and 4 stay grey.
        val done = position <= completed
        holder.itemView.setBackgroundColor(
            if (done) Color.parseColor(brandColor) else ContextCompat.getColor(holder.itemView.context, R.color.colorDotInactive)
        )
    }
}
