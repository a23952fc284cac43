/*
 * Routes dependency injection to the application's object graph from any Android context.
 * Activities and services hand off to their application. Other contexts use the application
 * context, or else the nearest wrapped activity. buildActivityGraph can first extend the graph
 * with an activity module.
 */
package ch.beekeeper.sdk.core.dagger

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.app.Service
import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication

object ApplicationGraphUtils {

    fun buildActivityGraph(activity: Activity, activityModule: Any?) {
        val graph = (activity.application as BeekeeperCoreApplication).applicationGraph
        if (activityModule == null) {
            graph.inject(activity)
        } else {
            // plus() builds a new extended graph on every call and does not keep it, so the
            // module's bindings serve only this injection.
            graph.plus(activityModule).inject(activity)
        }
    }

    private fun injectIntoActivity(activity: Activity, item: Any) {
        // Calls inject again with the application; since an Application's applicationContext is
        // itself, that call ends in injectApplication.
        inject(activity.application as BeekeeperCoreApplication, item)
    }

    fun inject(context: Context, item: Any) {
        when (context) {
            is Activity -> {
                injectIntoActivity(context, item)
            }
            is Service -> {
                injectIntoService(context, item)
            }
            else -> {
                // We check if our application is attached to the context.
                if (context.applicationContext is BeekeeperCoreApplication) {
                    injectApplication(context.applicationContext as BeekeeperCoreApplication, item)
                } else {
                    // When neither the application nor an activity is found, the item is left
                    // uninjected and no error is raised.
                    val activity = findActivityFromContext(context)
                    if (activity != null) {
                        injectIntoActivity(activity, item)
                    }
                }
            }
        }
    }

    private fun injectApplication(application: BeekeeperCoreApplication, item: Any) {
        application.inject(item)
    }

    private fun injectIntoService(service: Service, item: Any) {
        inject(service.application as BeekeeperCoreApplication, item)
    }

    private fun findActivityFromContext(context: Context): Activity? {
        var curContext: Context = context
        // Walks the baseContext chain; for example, a wrapper around an Activity yields that
        // Activity, while reaching a base that is not a wrapper ends the loop with null.
        while (curContext is ContextWrapper) {
            if (curContext is Activity) {
                return curContext
            }
            curContext = curContext.baseContext
        }
        return null
    }

}
