package lambda

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds nothing to RecyclerView.ViewHolder.
 */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** A row that shows a question part's options and keeps the user's selection. */
interface InteractiveBoxHolder {
    fun getBoxData(): BoxData
    fun bindBoxData(boxData: BoxData)
    fun resetSelection()
    fun markResults()
}
