/*
 * Holds the process-wide Application instance and lazily builds a single dagger ObjectGraph from
 * the modules list, which callers use to inject fields. The companion instance is only set in
 * onCreate, so reading it earlier throws. MultiDex is installed when the base context is attached,
 * which happens before onCreate.
 */
package ch.beekeeper.sdk.core.application

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule

import dagger.ObjectGraph

/**
 * Application class with dagger support.
 */
@Suppress("DEPRECATION")
open class BeekeeperCoreApplication : Application() {

    companion object {
        lateinit var instance: BeekeeperCoreApplication
            private set

        /**
         * A shared lock guards both graph creation and injection.
         */
        private val MONITOR = Any()
    }

    private var internalApplicationGraph: ObjectGraph? = null

    /**
     * Subclasses can override this to add modules. It is read only once, on the first access to
     * applicationGraph.
     */
    protected open val modules: List<Any>
        get() = listOf(BeekeeperCoreDaggerModule(this))

    val applicationGraph: ObjectGraph
        get() {
            synchronized(MONITOR) {
                if (internalApplicationGraph == null) {
                    internalApplicationGraph = ObjectGraph.create(*modules.toTypedArray())
                }
            }
            return internalApplicationGraph!!
        }

    fun inject(item: Any) {
        synchronized(MONITOR) {
            applicationGraph.inject(item)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        installMultiDex(base)
    }

    private fun installMultiDex(base: Context) {
        try {
            MultiDex.install(base)
        } catch (e: RuntimeException) {
            try {
                Class.forName("org.robolectric.Robolectric")
            } catch (robolectricNotFoundIgnore: ClassNotFoundException) {
                //org.robolectric.Robolectric is not found. So it's not a robo test and we should throw this exception
                throw e
            }

        }

    }

}
