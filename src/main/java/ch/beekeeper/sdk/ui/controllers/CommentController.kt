/*
 * Handles the comments of a post by pairing local Realm reads with server calls made through
 * call(...), whose results are written back with realmTransactionHandler. getComments returns live
 * Realm results, and their initialUpdater replaces the stored rows with one server fetch. Liking
 * and reporting change the stored comment before the request is sent and put the captured values
 * back if it fails. On success the returned comment is saved with CreateOrUpdateTransaction.
 * Creating, editing and deleting change local data only after the server call succeeds.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.dto.CreateComment
import ch.beekeeper.sdk.core.client.v2.dto.EditComment
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.UUIDUtils

import io.realm.Realm
import io.realm.RealmResults

import kotlin.math.max

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

class CommentController(
    context: Context
) : BaseController(context) {

    fun getComments(postId: Int): ListData<Comment> {
        // The filter is kept as a function so that the initial results and the later
        // ReplaceTransaction select exactly the same rows.
        val query: (Realm) -> RealmResults<Comment> = {
            Repository.getComments(it, postId)
        }
        val data = RealmResultsData(
            query(persistedRealm)
        )

        // A single fetch of at most COMMENTS_LIMIT comments replaces the stored set, and the
        // result always reports hasNext = false because no later page is ever requested.
        data.initialUpdater = {
            call(client.comments.getAll(postId, COMMENTS_LIMIT))
                .then(DonePipe {
                    realmTransactionHandler.commit(ReplaceTransaction(it, query))
                })
                .then(DoneFilter {
                    ProcessedResult(hasNext = false)
                })
        }

        return data
    }

    fun getComment(commentId: Int): Comment? {
        return Repository.getCommentById(persistedRealm, commentId)
    }

    fun likeComment(commentId: Int, like: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        // Both values stay null when the comment is not stored locally; then nothing is changed up
        // front and nothing is restored on failure.
        var likedByUser: Boolean? = null
        var likeCount: Int? = null

        // Update the local copy right away; the previous values are restored if the request fails
        Repository.getCommentById(persistedRealm, commentId)?.let {
            likedByUser = it.isLikedByUser
            likeCount = it.likeCount

            realmTransactionHandler.commit {
                Repository.getCommentById(it, commentId)?.let {
                    it.isLikedByUser = like
                    // The count moves by one and never drops below zero, e.g. unliking with a
                    // stored count of 0 gives max(-1, 0) = 0.
                    likeCount?.let { likeCount ->
                        it.likeCount = max(likeCount + if (like) 1 else -1, 0)
                    }
                }
            }
        }

        return call(
            if (like) client.comments.like(commentId) else client.comments.unlike(commentId)
        )
            .fail {
                // Only the values captured before the optimistic write are restored, so a field
                // left null keeps whatever value it has at that moment.
                realmTransactionHandler.commit {
                    Repository.getCommentById(it, commentId)?.let {
                        likedByUser?.let { likedByUser ->
                            it.isLikedByUser = likedByUser
                        }
                        likeCount?.let { likeCount ->
                            it.likeCount = likeCount
                        }
                    }
                }
            }
            .then(DonePipe {
                // The comment returned by the server is written over the local copy, which
                // replaces the optimistic values with the server's state.
                realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
            })
    }

    fun reportComment(commentId: Int): Promise<Unit, BeekeeperServiceException, Unit> {
        var reportedByUser: Boolean? = null

        // Mark as reported locally right away; the previous state is restored if the request fails
        Repository.getCommentById(persistedRealm, commentId)?.let {
            reportedByUser = it.isReportedByUser

            realmTransactionHandler.commit {
                Repository.getCommentById(it, commentId)?.let {
                    it.isReportedByUser = true
                }
            }
        }

        return call(client.comments.report(commentId))
            .fail {
                // When no local comment existed before the call, there is no earlier state to roll
                // back to, so the failure path leaves Realm untouched.
                reportedByUser?.let { reportedByUser ->
                    realmTransactionHandler.commit {
                        Repository.getCommentById(it, commentId)?.let {
                            it.isReportedByUser = reportedByUser
                        }
                    }
                }
            }
            .then(DonePipe {
                realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
            })
    }

    fun createComment(postId: Int, commentText: String): Promise<Int, BeekeeperServiceException, Unit> {
        val createComment = CreateComment(commentText, UUIDUtils.createUUID())
        return call(client.comments.create(postId, createComment))
            .then(DonePipe { comment ->
                realmTransactionHandler.commit(CreateOrUpdateTransaction(comment))
                    .then(DoneFilter {
                        analytics.trackCommentCreated(comment)
                        comment.id
                    })
            })
    }

    fun editComment(commentId: Int, commentText: String): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.comments.update(commentId, EditComment(commentText)))
            .then(DonePipe {
                // The edit is tracked before the local commit starts, so it is recorded even if
                // saving the result locally later fails.
                analytics.trackCommentEditingCompleted(it)
                realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
            })
    }

    fun deleteComment(commentId: Int, deleteAsAdmin: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(
            if (deleteAsAdmin) client.comments.deleteAsAdmin(commentId) else client.comments.delete(commentId)
        )
            .then(DonePipe {
                // The parent post's commentCount is decremented in the same transaction as the
                // deletion. postId is read before deleteFromRealm because the object cannot be
                // used after that. If the comment is not stored locally, neither change happens.
                realmTransactionHandler.commit(Realm.Transaction { realm ->
                    Repository.getCommentById(realm, commentId)?.let { comment ->
                        Repository.getPostById(realm, comment.postId)?.let { post ->
                            post.commentCount--
                        }
                        comment.deleteFromRealm()
                    }
                })
            })
    }

    companion object {
        /**
         * This is the maximum number of comments passed to getAll in the single initial fetch.
         */
        private const val COMMENTS_LIMIT = 100
    }
}
