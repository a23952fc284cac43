package ch.beekeeper.sdk.ui.fragments

/**
 * Implemented by tab fragments of HomeActivity that react when their already selected tab is
 * tapped again, typically by scrolling back to the top.
 */
interface TabReselectedListener {
    fun onTabReselected()
}
