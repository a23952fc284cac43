/*
 * Shows a poll as a RadioGroup in one of two modes: before voting it has one radio button per
 * option, and after voting it has an inflated row with the option text, the vote count and a bar
 * whose ratio animates to the option's share. setOptions is the entry point. It reuses child views
 * by position and trims extras, and when the voted state flips it clears all children, so each
 * mode only ever reuses its own view type. Animators built during one call are collected in a list
 * and started together at its end.
 */
package ch.beekeeper.sdk.ui.customviews

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.QuantityStrings
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis

class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    private var hasVoted = false

    private val animators = ArrayList<Animator>()

    private fun getVoteView(position: Int, option: PollOption, checkable: Boolean, color: Int): View {
        val vote: TintableRadioButton
        // A reused button keeps the color it was created with, because color only applies to newly
        // created buttons.
        if (position < childCount) {
            vote = getChildAt(position) as TintableRadioButton // reuse existing RadioButton
        } else {
            vote = TintableRadioButton(context, color)
            addView(vote)
        }

        (vote.layoutParams as LinearLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT

            // Negative margin offsets the radio button padding
            leftMargin = -dimen(R.dimen.radio_button_padding)
        }
        vote.tag = option

        vote.setTextAppearance(context, R.style.Beekeeper_Post_Title)
        vote.text = option.text.wrapEmojis(context)
        vote.isClickable = checkable

        return vote
    }

    private fun getVotedView(position: Int, option: PollOption, voteCount: Int, color: Int): View {
        val vote = when {
            position < childCount -> getChildAt(position) // reuse existing view
            else -> LayoutInflater.from(context).inflate(R.layout.poll_voted, this, false).also { addView(it) }
        }

        vote.findViewById<TextView>(R.id.beekeeper_option_text).text = option.text
        vote.findViewById<TextView>(R.id.beekeeper_option_votes_count).text = QuantityStrings.get(context, R.plurals.label_votes, option.voteCount)

        val ratio = vote.findViewById<RatioView>(R.id.beekeeper_option_votes_bar)

        // The row's tag holds the option id and the bar's tag holds the ratio last shown. An
        // update for the same option therefore animates from the old ratio, while a different
        // option at this position starts from 0.
        val lastTagId = vote.tag as Int? ?: 0
        val lastRatio = if (lastTagId == option.id) ratio.tag as Float else 0f

        // For example, 3 of 12 total votes gives 0.25; a total of 0 yields 0 instead of dividing
        // by zero.
        val currentRatio = if (voteCount == 0) 0f else option.voteCount.toFloat() / voteCount

        vote.tag = option.id
        ratio.tag = currentRatio
        ratio.color = color

        // Animate ratio change if necessary
        if (lastRatio != currentRatio) {
            animators.add(ObjectAnimator.ofFloat(ratio, "ratio", lastRatio, currentRatio).apply {
                interpolator = DecelerateInterpolator(2f)
                duration = 300
            })
        }

        return vote
    }

    @JvmOverloads
    fun setOptions(options: List<PollOption>, hasVoted: Boolean, voteCount: Int, color: Int, checkable: Boolean, limit: Int = Integer.MAX_VALUE) {
        // Remove all if vote state changes
        if (this.hasVoted != hasVoted) removeAllViews()
        // Otherwise only remove items which are no longer needed
        else while (childCount > minOf(options.size, maxOf(limit, 0))) removeViewAt(childCount - 1)
        this.hasVoted = hasVoted

        animators.clear()
        for (i in options.indices) {
            if (i >= limit) break
            val option = options[i]
            if (hasVoted) getVotedView(i, option, voteCount, color)
            else getVoteView(i, option, checkable, color)
        }

        AnimatorSet().apply {
            playTogether(animators)
            start()
        }
    }

}
