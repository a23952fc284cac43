/*
 * Offers a menu of mute durations for a conversation and emits the choice as a MuteConversation
 * holding the conversation id and a number of hours. MUTE_OPTIONS is folded into one
 * MenuDialogBuilder, each interval becoming a formatted entry. An unmute entry is added only when
 * the conversation is already muted. Dismissal completes the Maybe empty.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.content.Context
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dto.MuteConversation
import ch.beekeeper.sdk.ui.utils.DateUtils
import io.reactivex.Maybe
import me.sargunvohra.lib.ktunits.days
import me.sargunvohra.lib.ktunits.hours

object ConversationDialogs {

    private val MUTE_OPTIONS = listOf(1.hours, 12.hours, 24.hours, 7.days, 14.days, 365.days)

    fun showNotificationSettingsDialog(
        context: Context,
        conversationData: SingleItemData<Conversation>,
    ): Maybe<MuteConversation> = Maybe.create<MuteConversation> { emitter ->
        MUTE_OPTIONS
            .fold(MenuDialogBuilder(context)) { builder, interval ->
                builder.addEntry(DateUtils.getFormattedInterval(context, interval.toMilliseconds)) {
                    // The item is read at click time. If it is null, nothing is emitted and the
                    // dismissal completes the Maybe empty.
                    conversationData.item?.let {
                        // For example, 7.days becomes 168 hours.
                        emitter.onSuccess(MuteConversation(it.id, interval.toHours))
                    }
                }
            }
            .let {
                if (conversationData.item?.isMuted == true) {
                    it.addEntry(R.string.btn_unmute) {
                        conversationData.item?.let {
                            // Zero hours stands for the unmute choice.
                            emitter.onSuccess(MuteConversation(it.id, 0))
                        }
                    }
                } else {
                    // Unmuted conversations get the duration entries only.
                    it
                }
            }
            .setTitle(R.string.title_notification_settings)
            .setOnDismissListener { emitter.onComplete() }
            .showIfPossible()
            ?: emitter.onComplete()
    }
}
