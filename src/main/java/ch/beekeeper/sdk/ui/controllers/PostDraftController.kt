/*
 * Keeps one post draft, identified by the stream id and post id, in Realm and edits it through
 * transactions from the base controller: text, labels, poll options and attached media. Each
 * picked URI becomes a file upload wrapped in a medium on the draft. Videos wait in a
 * pre-processing state while a task queue compresses them one by one; they are then marked
 * pending, or queued with the original file if compression is skipped or fails. Changes to upload
 * status are followed by a start of the upload service. Every editing method does nothing when no
 * draft exists, so getOrCreatePostDraft should run first, and destroy stops the video queue.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context
import android.net.Uri

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.RealmUtils
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.model.PollOption
import ch.beekeeper.sdk.core.model.PostDraft
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.compressors.Compressor
import ch.beekeeper.sdk.core.utils.compressors.VideoCompressor
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransactionAsync
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.upload.FileUploadService
import ch.beekeeper.sdk.ui.services.upload.FileUsageType
import ch.beekeeper.sdk.ui.utils.extensions.integer
import ch.beekeeper.sdk.ui.utils.tasks.TaskProcessor

import io.reactivex.Completable
import io.realm.Realm

import java.io.IOException

import org.jdeferred.Promise

@Suppress("TooManyFunctions", "UnusedPrivateMember")
class PostDraftController(context: Context, private val streamId: Int, private val postId: Int) : BaseController(context) {

    /**
     * Runs preProcessVideo for each enqueued upload id; it is fed only from addMediaToPost.
     */
    private val videoPreProcessor = TaskProcessor<String> { fileUploadId -> preProcessVideo(fileUploadId) }

    /**
     * Returns the stored draft if one exists; otherwise it seeds a new draft from the stored post,
     * or an empty draft for the two ids when there is no post, copies it into Realm and reads it
     * back so the result wraps the managed object.
     */
    fun getOrCreatePostDraft(): SingleItemData<PostDraft> {
        val postDraft = getPostDraft(persistedRealm)
        if (postDraft != null) {
            return RealmSingleItemData(postDraft)
        }
        val post = Repository.getPostById(persistedRealm, postId)
        val postTemplate = if (post != null) PostDraft(post) else PostDraft(streamId, postId)
        persistedRealm.executeSafeTransaction { it.copyToRealm(postTemplate) }
        return RealmSingleItemData(getPostDraft(persistedRealm))
    }

    fun addMediaToPost(uris: List<Uri>, maxFileSize: Long) {
        val contentResolver = context.contentResolver
        // Filled inside the transaction but used only in the done callback, after the commit.
        // preProcessVideo looks uploads up by id and completes at once when none is found, so
        // enqueuing earlier could skip compression.
        val videoFileUploadIds = mutableListOf<String>()
        realmTransactionHandler.commit { realm ->
            val post = getPostDraft(realm)
            if (post != null) {
                uris.forEach { uri: Uri ->
                    val mediaType =
                        FileUtils.getMimeType(uri, contentResolver) ?: DEFAULT_MEDIA_TYPE
                    // Every file, video or image, is created with the image attachment usage type
                    // and the photo pixel size from resources.
                    val fileUpload = FileUpload(
                        uri,
                        mediaType,
                        FileUsageType.ATTACHMENT_IMAGE.type,
                        maxFileSize,
                        context.integer(R.integer.message_photo_compress_size_in_pixels),
                    )
                    if (FileUtils.isVideo(mediaType)) {
                        // videos are held back until they have been compressed
                        fileUpload.status = FileUpload.STATUS_PRE_PROCESSING
                        videoFileUploadIds.add(fileUpload.id)
                    }
                    val persistentFileUpload =
                        Repository.persistFileUpload(realm, fileUpload)
                    // Each URI appends one wrapper, in the order of the list.
                    post.mediumWrappers.add(realm.copyToRealm(MediumWrapper(persistentFileUpload)))
                }
            }
        }.done {
            // Non-video uploads can be picked up right away; videos are queued for compression
            // afterwards.
            FileUploadService.start(context)
            videoFileUploadIds.forEach {
                videoPreProcessor.enqueue(it)
            }
        }
    }

    /**
     * A missing upload row ends at once. If a maximum size is set and the estimated compressed
     * size is above it (for example an estimate of 60,000,000 against a maximum of 50,000,000),
     * compression is skipped and the original file is queued. Otherwise each emitted state either
     * saves progress or, once it carries a file, stores that path and sets the upload to pending.
     */
    private fun preProcessVideo(fileUploadId: String): Completable {
        val videoFileUpload = Repository.getFileUploadById(persistedRealm, fileUploadId)
            ?: return Completable.complete()
        try {
            if (videoFileUpload.maxFileSize != null) {
                val compressionSize =
                    VideoCompressor.getEstimatedCompressionSize(context, videoFileUpload.originalUri)
                if (compressionSize > videoFileUpload.maxFileSize!!) {
                    skipPreProcessing(fileUploadId)
                    return Completable.complete()
                }
            }
            return VideoCompressor(context)
                .process(videoFileUpload.originalUri)
                .doOnNext { state ->
                    val file = state.file
                    if (file != null) {
                        realmTransactionHandler.commit { realm ->
                            val persistedFileUpload =
                                Repository.getFileUploadById(realm, fileUploadId)
                            // The isPreProcessing check keeps a late result from reviving an
                            // upload that was canceled or already skipped in the meantime.
                            if (persistedFileUpload != null && persistedFileUpload.isPreProcessing) {
                                persistedFileUpload.progressPercentage = 0
                                persistedFileUpload.processedFilePath = file.absolutePath
                                // ready to be picked up by the upload service
                                persistedFileUpload.status = FileUpload.STATUS_PENDING
                            }
                        }.done {
                            FileUploadService.start(context)
                        }
                    } else {
                        // Progress values are written asynchronously and also check the status, so
                        // a late tick does not change an upload that has moved on.
                        persistedRealm.executeSafeTransactionAsync { realm ->
                            val persistedFileUpload =
                                Repository.getFileUploadById(realm, fileUploadId)
                            if (persistedFileUpload != null && persistedFileUpload.isPreProcessing) {
                                persistedFileUpload.progressPercentage = state.progressPercentage
                            }
                        }
                    }
                }
                .doOnError { skipPreProcessing(fileUploadId) }
                .ignoreElements()
        } catch (e: Compressor.CompressionException) {
            skipPreProcessing(fileUploadId)
            return Completable.complete()
        } catch (e: IOException) {
            skipPreProcessing(fileUploadId)
            return Completable.complete()
        }
    }

    /**
     * Sets a still pre-processing upload to pending with no processed file, then starts the
     * service; other statuses are left unchanged.
     */
    private fun skipPreProcessing(fileUploadId: String) {
        realmTransactionHandler.commit { realm ->
            val persistedFileUpload = Repository.getFileUploadById(realm, fileUploadId)
            if (persistedFileUpload != null && persistedFileUpload.isPreProcessing) {
                // upload the original file instead
                persistedFileUpload.status = FileUpload.STATUS_PENDING
            }
        }.done {
            FileUploadService.start(context)
        }
    }

    private fun getPostDraft(realm: Realm): PostDraft? {
        return Repository.getPostDraftByIds(realm, streamId, postId)
    }

    /**
     * Drops the first wrapper whose medium id matches; the loop breaks right after the removal
     * because the list it is walking has changed. No upload is canceled and the service is not
     * started.
     */
    fun removeMediumFromPost(mediumId: Int) {
        realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                for (mediumWrapper in postDraft.mediumWrappers) {
                    val medium = mediumWrapper.medium
                    if (medium != null && medium.id == mediumId) {
                        postDraft.mediumWrappers.remove(mediumWrapper)
                        break
                    }
                }
            }
        }
    }

    /**
     * Only the first wrapper with this upload id is canceled and removed; starting the service
     * afterwards lets it react to the cancellation.
     */
    fun removeFileUploadFromPost(fileUploadId: String) {
        realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                for (mediumWrapper in postDraft.mediumWrappers) {
                    if (mediumWrapper.fileUpload?.id == fileUploadId) {
                        // the upload is no longer needed by the draft
                        mediumWrapper.fileUpload!!.status = FileUpload.STATUS_CANCELED
                        postDraft.mediumWrappers.remove(mediumWrapper)
                        break
                    }
                }
            }
        }.done {
            FileUploadService.start(context)
        }
    }

    /**
     * Overwrites title, text and labels together; the label list is rebuilt in full, not merged.
     */
    fun updateDraft(postTitle: String, postText: String, labels: List<String>) {
        realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                postDraft.title = postTitle
                postDraft.text = postText
                postDraft.labels = RealmUtils.toRealmStringList(labels, realm)
            }
        }
    }

    /**
     * Replaces all options; an empty list clears them.
     */
    fun updatePollOptions(options: List<PollOption>) {
        realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                postDraft.options.clear()
                postDraft.options.addAll(realm.copyToRealm(options))
            }
        }
    }

    /**
     * Every upload attached to the draft is canceled before the draft row is deleted, and the
     * promise lets callers wait for the commit.
     */
    fun deleteDraft(): Promise<Unit, BeekeeperServiceException, Unit> {
        return realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                postDraft.mediumWrappers
                    .filter(MediumWrapper::hasFileUpload)
                    .forEach { wrapper: MediumWrapper ->
                        if (wrapper.fileUpload != null) {
                            // the upload is no longer needed by the draft
                            wrapper.fileUpload!!.status = FileUpload.STATUS_CANCELED
                        }
                    }
                postDraft.deleteFromRealm()
            }
        }.done {
            FileUploadService.start(context)
        }
    }

    /**
     * Looks the upload up by id alone, so it need not belong to this draft, and sets it to pending
     * whatever its current status.
     */
    fun retryUpload(fileUploadId: String) {
        realmTransactionHandler.commit { realm: Realm ->
            val fileUpload = Repository.getFileUploadById(realm, fileUploadId)
            if (fileUpload != null) {
                // queue the file for upload again
                fileUpload.status = FileUpload.STATUS_PENDING
            }
        }.done {
            FileUploadService.start(context)
        }
    }

    /**
     * filter builds a separate list, so deleting wrappers inside forEach does not change the list
     * being walked. The processed file on disk is deleted, then the wrapper row; the service is
     * not started.
     */
    fun removeTooBigMediaFromPost() {
        realmTransactionHandler.commit { realm: Realm ->
            val postDraft = getPostDraft(realm)
            if (postDraft != null) {
                postDraft.mediumWrappers
                    .filter { it.fileUpload != null && it.fileUpload!!.isFileTooBig }
                    .forEach { wrapper: MediumWrapper ->
                        if (wrapper.fileUpload != null) {
                            if (wrapper.fileUpload!!.processedFile != null) {
                                wrapper.fileUpload!!.processedFile!!.delete()
                            }
                        }
                        wrapper.deleteFromRealm()
                    }
            }
        }
    }

    /**
     * Stops the video queue before the base controller shuts down, since queued tasks go through
     * its realm and transaction handler.
     */
    override fun destroy() {
        videoPreProcessor.destroy()
        super.destroy()
    }

    companion object {
        /**
         * Used when the MIME type of a picked URI cannot be resolved.
         */
        private const val DEFAULT_MEDIA_TYPE = "image/jpeg"
    }
}
