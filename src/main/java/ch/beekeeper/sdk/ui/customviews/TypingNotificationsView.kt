/*
 * Shows a one-line typing indicator: it is hidden when nobody is typing, names the user when there
 * is exactly one notification, and shows a generic message for two or more. Dependency injection,
 * layout inflation, a white background and 4dp padding on the left, right and bottom are done once
 * at construction.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import ch.beekeeper.sdk.core.dto.TypingNotification
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import kotterknife.bindView

class TypingNotificationsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val typingNotificationsView: TextView by bindView(R.id.typing_notifications_text)

    init {
        injectDependencies(context)

        setContentView(R.layout.customviews_typing_notifications)
        setBackgroundColor(Color.WHITE)
        setPadding(dimen(R.dimen.material_std_dim_4dp), 0, dimen(R.dimen.material_std_dim_4dp), dimen(R.dimen.material_std_dim_4dp))
    }

    fun displayNotifications(usersTyping: Collection<TypingNotification>) {

        if (usersTyping.isEmpty()) {
            setVisible(false)

        } else {
            // singleOrNull gives null for two or more entries here, since the empty case is
            // handled above; for example, three entries, or two for the same user, show the
            // generic text.
            val usersTypingText = when (val notification = usersTyping.singleOrNull()) {
                null -> context.getString(R.string.message_several_users_typing)
                else -> StringFormatter.format(context.getString(R.string.message_single_user_typing), notification.displayName)
            }

            typingNotificationsView.text = usersTypingText
            setVisible(true)
        }
    }

}
