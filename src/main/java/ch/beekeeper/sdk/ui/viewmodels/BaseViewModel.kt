package ch.beekeeper.sdk.ui.viewmodels

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies

import io.realm.Realm

import javax.inject.Inject

/**
 * Base of the view models that read the database. The Realm is opened on first use, on the main
 * thread where view models live, and closed when the view model is cleared.
 */
internal abstract class BaseViewModel(application: Application) : AndroidViewModel(application), ViewModel {

    @Inject
    lateinit var realmFactory: RealmFactory

    @Inject
    override lateinit var realmTransactionHandler: RealmTransactionHandler

    /**
     * The application, so the view model may outlive any activity.
     */
    override val context: Context
        get() = getApplication()

    private var persistedRealmField: Realm? = null

    override val persistedRealm: Realm
        get() {
            if (persistedRealmField == null) {
                persistedRealmField = realmFactory.createInstance()
            }
            return persistedRealmField!!
        }

    init {
        injectDependencies(application)
    }

    override fun onCleared() {
        persistedRealmField?.close()
        persistedRealmField = null
        super.onCleared()
    }
}
