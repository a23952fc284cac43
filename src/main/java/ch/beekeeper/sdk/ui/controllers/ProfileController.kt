/*
 * Builds Realm-backed live data objects for user profiles, whose updater lambdas fetch from the
 * profiles API and commit the results into local Realm storage. A single-profile lookup reads the
 * persisted realm and refreshes through a create-or-update transaction. Profile lists page through
 * the API in blocks of PROFILES_LIMIT. Searches use the temporary realm and plain listings use the
 * persisted one, and the first page of a plain listing also clears the temporary realm. Each
 * page's result reports whether a full page came back.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.client.v2.dto.ProfileWrapper
import ch.beekeeper.sdk.core.database.RealmType
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ClearRealmTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils

import io.realm.Case

import kotlin.Unit

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

class ProfileController(context: Context) : BaseController(context) {

    fun getProfile(username: String): SingleItemData<Profile> {
        // The match ignores case, so asking for "Alice" also finds a stored "alice".
        val realmResults = persistedRealm.where(Profile::class.java).equalTo("name", username, Case.INSENSITIVE).findAll()
        val data = RealmResultsSingleItemData(realmResults)

        data.updater = {
            call(client.profiles.getByUserName(username))
                .then(DonePipe<ProfileWrapper, Unit, BeekeeperServiceException, Unit> {
                    realmTransactionHandler.commit(CreateOrUpdateTransaction(it.extractProfile()))
                })
        }

        return data
    }

    fun getProfiles(query: String?): ListData<Profile> {
        // An empty string is passed as the excluded profile.
        return getProfiles(query, "")
    }

    fun getProfiles(queryString: String?, excludedProfile: String): ListData<Profile> {

        // Any non-null query, even an empty one, counts as a search, so its results are written to
        // the temporary realm rather than the persisted list.
        val isSearch = queryString != null
        val realmType = if (isSearch) RealmType.TEMPORARY else RealmType.PERSISTED
        val realm = if (isSearch) temporaryRealm else persistedRealm

        val data = RealmResultsData(
            Repository.getProfiles(realm, excludedProfile)
        )
        data.initialUpdater = {
            val clearCachePromise = if (queryString == null) clearSearchCache() else PromiseUtils.resolve(Unit)

            call(client.profiles.getAll(0, PROFILES_LIMIT, queryString, isSearch))
                .then(DonePipe<List<Profile>, ProcessedResult, BeekeeperServiceException, Unit> { profiles ->
                    clearCachePromise.then(DonePipe<Unit, ProcessedResult, BeekeeperServiceException, Unit> {
                        // Committed only after the cache-clear promise resolves, scoped by the
                        // same Repository query the data reads. The flag is true when the page is
                        // full, for example 40 of 40, which marks that more may follow.
                        realmTransactionHandler.commit(
                            ReplaceTransaction(profiles) { realm ->
                                Repository.getProfiles(realm, excludedProfile)
                            },
                            realmType
                        )
                            .then(DoneFilter<Unit, ProcessedResult> { ProcessedResult(profiles.size >= PROFILES_LIMIT) })
                    })
                })
        }

        // The offset is the number of items already held, so after two full pages the next request
        // starts at 80.
        data.nextUpdater = {
            val offset = data.count
            call(client.profiles.getAll(offset, PROFILES_LIMIT, queryString, isSearch))
                .then(DonePipe<List<Profile>, ProcessedResult, BeekeeperServiceException, Unit> { profiles ->

                    realmTransactionHandler.commit(CreateOrUpdateTransaction(profiles), realmType)
                        .then(DoneFilter<Unit, ProcessedResult> { ProcessedResult(profiles.size >= PROFILES_LIMIT) })
                })
        }

        return data
    }

    private fun clearSearchCache(): Promise<Unit, BeekeeperServiceException, Unit> {
        return realmTransactionHandler.commit(ClearRealmTransaction(), RealmType.TEMPORARY)
    }

    companion object {

        /**
         * Page size; a final page of exactly 40 still reports that more may follow.
         */
        private const val PROFILES_LIMIT = 40
    }

}
