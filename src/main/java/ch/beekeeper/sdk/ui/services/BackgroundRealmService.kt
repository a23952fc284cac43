/*
 * Works through pending Realm objects on the IntentService worker thread. A subclass supplies a
 * BackgroundProcessor. Each intent opens one Realm and, while the device is online, keeps taking
 * the first pending item and processing it. It waits longer after each failure and stops after ten
 * failures in a row.
 */
package ch.beekeeper.sdk.ui.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.extensions.context
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import me.sargunvohra.lib.ktunits.seconds
import javax.inject.Inject

@Suppress("DEPRECATION")
abstract class BackgroundRealmService<T : RealmObject>(name: String) : IntentService(name) {

    interface BackgroundProcessor<T : RealmObject> {

        fun getItemsToProcess(realm: Realm): RealmResults<T>

        fun process(realm: Realm, item: T): Boolean
    }

    @Inject
    lateinit var realmFactory: RealmFactory

    @Inject
    lateinit var network: ConnectivityService

    protected abstract fun createProcessor(context: Context): BackgroundProcessor<T>

    override fun onHandleIntent(intent: Intent?) {
        // The fields are lateinit, so injection must happen before realmFactory or network is
        // read.
        injectDependencies(context)

        if (!realmFactory.isValid()) return

        val processor = createProcessor(this)

        try {
            realmFactory.createInstance().use {
                // Counts consecutive failures; the wait grows with each one and resets on success
                var i = 0
                while (network.isOnline && i < 10) {
                    // The query runs again on each pass, so process must remove a finished item
                    // from the results or it is picked again; an empty result ends the run.
                    val item = processor.getItemsToProcess(it).firstOrNull() ?: break

                    if (i > 0) {
                        try {
                            // For example, after three failures in a row the wait is 2 s × 3 = 6
                            // s.
                            Thread.sleep(2.seconds.toMilliseconds * i)
                        } catch (e: InterruptedException) {
                            break
                        }
                    }

                    if (processor.process(it, item)) i = 0
                    else i++
                }
            }
        } catch (e: Throwable) {
            // Any error, including one from process, is logged and not rethrown.
            Logging.exception(javaClass.name, e)
        }
    }
}
