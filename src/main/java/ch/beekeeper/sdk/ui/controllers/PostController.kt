/*
 * PostController connects the posts API client with the local Realm store. Read methods return
 * live data wrappers over `persistedRealm` queries, and their updater closures fetch from the
 * server and write the results back. Write methods send a request with `call(...)`, then pass the
 * returned post to `realmTransactionHandler.commit`, which chains the database write onto the same
 * promise. The like, subscribe, report, favorite, pin and lock methods first write the new value
 * locally and remember the old one. If the request fails they restore the old value; if it
 * succeeds they store the post the server returned.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.dto.CreatePost
import ch.beekeeper.sdk.core.client.v2.dto.EditPost
import ch.beekeeper.sdk.core.client.v2.dto.LockPost
import ch.beekeeper.sdk.core.client.v2.dto.PinPost
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.UUIDUtils
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

class PostController(context: Context) : BaseController(context) {

    companion object {

        /**
         * Page size for both stream fetches. A response with at least this many posts yields
         * `ProcessedResult(true)`: 20 posts give true, 13 give false.
         */
        private const val POSTS_LIMIT = 20

        /**
         * Sets the stream's `self.unread` to zero inside a Realm transaction. It does nothing if
         * the stream is not stored or has no `self`.
         */
        fun getMarkStreamAsReadTransaction(streamId: Int) = Realm.Transaction {
            val stream = Repository.getStreamById(it, streamId)
            stream?.self?.unread = 0
        }

    }

    /**
     * The wrapper observes every stored Post with this id. Its updater fetches the post and writes
     * it together with its comments in one composite commit.
     */
    fun getPost(postId: Int): SingleItemData<Post> = RealmResultsSingleItemData(
        persistedRealm.where(Post::class.java).equalTo("id", postId).findAll()
    ).apply {
        updater = {
            call(client.posts.getById(postId)).then(DonePipe { post ->
                val transaction = ReplaceTransaction(
                    post.comments ?: emptyList(),
                    { it.where(Comment::class.java).equalTo("postId", postId).findAll() }
                )
                // The comments were already handed to the replace transaction above. Clearing them
                // means the post write carries no comments, and the comment set is handled only by
                // the query-scoped replace.
                post.comments = null
                // The post is written before the comment replacement, and both steps go through
                // one commit.
                realmTransactionHandler.commit(CompositeTransaction(CreateOrUpdateTransaction(post), transaction))
            })
        }
    }

    /**
     * The displayed list comes from `Repository.getPosts`. Server pages are merged into the store,
     * and the list updates from the store rather than from the response itself.
     */
    fun getPosts(streamId: Int, label: String): ListData<Post> {
        val query: (Realm) -> RealmResults<Post> = { Repository.getPosts(it, streamId, label) }
        // Scope handed to the replace transaction: published posts in this stream, narrowed by
        // label only when the label is non-empty. Prepared (pending) posts fall outside this
        // scope.
        val deletionQuery: (Realm) -> RealmResults<Post> = {
            var q = it.where(Post::class.java)
                .equalTo("status", "published")
                .equalTo("streamId", streamId)
            if (label.isNotEmpty()) {
                q = Repository.toPostLabelMatchQuery(q, label)
            }
            q.findAll()
        }
        // The initial contents are a query result over `persistedRealm`, taken before any updater
        // runs.
        return RealmResultsData(query(persistedRealm)).apply {
            // Fetches the newest page, then marks the stream read and replaces the scoped posts
            // with the page in a single composite commit. The result flag is computed only after
            // that commit succeeds.
            initialUpdater = {
                call(client.posts.getAll(streamId, label, POSTS_LIMIT)).then(DonePipe { data ->
                    realmTransactionHandler.commit(
                        CompositeTransaction(
                            getMarkStreamAsReadTransaction(streamId),
                            ReplaceTransaction(data, deletionQuery)
                        )
                    ).then(DoneFilter { ProcessedResult(data.size >= POSTS_LIMIT) })
                })
            }
            // Pages backwards from the first non-sticky published post after an ascending sort on
            // `created`. If nothing is stored, the anchor is `Date()` (now), so the newest page is
            // requested. Fetched posts are merged with CreateOrUpdateTransaction, so posts already
            // stored are kept rather than replaced.
            nextUpdater = {
                // Query for the oldest loaded post, ignoring sticky posts
                @Suppress("NAME_SHADOWING") val query: RealmResults<Post> = persistedRealm
                    .where(Post::class.java)
                    .equalTo("status", "published")
                    .equalTo("streamId", streamId)
                    .equalTo("isSticky", false)
                    .let { if (label.isNotEmpty()) Repository.toPostLabelMatchQuery(it, label) else it }
                    .sort("created", Sort.ASCENDING)
                    .findAll()
                val oldestDate = query.firstOrNull()?.date ?: Date()
                call(client.posts.getAll(streamId, label, DateUtil.formatDate(oldestDate), POSTS_LIMIT)).then(DonePipe { data ->
                    realmTransactionHandler.commit(CreateOrUpdateTransaction(data)).then(DoneFilter { ProcessedResult(data.size >= POSTS_LIMIT) })
                })
            }
        }
    }

    /**
     * Syncs only posts with status "prepared" in this stream, using the server's pending list as
     * the replacement for that query.
     */
    fun loadPendingPosts(streamId: Int) = call(client.posts.getPending(streamId)).then(DonePipe { posts ->
        realmTransactionHandler.commit(
            ReplaceTransaction(posts) { it.where(Post::class.java).equalTo("streamId", streamId).equalTo("status", "prepared").findAll() }
        )
    })

    /**
     * A new UUID is created on every call, so two calls with the same content send different
     * UUIDs. Analytics are tracked only after the server succeeds, before the returned post is
     * stored.
     */
    fun createPost(
        streamId: Int,
        title: String,
        text: String,
        labels: List<String>,
        media: List<Medium>,
        options: List<PollOption>
    ) = call(
        client.posts.create(
            streamId = streamId,
            post = CreatePost(
                title = title,
                text = text,
                labels = labels,
                media = media,
                options = options,
                uuid = UUIDUtils.createUUID()
            )
        )
    ).then(DonePipe {
        analytics.trackPostCreationCompleted(it)
        return@DonePipe realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
    })

    /**
     * The files are not a parameter. They are copied from the stored post and detached from Realm
     * so they can be serialised. If the post is not stored, an empty list is sent.
     */
    fun editPost(
        postId: Int,
        title: String,
        text: String,
        labels: List<String>,
        media: List<Medium>
    ) = call(
        client.posts.update(
            postId = postId,
            post = EditPost(
                title = title,
                text = text,
                labels = labels,
                media = media,
                files = Repository.getPostById(persistedRealm, postId)?.files?.detachFromRealm() ?: listOf()
            )
        )
    ).then(DonePipe {
        analytics.trackPostEditingCompleted(it)
        return@DonePipe realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
    })

    /**
     * Optimistic like toggle. The change is visible locally before the request completes and is
     * reverted if the request fails.
     */
    fun likePost(
        postId: Int,
        like: Boolean
    ): Promise<Unit, BeekeeperServiceException, Unit> {
        // backup initial values
        var wasLiked: Boolean? = null
        var wasLikeCount: Int? = null

        // Optimization: Update like count and liked by user before sending the request.
        Repository.getPostById(persistedRealm, postId)?.let {
            // The old values are read before the commit, so the rollback and the count arithmetic
            // below use the state from before the change.
            wasLiked = it.isLikedByUser
            wasLikeCount = it.likeCount
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.let {
                    it.isLikedByUser = like
                    // `wasLikeCount` was assigned just above, so `!!` cannot fail here. For
                    // example, 5 with like=true gives 6, and 0 with like=false gives -1, which is
                    // coerced to 0.
                    it.likeCount = (wasLikeCount!! + (if (like) 1 else -1)).coerceAtLeast(0)
                }
            }
        }
        // If the post was not stored, both backups stay null and the rollback writes nothing. On
        // success, the server's post overwrites the optimistic values.
        return call(if (like) client.posts.like(postId) else client.posts.unlike(postId)).fail {
            realmTransactionHandler.commit {
                // Rollback optimization in case of failure
                Repository.getPostById(it, postId)?.let {
                    wasLiked?.let { wasLiked -> it.isLikedByUser = wasLiked }
                    wasLikeCount?.let { wasLikeCount -> it.likeCount = wasLikeCount }
                }
            }
        }.then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * Uses the same optimistic pattern as likePost, for the subscription flag only.
     */
    fun subscribePost(
        postId: Int,
        subscribe: Boolean
    ): Promise<Unit, BeekeeperServiceException, Unit> {

        // backup initial values
        var wasSubscribed: Boolean? = null

        // Optimization: Update subscribed by user before sending the request.
        Repository.getPostById(persistedRealm, postId)?.let {
            wasSubscribed = it.isSubscribedByUser
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.isSubscribedByUser = subscribe
            }
        }
        return call(if (subscribe) client.posts.subscribe(postId) else client.posts.unsubscribe(postId))
            .fail {
                // The rollback runs only when a backup was captured, which means the post existed
                // locally when the call started.
                wasSubscribed?.let { wasSubscribed ->
                    realmTransactionHandler.commit {
                        // Rollback optimization in case of failure
                        Repository.getPostById(it, postId)?.let {
                            it.isSubscribedByUser = wasSubscribed
                        }
                    }
                }
            }
            .then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * The report flag is only ever set to true here; no method in this class clears it except the
     * failure rollback.
     */
    fun reportPost(postId: Int): Promise<Unit, BeekeeperServiceException, Unit> {
        var wasReported: Boolean? = null
        Repository.getPostById(persistedRealm, postId)?.let {
            wasReported = it.isReportedByUser
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.isReportedByUser = true
            }
        }
        return call(client.posts.report(postId)).fail {
            wasReported?.let { wasReported ->
                realmTransactionHandler.commit {
                    Repository.getPostById(it, postId)?.let {
                        it.isReportedByUser = wasReported
                    }
                }
            }
        }.then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * Optimistic favorite toggle. The local flag is restored on failure, and the server's post is
     * stored on success.
     */
    fun favoritePost(
        postId: Int,
        enable: Boolean
    ): Promise<Unit, BeekeeperServiceException, Unit> {
        var wasFavorite: Boolean? = null
        Repository.getPostById(persistedRealm, postId)?.let {
            wasFavorite = it.isFavorite
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.isFavorite = enable
            }
        }
        return call(if (enable) client.posts.addFavorite(postId) else client.posts.deleteFavorite(postId)).fail {
                wasFavorite?.let { wasFavorite ->
                    realmTransactionHandler.commit {
                        Repository.getPostById(it, postId)?.let {
                            it.isFavorite = wasFavorite
                        }
                    }
                }
            }
            .then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * Pinning is stored as `isSticky`. Sticky posts are excluded when getPosts chooses the anchor
     * date for the next page.
     */
    fun pinPost(
        postId: Int,
        pin: Boolean
    ): Promise<Unit, BeekeeperServiceException, Unit> {
        var wasPinned: Boolean? = null
        Repository.getPostById(persistedRealm, postId)?.let {
            wasPinned = it.isSticky
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.isSticky = pin
            }
        }
        // The pin state travels in the request body as `PinPost(pin)`, while the like and favorite
        // calls use separate endpoints for each direction.
        return call(client.posts.pin(postId, PinPost(pin))).fail {
                wasPinned?.let { wasPinned ->
                    realmTransactionHandler.commit {
                        Repository.getPostById(it, postId)?.let {
                            it.isSticky = wasPinned
                        }
                    }
                }
            }
            .then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * Optimistic lock toggle. It follows the same backup, rollback and server-overwrite sequence
     * as pinPost.
     */
    fun lockPost(
        postId: Int,
        lock: Boolean
    ): Promise<Unit, BeekeeperServiceException, Unit> {
        var wasLocked: Boolean? = null
        Repository.getPostById(persistedRealm, postId)?.let {
            wasLocked = it.isLocked
            realmTransactionHandler.commit {
                Repository.getPostById(it, postId)?.isLocked = lock
            }
        }
        return call(client.posts.lock(postId, LockPost(lock))).fail {
                wasLocked?.let { wasLocked ->
                    realmTransactionHandler.commit {
                        Repository.getPostById(it, postId)?.let {
                            it.isLocked = wasLocked
                        }
                    }
                }
            }
            .then(DonePipe { post -> realmTransactionHandler.commit(CreateOrUpdateTransaction(post)) })
    }

    /**
     * The local copy is removed only after the server confirms the delete.
     * DeleteIfExistsTransaction tolerates a post that is not stored.
     */
    fun deletePost(postId: Int) = call(client.posts.delete(postId)).then(DonePipe {
        realmTransactionHandler.commit(
            DeleteIfExistsTransaction(
                clazz = Post::class.java,
                key = "id",
                value = postId
            )
        )
    })

    /**
     * Uses the admin delete endpoint but the same local cleanup as deletePost.
     */
    fun adminDeletePost(postId: Int) = call(client.posts.deleteAsAdmin(postId)).then(DonePipe {
        realmTransactionHandler.commit(
            DeleteIfExistsTransaction(
                clazz = Post::class.java,
                key = "id",
                value = postId
            )
        )
    })

    /**
     * Unlike the toggles, there is no optimistic write; the stored post changes only once the
     * server's updated post is committed.
     */
    fun voteOnPost(postId: Int, optionId: Int) = call(client.posts.vote(postId, optionId)).then(DonePipe {
            return@DonePipe realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
        })
}
