/*
 * Implements every Animation.AnimationListener callback with an empty body, so open subclasses
 * override only the callbacks they need.
 */
package ch.beekeeper.sdk.ui.utils.animation

import android.view.animation.Animation

/**
 * Simple abstraction of [Animation.AnimationListener]
 */
open class AnimationListener : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

}
