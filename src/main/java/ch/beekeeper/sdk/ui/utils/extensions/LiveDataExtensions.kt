package ch.beekeeper.sdk.ui.utils.extensions

import androidx.lifecycle.Observer
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.ui.activities.Activity
import ch.beekeeper.sdk.ui.fragments.BaseFragment
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

/**
 * Observes changes of [SingleItemData], bound to the restarter of the Activity.
 */
public fun SingleItemData<*>.observe(activity: Activity, observer: Observer<Unit>) {
    // The restarter owns the attachment, so observation lasts as long as that restarter. The
    // observer gets Unit because no item value is passed on.
    activity.restarter.own(RestarterUtil.attach(this) { observer.onChanged(Unit) })
}

/**
 * Observes changes of [SingleItemData], bound to the view restarter of the Fragment.
 */
public fun SingleItemData<*>.observe(fragment: BaseFragment, observer: Observer<Unit>) {
    // Owned by the fragment's view restarter, not by the fragment itself.
    fragment.viewRestarter.own(RestarterUtil.attach(this) { observer.onChanged(Unit) })
}
