/*
 * Renders an exam question's options as tappable image-and-text check views and keeps the chosen
 * answers in one InteractiveBox, which the host reads and writes through the InteractiveBoxHolder
 * methods. bindOptions must run first: it stores the box, builds one CustomCheckImageLayout per
 * option inside optionsContainer and tells the listener when it is done. Each tap adds or removes
 * an option in the box's selectedOptions and sends a mapped result to the listener. bindBoxData,
 * resetSelection and markResults then walk the same child views and match them to options by view
 * id.
 */
package lambda

import android.view.View
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.daltaza.R
import com.daltaza.presentation.view.widget.CustomCheckImageLayout
import lambda.BoxData.InteractiveBox
import lambda.ExamAnswer.ExamOption

class ExamOptionViewHolder(
    private val binding: ItemExamOptionBinding,
    private val listener: SlideListener?,
    private val brandColor: String,
    private val multiSelect: Boolean
) : BaseViewHolder(binding.root), InteractiveBoxHolder {

    /**
     * Placeholder box with position -1 until bindOptions supplies the real one; every other method
     * reads and changes whichever box is held here.
     */
    private var selectionBox = InteractiveBox(position = -1)

    /**
     * Returns null, without rendering anything or notifying the listener, when the box has no
     * options list; otherwise it returns Unit after all option views are added.
     */
    fun bindOptions(exerciseOption: InteractiveBox): Unit? {
        selectionBox = exerciseOption

        val marginDimen = binding.root.context.resources.getDimensionPixelSize(R.dimen.margin_8).toFloat()

        return exerciseOption.options?.run {
            // Shuffles a copy, so the box's own options list keeps its order and only the
            // displayed order changes on each bind.
            val optionsValues = toMutableList()

            if (exerciseOption.settings?.isShuffled == true) {
                optionsValues.shuffle()
            }

            // Clears the views from a previous bind, so rebinding a recycled holder does not stack
            // duplicate options.
            binding.optionsContainer.removeAllViews()

            optionsValues.forEach { option ->
                val optionCheckImage = CustomCheckImageLayout(binding.root.context)

                optionCheckImage.apply {
                    // The option id becomes the view id, and refreshSelection and markResults
                    // convert it back with toLong to find the option. For example, option id 42
                    // gives view id 42, which matches 42L.
                    id = option.id.toInt()
                    textView.text = option.text
                    // Options without text hide the label, so only the image shows.
                    if (option.text.isNullOrBlank()) {
                        textView.visibility = View.GONE
                    }
                    setThemeColor(brandColor)
                    val imageUrl = context.getString(R.string.api_base_url) + "exam_images/${option.imageUrl}"

                    // Spinner shown in the image slot while Glide loads the option image.
                    val circularProgressDrawable = CircularProgressDrawable(binding.root.context)
                    circularProgressDrawable.strokeWidth = 5f
                    circularProgressDrawable.centerRadius = 30f
                    circularProgressDrawable.start()

                    // Only the top corners of the option image are rounded
                    Glide.with(binding.root.context)
                        .load(imageUrl)
                        .placeholder(circularProgressDrawable)
                        .centerCrop()
                        .transform(GranularRoundedCorners(marginDimen, marginDimen, 0f, 0f))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView)

                    setOnClickListener {
                        onOptionClicked(optionCheckImage, option, it)
                    }
                }

                // selectionBox was just set to exerciseOption, so this checks the option against
                // that box's existing answers and restores its checked state.
                if (this@ExamOptionViewHolder.selectionBox.selectedOptions.isNotEmpty() &&
                    exerciseOption.selectedOptions.find { answer ->
                        answer.id == option.id
                    } != null
                ) {
                    optionCheckImage.isSelected = true
                }

                binding.optionsContainer.addView(optionCheckImage)

            }
            // Called once per bind, after every option view is in the container.
            listener?.onOptionsRendered()
        }
    }

    /**
     * The view's current selected flag decides the change: if it is selected, every entry with the
     * same id and type is removed; otherwise the option is appended. This method does not set
     * isSelected itself. Disabled views, as after markResults, are ignored.
     */
    private fun onOptionClicked(
        optionCheckImage: CustomCheckImageLayout,
        option: ExamOption,
        view: View
    ) {
        if (optionCheckImage.isEnabled) {
            if (view.isSelected) {
                selectionBox.selectedOptions.removeAll { answer ->
                    answer.id == option.id && answer.type == option.type
                }
            } else {
                selectionBox.selectedOptions.add(option)
            }
            // The listener receives the whole selection, mapped with the multiSelect flag, rather
            // than only the tapped option.
            listener?.onSelectionChanged(ExamBoxMapper.map(selectionBox, multiSelect))
        }
    }

    override fun getBoxData(): BoxData {
        return selectionBox
    }

    /**
     * Takes over the incoming box's list object, so later taps change that same list, then syncs
     * each view's selected state to it.
     */
    override fun bindBoxData(boxData: BoxData) {
        selectionBox.selectedOptions = (boxData as InteractiveBox).selectedOptions
        refreshSelection()
    }

    /**
     * Empties the selection and returns every option to the brand color, unselected and tappable.
     * The listener is told about the empty selection once for each option view.
     */
    override fun resetSelection() {
        selectionBox.selectedOptions.clear()
        for (index in 0 until binding.optionsContainer.childCount) {
            (binding.optionsContainer.getChildAt(index) as CustomCheckImageLayout).apply {
                setThemeColor(brandColor)
                if (isSelected) isSelected = false
                listener?.onSelectionChanged(ExamBoxMapper.map(selectionBox, multiSelect))
                isEnabled = true
            }
        }
    }

    /**
     * Disables every option and colors each selected one by whether its stored option is correct;
     * unselected options keep their current color. Each selected view is expected to have a
     * matching entry in selectedOptions.
     */
    override fun markResults() {
        for (index in 0 until binding.optionsContainer.childCount) {
            (binding.optionsContainer.getChildAt(index) as CustomCheckImageLayout).apply {
                if (isSelected) {
                    val selected = selectionBox.selectedOptions.first {
                        it.id == id.toLong()
                    }
                    if (selected.isCorrect) {
                        val onAnswerColor = "#34C759"
                        setThemeColor(onAnswerColor)
                    } else {
                        val errorColor = "#FF3B30"
                        setThemeColor(errorColor)
                    }
                }
                isEnabled = false
            }
        }
    }

    /**
     * Marks a view selected exactly when some selected option has its id, and clears the flag
     * otherwise.
     */
    private fun refreshSelection() {
        for (index in 0 until binding.optionsContainer.childCount) {
            (binding.optionsContainer.getChildAt(index) as CustomCheckImageLayout).apply {
                isSelected = selectionBox.selectedOptions.find { answer ->
                    answer.id == id.toLong()
                } != null
            }
        }
    }
}
