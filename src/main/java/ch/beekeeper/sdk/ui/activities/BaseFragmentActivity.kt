/*
 * Hosts one fragment of type T in R.id.fragment_container. After recreation the fragment already
 * held by the fragment manager is reused; otherwise buildFragment creates one from the extras.
 * Back presses go to the fragment first and reach the base activity only if it does not handle
 * them.
 */
package ch.beekeeper.sdk.ui.activities

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.BaseFragment

abstract class BaseFragmentActivity<T : BaseFragment> : BaseActivity() {

    /**
     * Subclasses may swap the layout, but it must contain R.id.fragment_container.
     */
    @LayoutRes
    protected open val layoutResource = R.layout.fragment_activity

    protected lateinit var fragment: T

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // don't proceed if the activity just finished
        if (isFinishing) return

        setContentView(layoutResource)

        val fragmentManager = supportFragmentManager

        val fragment =
                fragmentManager.findFragmentById(R.id.fragment_container) as T? ?: buildFragment(extras)?.also {
                    this.fragment = it
                    it.retainInstance = true
                    fragmentManager.beginTransaction().add(R.id.fragment_container, it).commitAllowingStateLoss()
                } ?: return finish()
        this.fragment = fragment
    }

    override fun onBackButton() {
        if (!fragment.handleBackPressed()) {
            super.onBackButton()
        }
    }

    /**
     * Returning null closes the activity.
     */
    protected abstract fun buildFragment(extras: Bundle): T?
}
