package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.CommentTranslation
import ch.beekeeper.sdk.core.model.PostTranslation
import ch.beekeeper.sdk.ui.utils.LanguageUtils

import org.jdeferred.DonePipe

/**
 * Translations of posts and comments into the app's language.
 */
class TranslationController(context: Context) : BaseController(context) {

    /**
     * Returns the translation of a post. It stays empty until its updater has fetched it.
     *
     * @param postId Post ID.
     * @return Single item data of the translation.
     */
    fun getPostTranslation(postId: Int): SingleItemData<PostTranslation> {
        val results = persistedRealm.where(PostTranslation::class.java)
                .equalTo(PostTranslation.FIELD_ID, postId)
                .findAll()

        return RealmResultsSingleItemData(results).apply {
            updater = {
                call(client.translations.getPostTranslation(postId, LanguageUtils.getAppLanguage(context)))
                        .then(DonePipe<PostTranslation, Unit, BeekeeperServiceException, Unit> { translation ->
                            // Stored under the post's id, which is what the query above looks for.
                            translation.id = postId
                            realmTransactionHandler.commit(CreateOrUpdateTransaction(translation))
                        })
            }
        }
    }

    /**
     * Returns the translation of a comment. It stays empty until its updater has fetched it.
     *
     * @param commentId Comment ID.
     * @return Single item data of the translation.
     */
    fun getCommentTranslation(commentId: Int): SingleItemData<CommentTranslation> {
        val results = persistedRealm.where(CommentTranslation::class.java)
                .equalTo(CommentTranslation.FIELD_ID, commentId)
                .findAll()

        return RealmResultsSingleItemData(results).apply {
            updater = {
                call(client.translations.getCommentTranslation(commentId, LanguageUtils.getAppLanguage(context)))
                        .then(DonePipe<CommentTranslation, Unit, BeekeeperServiceException, Unit> { translation ->
                            translation.id = commentId
                            realmTransactionHandler.commit(CreateOrUpdateTransaction(translation))
                        })
            }
        }
    }
}
