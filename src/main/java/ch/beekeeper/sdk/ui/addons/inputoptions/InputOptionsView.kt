/*
 * Base for input-options views: it inflates the given layout and holds the current addon in a
 * `RealmSingleItemData`, whose changes call `onAddonChanged` through a subscription owned by
 * `restarter`. `start` and `stop` pass straight to `restarter`, and `start` also emits a
 * message-bar update. `setInputOptionsAddon` calls `reset` before it stores the new item.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import android.content.Context
import android.widget.FrameLayout

import androidx.annotation.LayoutRes

import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

abstract class InputOptionsView(context: Context, @LayoutRes resource: Int): FrameLayout(context), Restartable {

    protected val restarter = Restarter()
    protected val inputOptionsAddon = RealmSingleItemData<InputOptionsAddon>()

    /**
     * Protected so subclasses can emit their own message-bar updates.
     */
    protected val messageBarUpdatesSubject = PublishSubject.create<Unit>()
    val messageBarUpdates: Observable<Unit>
        get() = messageBarUpdatesSubject

    init {
        setContentView(resource)

        restarter.own(RestarterUtil.attach(inputOptionsAddon) {
            onAddonChanged()
        })
    }

    override fun start() {
        restarter.start()
        // Emitted on every start, so listeners refresh even when nothing has changed.
        messageBarUpdatesSubject.onNext(Unit)
    }

    override fun stop() {
        restarter.stop()
    }

    fun setInputOptionsAddon(inputOptionsAddon: InputOptionsAddon) {
        // Resetting first clears the old scroll position and selection before the new addon is
        // stored.
        reset()
        this.inputOptionsAddon.setItem(inputOptionsAddon)
    }

    protected open fun onAddonChanged() {}

    protected abstract fun reset()

}
