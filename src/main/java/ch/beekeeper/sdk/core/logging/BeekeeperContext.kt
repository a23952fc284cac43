package ch.beekeeper.sdk.core.logging

import android.content.Context
import android.content.ContextWrapper

/**
 * The context the crash reporting is started with: the app's context, wrapped.
 */
class BeekeeperContext(base: Context) : ContextWrapper(base)
