/*
 * Shows a list of profiles, with optional alphabet section letters, selection checkboxes and
 * greyed-out disabled users. Selection and disabled state are kept as sets of user names that live
 * outside the list data. Every change to them calls notifyDataSetChanged, and each bind reads the
 * sets again. The same first-letter logic feeds both the fast-scroller bubble and the section
 * headers.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.FastScroller
import ch.beekeeper.sdk.ui.customviews.TintableCheckBox
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import com.bumptech.glide.RequestManager

import javax.inject.Inject

import kotterknife.bindView

class ProfileAdapter(context: Context, private val glide: RequestManager) : ListDataAdapter<Profile>(), FastScroller.BubbleTextGetter, FastScroller.Alphabetical {

    /**
     * This must be populated before any ViewHolder is created, because the holder's init reads
     * colors.link.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    override var isShowAlphabet = false

    var isShowCheckboxes = false

    var onItemClickListener: ((Profile) -> Unit)? = null

    private val selectedUsers = mutableSetOf<String>()
    private val disabledUsers = mutableSetOf<String>()

    init {
        injectDependencies(context)
    }

    /**
     * Returns a new array in insertion order, since mutableSetOf keeps insertion order. Later
     * changes to the selection do not affect it.
     */
    fun getSelectedUsers() = selectedUsers.toTypedArray()

    fun isUserSelected(userName: String) = selectedUsers.contains(userName)

    /**
     * Users are keyed by name, so selecting a name twice or deselecting an absent one leaves the
     * set unchanged.
     */
    fun setUserSelected(userName: String, selected: Boolean) {
        if (selected) {
            selectedUsers.add(userName)
        } else {
            selectedUsers.remove(userName)
        }
        notifyDataSetChanged()
    }

    fun setUserEnabled(userName: String, enabled: Boolean) {
        if (enabled) {
            disabledUsers.remove(userName)
        } else {
            disabledUsers.add(userName)
        }
        notifyDataSetChanged()
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(parent)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A letter header is shown only on the first row of each initial. For example, with Anna,
        // Adam and Ben, rows 0 and 2 get "A" and "B", and row 1 gets none.
        val showAlphabetView = isShowAlphabet && (position == 0 || getTextToShowInBubble(position) != getTextToShowInBubble(position - 1))
        (holder as ViewHolder).setUser(getItemAt(position), showAlphabetView)
    }

    /**
     * Out-of-range positions are clamped. With count 5, position 7 reads item 4 and position -1
     * reads item 0. An empty list, an invalid profile or a blank name gives "".
     */
    override fun getTextToShowInBubble(position: Int): String {
        if (count == 0) {
            return ""
        }
        val normalizedPosition = when {
            position < 0 -> 0
            position >= count -> count - 1
            else -> position
        }
        val user = getItemAt(normalizedPosition)
        return if (user.isValid() && user.displayName.isNotEmpty()) {
            // Returns only the first character, uppercased, for example "alice" gives "A".
            user.displayName[0].toString().uppercase()
        } else {
            ""
        }
    }

    private inner class ViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.user_item, parent) {
        private val displayName: TextView by bindView(R.id.beekeeper_user_display_name)
        private val displayNameExtension: TextView by bindView(R.id.beekeeper_user_display_name_extension)
        private val avatar: AvatarView by bindView(R.id.beekeeper_user_avatar)
        private val alphabet: TextView by bindView(R.id.beekeeper_user_alphabet)
        private val alphabetDivider: View by bindView(R.id.beekeeper_user_alphabet_divider)
        private val checkBox: TintableCheckBox by bindView(R.id.beekeeper_user_checkbox)

        init {
            alphabet.setTextColor(colors.link)
            checkBox.setTintColor(colors.link)
            checkBox.isChecked = true

            itemView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }

                // getItem may return null, and invalid profiles are ignored, so the listener only
                // receives valid profiles.
                getItem(position)?.takeIf { it.isValid() }?.let {
                    onItemClickListener?.invoke(it)
                }
            }
        }

        fun setUser(user: Profile, showAlphabet: Boolean) {
            if (showAlphabet) {
                // When a header row is present, adapterPosition is shifted back by one to index
                // the item list.
                alphabet.text = getTextToShowInBubble(if (hasHeader()) adapterPosition - 1 else adapterPosition)
                alphabet.setVisible(true)
                alphabetDivider.setVisible(true)
            } else {
                // In alphabet mode, INVISIBLE keeps the letter column's width so that names
                // without a header still line up. Otherwise the column is removed.
                alphabet.visibility = if (isShowAlphabet) View.INVISIBLE else View.GONE
                alphabetDivider.setVisible(false)
            }

            checkBox.setVisible(isShowCheckboxes)

            displayName.text = user.displayName
            displayNameExtension.text = user.displayNameExtension
            avatar.setAvatarUrl(user.avatar, glide)
            checkBox.isChecked = selectedUsers.contains(user.name)

            // Holders are reused, so both branches must set clickability and every alpha.
            // Otherwise a recycled row would keep the dimming of a previously disabled user.
            if (disabledUsers.contains(user.name)) {
                itemView.isClickable = false
                displayName.alpha = DISABLED_ALPHA
                displayNameExtension.alpha = DISABLED_ALPHA
                avatar.alpha = DISABLED_ALPHA
                checkBox.alpha = DISABLED_ALPHA
            } else {
                itemView.isClickable = true
                displayName.alpha = 1f
                displayNameExtension.alpha = 1f
                avatar.alpha = 1f
                checkBox.alpha = 1f
            }
        }
    }

    companion object {
        private const val DISABLED_ALPHA = 0.3f
    }
}
