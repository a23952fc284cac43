/*
 * PostLikesProfileController builds the list of profiles that liked a post in the temporary Realm,
 * using a single fetch with no further paging.
 */
package ch.beekeeper.sdk.ui.controllers

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import android.content.Context
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.RealmType
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.ProcessedResult

class PostLikesProfileController(context: Context) : BaseController(context) {

    fun getPostLikes(postId: Int): ListData<Profile> {
        return RealmResultsData(Repository.getOrderedProfiles(temporaryRealm)).apply {
            initialUpdater = {
                call(client.posts.getLikes(postId)).then(DonePipe { likes ->
                    likes.forEachIndexed { index, like -> like.sortOrder = index }
                    // The likes replace the ordered profiles in the temporary Realm, and
                    // ProcessedResult(false) is returned for every fetch.
                    realmTransactionHandler.commit(ReplaceTransaction(likes, Repository::getOrderedProfiles), RealmType.TEMPORARY)
                            .then(DoneFilter { ProcessedResult(false) })
                })
            }
        }
    }
}
