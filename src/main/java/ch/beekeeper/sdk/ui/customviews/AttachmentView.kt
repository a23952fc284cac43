/*
 * Base for views that display one Realm object as an attachment; subclasses bind it through
 * setAttachment and clear it through reset, while the base supplies an Analytics field.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import io.realm.RealmObject
import javax.inject.Inject

abstract class AttachmentView<T : RealmObject> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject lateinit var analytics: Analytics

    init {
        // Runs in the base init block, which executes before any subclass initializer.
        injectDependencies(context)
    }

    abstract fun setAttachment(attachment: T?)

    abstract fun reset()
}
