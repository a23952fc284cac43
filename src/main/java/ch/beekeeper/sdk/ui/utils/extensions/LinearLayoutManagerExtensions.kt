package ch.beekeeper.sdk.ui.utils.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @return Position of the first visible view, null if there are no visible views
 */
public val LinearLayoutManager.firstVisiblePosition: Int?
    get() = findFirstVisibleItemPosition().takeUnless { it == RecyclerView.NO_POSITION }

/**
 * @return Position of the last visible view, null if there are no visible views
 */
public val LinearLayoutManager.lastVisiblePosition: Int?
    get() = findLastVisibleItemPosition().takeUnless { it == RecyclerView.NO_POSITION }
