/*
 * Builds the list of profiles that liked a comment, read from the temporary realm. The initial
 * updater fetches the likes, numbers each one by its place in the server's answer, and then
 * replaces the stored set.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.RealmType
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.ProcessedResult

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe

class CommentLikesProfileController(context: Context) : BaseController(context) {

    fun getCommentLikes(commentId: Int): ListData<Profile> {
        return RealmResultsData(Repository.getOrderedProfiles(temporaryRealm)).apply {
            initialUpdater = {
                call(client.comments.getLikes(commentId))
                        .then(DonePipe<List<Profile>, ProcessedResult, BeekeeperServiceException, Unit> { likes ->
                            likes.forEachIndexed { index, like -> like.sortOrder = index }
                            // The replace is committed to the temporary realm, the same realm the
                            // ordered query above reads. The list therefore shows this fetch, and
                            // the promise resolves with ProcessedResult(false) once the commit
                            // finishes.
                            realmTransactionHandler.commit(ReplaceTransaction(likes, Repository::getOrderedProfiles), RealmType.TEMPORARY)
                                    .then(DoneFilter<Unit, ProcessedResult> { ProcessedResult(false) })
                        })
            }
        }
    }
}
