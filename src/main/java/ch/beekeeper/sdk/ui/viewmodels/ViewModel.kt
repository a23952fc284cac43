/*
 * Requires view models to supply a Context, a persisted Realm and a Realm transaction handler,
 * which WithImageUpload builds on.
 */
package ch.beekeeper.sdk.ui.viewmodels

import android.content.Context

import ch.beekeeper.sdk.core.database.RealmTransactionHandler

import io.realm.Realm

internal interface ViewModel {

    val context: Context

    val persistedRealm: Realm

    val realmTransactionHandler: RealmTransactionHandler

}
