/*
 * A background service that sends queued PendingMessage rows stored in Realm, oldest sequence
 * first. For each row, the processor makes sure credentials are loaded and builds a detached
 * Message. It uploads a local attachment if there is one, posts the message through the client,
 * and then swaps the pending row for the sent message. The row's status field records progress:
 * uploading file, uploading message, failed, or user interaction required. Rows that can never
 * succeed, such as client errors or unreadable files, are deleted. IO failures while posting are
 * retried with growing delays before the row is set aside for the user.
 */
package ch.beekeeper.sdk.ui.services

import android.content.Context
import android.content.Intent
import android.net.Uri

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.RemoveTransaction
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageReceiptState
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.compressors.Compressor
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.isClientError
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.authentication.AccountManagerHelper
import ch.beekeeper.sdk.ui.services.upload.FileUploadManager
import ch.beekeeper.sdk.ui.services.upload.FileUsageType
import ch.beekeeper.sdk.ui.utils.extensions.integer

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import me.sargunvohra.lib.ktunits.seconds

import retrofit2.Response

import java.io.FileNotFoundException
import java.io.IOException

import javax.inject.Inject

class MessageSendingService : BackgroundRealmService<PendingMessage>(MessageSendingService::class.java.simpleName) {

    companion object {

        /**
         * Counts every run of the action, including the first: the action runs at most 8 times,
         * with a sleep before each of the last 7.
         */
        private const val RETRY_ATTEMPTS = 8

        /**
         * The delay before a retry is failCount^1.4 seconds. For example, failCount 2 gives about
         * 2.64 s and failCount 7 about 15.2 s.
         */
        private const val RETRY_DELAY_EXPONENT = 1.4

        /**
         * Upper bound applied to every computed retry delay.
         */
        private val MAX_DELAY = 40.seconds

        /**
         * Starts this as a background service.
         */
        fun start(context: Context) {
            // Any failure to start the service is logged and swallowed, so callers never see an
            // exception.
            try {
                context.startService(Intent(context, MessageSendingService::class.java))
            } catch (t: Throwable) {
                Logging.exception(javaClass.name, t)
            }
        }
    }

    /**
     * Both fields are set by the inject adapter and read in createProcessor, so injection must
     * happen before a processor is created.
     */
    @Inject
    lateinit var client: BeekeeperClient
    @Inject
    lateinit var credentials: BeekeeperCredentials

    override fun createProcessor(context: Context): BackgroundProcessor<PendingMessage> =
        PendingMessageProcessor(context, client, credentials)

    private class PendingMessageProcessor(
        private val context: Context,
        private val client: BeekeeperClient,
        private val credentials: BeekeeperCredentials
    ) : BackgroundProcessor<PendingMessage> {

        // Read from resources only on the first image upload and reused afterwards.
        private val pictureSize: Int by lazy {
            context.integer(R.integer.message_photo_compress_size_in_pixels)
        }

        private val uploadManager = FileUploadManager(context)

        // Ascending sequence order makes messages go out in the order they were queued. Rows
        // waiting for the user are left out until their status changes.
        override fun getItemsToProcess(realm: Realm): RealmResults<PendingMessage> =
            realm.where(PendingMessage::class.java)
                // Skip messages waiting for user interaction
                .notEqualTo("status", PendingMessage.STATUS_USER_INTERACTION_REQUIRED)
                .sort("sequence", Sort.ASCENDING)
                .findAll()

        // Returns true only when the pending row no longer exists, because it was sent or deleted.
        // Returns false when credentials cannot be loaded, when the row stays after its retries,
        // or when an unexpected error is logged.
        override fun process(realm: Realm, item: PendingMessage): Boolean {
            // Make sure the authentication data is loaded
            val authHasLoaded = (credentials.hasToken() && credentials.hasDomainName()) ||
                AccountManagerHelper.loadCredentials(context, credentials)
            if (authHasLoaded) {
                // The Message is built once and reused by every retry, so attachment data added in
                // one attempt is still on it in the next.
                val message = createMessage(item)
                return try {
                    try {
                        runWithRetry {
                            // The pending message might have been deleted in the meantime
                            if (item.isValid) {
                                sendMessageWithAttachment(realm, item, message)
                            }
                        }
                    } catch (ex: IOException) {
                        // Reached only after runWithRetry has used up its attempts. The row then
                        // still exists, so process returns false.
                        realm.executeSafeTransaction {
                            if (item.isValid) {
                                item.status = PendingMessage.STATUS_USER_INTERACTION_REQUIRED
                            }
                        }
                        logInfo("Stopping message sending retries, user interaction required")
                    }
                    // Done once the pending message has been removed
                    !item.isValid
                } catch (t: Throwable) {
                    Logging.exception(javaClass.name, t)
                    false
                }
            }
            // Halt processing
            return false
        }

        private fun sendMessageWithAttachment(realm: Realm, pendingMessage: PendingMessage, message: Message) {
            if (uploadAttachmentIfNecessary(realm, pendingMessage, message)) {
                sendMessage(realm, pendingMessage, message)
            }
        }

        // Only IOException is retried; any other exception leaves at once. attempt counts failures
        // so far, so it also drives the delay.
        private fun runWithRetry(action: () -> Unit) {
            var attempt = 0
            while (true) {
                try {
                    if (attempt > 0) {
                        try {
                            // An interrupted or failed sleep is logged, and the next attempt then
                            // runs without waiting out the delay.
                            Thread.sleep(calculateDelay(attempt))
                        } catch (t: Throwable) {
                            Logging.exception(javaClass.name, t)
                        }
                    }
                    action()
                    return
                } catch (ex: IOException) {
                    attempt++
                    if (attempt >= RETRY_ATTEMPTS) {
                        throw ex
                    }
                    // Continue to loop
                }
            }
        }

        @Suppress("MagicNumber")
        private fun calculateDelay(failCount: Int): Long =
            minOf(Math.pow(failCount.toDouble(), RETRY_DELAY_EXPONENT)
                .times(1.seconds.toMilliseconds).toLong(), MAX_DELAY.toMilliseconds)

        private fun createMessage(pendingMessage: PendingMessage): Message {
            val message = Message()
            // A null text is sent as an empty string. Addons are detached copies, so the Message
            // can be used outside the Realm transaction.
            message.text = pendingMessage.text ?: ""
            message.addons.addAll(pendingMessage.addons.detachFromRealm())
            message.conversationId = pendingMessage.conversationId
            message.uuid = pendingMessage.uuid
            message.messageType = pendingMessage.messageType
            message.currentReceiptState = MessageReceiptState.SENDING.toString()
            return message
        }

        /**
         * Upload file attachment if necessary and set uploaded file to message to send.
         *
         * @return `true` if no upload was needed or the attachment uploaded successfully.
         */
        private fun uploadAttachmentIfNecessary(
            realm: Realm,
            pendingMessage: PendingMessage,
            message: Message
        ): Boolean {
            // Already-uploaded media and files are checked before localFile. A retry after a
            // failed send then reuses the earlier upload instead of uploading again. Returns false
            // whenever the row was deleted or set aside.
            when {
                pendingMessage.uploadedMedium != null -> {
                    // Clearing first stops a retry from adding the same photo to the reused
                    // Message twice.
                    message.photos.clear()
                    message.photos.add(pendingMessage.uploadedMedium!!.detachFromRealm())
                    return true
                }
                pendingMessage.uploadedFileAttachment != null -> {
                    message.files.clear()
                    message.files.add(pendingMessage.uploadedFileAttachment!!.detachFromRealm())
                    return true
                }
                pendingMessage.localFile != null -> {
                    try {
                        updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_UPLOADING_FILE)

                        val contentResolver = context.contentResolver
                        val localFileUri = pendingMessage.localFile!!
                        val mimeType = FileUtils.getMimeType(localFileUri, contentResolver)

                        // Images are recompressed to pictureSize before uploading. Other files,
                        // and files whose MIME type is unknown, are uploaded unchanged.
                        if (mimeType != null && FileUtils.isImage(mimeType)) {
                            val compressedFile = ImageCompressor(context).processSynchronously(localFileUri, pictureSize)
                            try {
                                val uploadUri = Uri.fromFile(compressedFile)
                                val response = uploadManager.uploadImageSynchronously(uploadUri, mimeType, FileUsageType.ATTACHMENT_IMAGE.type)
                                if (response.isSuccessful) {
                                    // A successful response is assumed to carry a body.
                                    val uploadedMedium = response.body()!!
                                    // The row may have been deleted by another thread while the
                                    // upload ran, so it is only written if it still exists.
                                    realm.executeSafeTransaction { realmInstance ->
                                        if (pendingMessage.isValid) {
                                            pendingMessage.uploadedMedium = realmInstance.copyToRealm(uploadedMedium)
                                        }
                                    }
                                    message.photos.add(uploadedMedium)
                                }
                                // Keeps the uploaded image on the row, so a retry after a send
                                // failure takes the first branch.
                                return handleAttachmentUploadResponse(realm, response, pendingMessage)
                            } finally {
                                // Delete the temporary compressed file
                                compressedFile.delete()
                            }
                        } else {
                            val response = uploadManager.uploadFileSynchronously(localFileUri, mimeType)
                            if (response.isSuccessful) {
                                val uploadedFile = response.body()!!
                                // Keeps the uploaded file on the row, so a retry after a send
                                // failure takes the second branch.
                                realm.executeSafeTransaction { realmInstance ->
                                    if (pendingMessage.isValid) {
                                        pendingMessage.uploadedFileAttachment = realmInstance.copyToRealm(uploadedFile)
                                    }
                                }
                                message.files.add(uploadedFile)
                            }
                            return handleAttachmentUploadResponse(realm, response, pendingMessage)
                        }
                    } catch (ex: SecurityException) {
                        // Do not retry the sending of the message if there are no rights
                        logException(ex)
                        // Permanent failures delete the row, so process later sees it gone and
                        // returns true.
                        realm.executeSafeTransaction(RemoveTransaction(pendingMessage))
                    } catch (ex: FileNotFoundException) {
                        // Do not retry the sending of the message if the file does not exist
                        logException(ex)
                        realm.executeSafeTransaction(RemoveTransaction(pendingMessage))
                    } catch (ex: UnsupportedOperationException) {
                        // Do not retry the sending of the message if the operation is not supported
                        logException(ex)
                        realm.executeSafeTransaction(RemoveTransaction(pendingMessage))
                    } catch (ex: IOException) {
                        // FileNotFoundException is caught above because it is a subclass of
                        // IOException. Upload IO errors are handled here rather than rethrown, so
                        // runWithRetry does not retry them.
                        updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_USER_INTERACTION_REQUIRED)
                    } catch (ex: Compressor.CompressionException) {
                        updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_USER_INTERACTION_REQUIRED)
                    }
                }
                else -> return true
            }
            // Reached only after one of the catch blocks above.
            return false
        }

        private fun handleAttachmentUploadResponse(
            realm: Realm,
            response: Response<*>,
            pendingMessage: PendingMessage
        ): Boolean {
            // Any unsuccessful HTTP status sets the row aside for the user instead of retrying.
            return if (response.isSuccessful) {
                true
            } else {
                updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_USER_INTERACTION_REQUIRED)
                false
            }
        }

        private fun sendMessage(realm: Realm, pendingMessage: PendingMessage, message: Message) {
            // The status is set before the request. If the row was deleted while the status was
            // being set, nothing is sent.
            updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_UPLOADING_MESSAGE)

            // The pending message might have been deleted in the meantime
            if (!pendingMessage.isValid) {
                return
            }

            // The call runs synchronously. An IOException from it reaches runWithRetry and causes
            // a retry.
            val response = client.messages.createMessage(pendingMessage.conversationId, message).execute()
            if (response.isSuccessful) {
                val sentMessage = response.body()!!

                replacePendingMessageWithMessage(realm, sentMessage)
                logInfo("Sent message (id=${sentMessage.id})")
            } else if (response.isClientError()) {
                // Responses that isClientError accepts delete the row. Other failures keep it with
                // STATUS_FAILED, so process returns false.
                realm.executeSafeTransaction(RemoveTransaction(pendingMessage))
                logInfo("Failed to send message (code=${response.code()}")
            } else {
                updateMessageStatus(realm, pendingMessage, PendingMessage.STATUS_FAILED)
                logInfo("Failed to send message (code=${response.code()}")
            }
        }

        /**
         * Replace PendingMessage with actual Message.
         */
        private fun replacePendingMessageWithMessage(realm: Realm, sentMessage: Message) {
            // Deleting the row by uuid and storing the sent message go through a single
            // executeSafeTransaction call. A null uuid is matched as an empty string.
            realm.executeSafeTransaction(CompositeTransaction(
                DeleteIfExistsTransaction(PendingMessage::class.java, "uuid", sentMessage.uuid ?: ""),
                CreateOrUpdateTransaction(sentMessage)
            ))
        }

        private fun updateMessageStatus(realm: Realm, pendingMessage: PendingMessage, status: Int) {
            // Does nothing when the row has already been deleted, so callers need not check first.
            realm.executeSafeTransaction {
                if (pendingMessage.isValid) {
                    pendingMessage.status = status
                }
            }
        }
    }
}
