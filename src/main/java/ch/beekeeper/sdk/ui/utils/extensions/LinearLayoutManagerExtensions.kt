package ch.beekeeper.sdk.ui.utils.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @return Position of the first visible view, null if there are no visible views
 */
public fun LinearLayoutManager.getFirstVisiblePosition(): Int? =
    findFirstVisibleItemPosition().takeUnless { it == RecyclerView.NO_POSITION }

/**
 * @return Position of the last visible view, null if there are no visible views
 */
public fun LinearLayoutManager.getLastVisiblePosition(): Int? =
    findLastVisibleItemPosition().takeUnless { it == RecyclerView.NO_POSITION }
