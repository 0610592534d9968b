/*
 * Three profile list adapters share ProfileRowHolder, which inflates the given row layout and
 * finds its TextViews by id. Awards and recognitions keep a plain list that setItems replaces
 * before redrawing all rows. History is a ListAdapter that diffs by id and then by equality. Each
 * adapter reads the brand colour through a function at bind time, so rows bound later pick up a
 * changed colour.
 */
package lambda

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.daltaza.R

/** A row of the profile lists: the item layout's views by id. */
class ProfileRowHolder(parent: ViewGroup, layout: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
    /**
     * The id must exist in the inflated layout; otherwise the non-null assertion throws while
     * binding.
     */
    fun text(id: Int) = itemView.findViewById<TextView>(id)!!
}

/** The user's awards; a lone award (rank -1) shows no rank. [brandColor] colours the names. */
class AwardsAdapter(private val brandColor: () -> String) : RecyclerView.Adapter<ProfileRowHolder>() {
    private var items = listOf<Award>()

    fun setItems(items: List<Award>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProfileRowHolder(parent, R.layout.profile_item_award)

    override fun onBindViewHolder(holder: ProfileRowHolder, position: Int) {
        val award = items[position]
        holder.text(R.id.awardName).apply {
            // The name takes the brand colour as parsed at this bind.
            text = "${award.name}: ${award.title}"
            setTextColor(Color.parseColor(brandColor()))
        }
        // A negative rank leaves the count blank, and zero or more shows as a number. Award.create
        // fills rank from the award item's count, so an item counting 3 shows "3".
        holder.text(R.id.awardCount).text = if (award.rank < 0) "" else award.rank.toString()
    }
}

/** The user's recognitions, each with a download button. */
class RecognitionsAdapter(
    private val brandColor: () -> String,
    private val downloadRecognition: (Long, String) -> Unit
) : RecyclerView.Adapter<ProfileRowHolder>() {
    private var items = listOf<Recognition>()

    fun setItems(items: List<Recognition>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProfileRowHolder(parent, R.layout.profile_item_recognition)

    override fun onBindViewHolder(holder: ProfileRowHolder, position: Int) {
        val recognition = items[position]
        holder.text(R.id.recognitionTitle).text = "${recognition.title} (${recognition.date})"
        holder.text(R.id.recognitionDownload).apply {
            setTextColor(Color.parseColor(brandColor()))
            // Only the recognition's id and title go to the caller, which performs the download.
            setOnClickListener { downloadRecognition(recognition.id, recognition.title) }
        }
    }
}

/** The finished courses; [brandColor] gives the colour of the scores. */
class HistoryAdapter(private val onClick: (HistoryItem) -> Unit, private val brandColor: () -> String) :
    ListAdapter<HistoryItem, ProfileRowHolder>(object : DiffUtil.ItemCallback<HistoryItem>() {
        /**
         * The same id marks the same row, so an edited item updates in place; full equality
         * decides whether it needs rebinding.
         */
        override fun areItemsTheSame(old: HistoryItem, new: HistoryItem) = old.id == new.id
        override fun areContentsTheSame(old: HistoryItem, new: HistoryItem) = old == new
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProfileRowHolder(parent, R.layout.profile_item_history)

    override fun onBindViewHolder(holder: ProfileRowHolder, position: Int) {
        val item = getItem(position)
        holder.text(R.id.historyTitle).text = item.title
        holder.text(R.id.historyDate).text = item.date
        holder.text(R.id.historyScore).apply {
            text = item.score.toString()
            setTextColor(Color.parseColor(brandColor()))
        }
        // The click hands over the item bound at this position.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
