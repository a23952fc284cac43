/*
 * Builds a chooser intent for picking images, videos or any files, optionally with camera capture
 * entries, and later reads the picked or captured items back as URIs. Builder and Parser share two
 * fixed camera output files in the external cache: the Builder hands their URIs to the capture
 * intents, and the Parser checks whether they exist to tell a camera result from a picker result.
 * The Parser renames a found capture to a unique name, which frees the fixed name for the next
 * capture. Both sides resolve those files through the same context's external cache directory.
 */
package ch.beekeeper.sdk.ui.utils.intent

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.UUIDUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.IntentUtils
import java.io.File

object FilePickerIntent {

    private const val MEDIA_TYPE_IMAGES = "image/*"
    private const val MEDIA_TYPE_VIDEOS = "video/*"
    private const val MEDIA_TYPE_FILES = "*/*"
    private const val CAMERA_IMAGE_FILE_NAME = "cam-capture.jpg"
    private const val CAMERA_VIDEO_FILE_NAME = "cam-capture.mp4"

    /**
     * Defaults to images only, with camera entries and multi-selection on; imagesAndVideos() and
     * files() replace the type set rather than adding to it.
     */
    class Builder(private val context: Context) {

        /**
         * Insertion-ordered set, so EXTRA_MIME_TYPES lists types in the order they were added and
         * duplicates collapse.
         */
        private val mediaTypes: MutableSet<String> = linkedSetOf()
        private var title: CharSequence? = null
        private var includeCamera = true
        private var multiple = true

        init {
            mediaTypes.add(MEDIA_TYPE_IMAGES)
        }


        fun includeCamera(includeCamera: Boolean): Builder {
            this.includeCamera = includeCamera
            return this
        }

        fun imagesAndVideos(): Builder {
            mediaTypes.clear()
            mediaTypes.add(MEDIA_TYPE_IMAGES)
            mediaTypes.add(MEDIA_TYPE_VIDEOS)
            return this
        }

        fun files(): Builder {
            mediaTypes.clear()
            mediaTypes.add(MEDIA_TYPE_FILES)
            return this
        }

        fun multiple(multiple: Boolean): Builder {
            this.multiple = multiple
            return this
        }

        fun title(resId: Int): Builder {
            return title(context.getString(resId))
        }

        fun title(title: CharSequence?): Builder {
            this.title = title
            return this
        }

        fun build(): Intent {
            val intent = Intent(
                Intent.ACTION_GET_CONTENT
            )
                .apply {
                    addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, mediaTypes.toTypedArray())
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                }
            val chooser = Intent.createChooser(intent, title)
            if (includeCamera) {
                val intentList = ArrayList<Intent>()
                if (mediaTypes.contains(MEDIA_TYPE_IMAGES)) {
                    val camIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    val file: File = File(context.externalCacheDir, CAMERA_IMAGE_FILE_NAME)
                    val uri = FileUtils.fromFile(context, file)
                    camIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    intentList.add(camIntent)
                    // Passes the URI and the capture intent to IntentUtils.grantPermissionForUri,
                    // since the capture app writes its result to that URI.
                    IntentUtils.grantPermissionForUri(context, uri, camIntent)
                }
                if (mediaTypes.contains(MEDIA_TYPE_VIDEOS)) {
                    val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    val file: File = File(context.externalCacheDir, CAMERA_VIDEO_FILE_NAME)
                    val uri = FileUtils.fromFile(context, file)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    // Quality 1 asks for high quality, and the duration limit in seconds comes
                    // from the video_max_length resource.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    intent.putExtra(
                        MediaStore.EXTRA_DURATION_LIMIT,
                        context.resources.getInteger(R.integer.video_max_length)
                    )
                    intentList.add(intent)
                    IntentUtils.grantPermissionForUri(context, uri, intent)
                }
                // The capture intents show up as extra entries in the chooser beside the content
                // pickers.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
            }
            chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return chooser
        }

    }

    /**
     * Reads the result of the Builder's chooser; a leftover camera file takes priority over
     * anything in the returned intent.
     */
    class Parser {

        fun isFromCamera(context: Context): Boolean {
            // True while either camera output file exists, that is until getFiles renames it away.
            return getCamImageFile(context).exists() || getCamVideoFile(context).exists()
        }

        fun getFiles(context: Context, intent: Intent?): List<Uri> {
            val list = ArrayList<Uri>()
            val camImage = getCamImageFile(context)
            if (camImage.exists()) {
                val destFile = File(context.externalCacheDir, UUIDUtils.createUUID() + ".jpg")
                // A camera photo is moved to a UUID-named .jpg so the fixed name is free again; on
                // success only that file is returned, and if the rename fails the video and then
                // the intent are tried instead.
                if (camImage.renameTo(destFile)) {
                    list.add(Uri.fromFile(destFile))
                    return list
                }
            }
            val camVideo = getCamVideoFile(context)
            if (camVideo.exists()) {
                val destFile = File(context.externalCacheDir, UUIDUtils.createUUID() + ".mp4")
                if (camVideo.renameTo(destFile)) {
                    list.add(Uri.fromFile(destFile))
                    return list
                }
            }
            if (intent != null) {
                val clipData: ClipData? = intent.clipData
                // Only the read-grant bit of the result intent's flags is passed on when
                // persisting access.
                val takeFlags: Int = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION
                // Multi-selection results arrive as clipData and a single pick arrives in data;
                // the list is empty when the intent is null and no camera file was found.
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val item: ClipData.Item = clipData.getItemAt(i)
                        val uri = item.uri
                        list.add(uri)
                        persistPermissions(uri, takeFlags, context)
                    }
                } else {
                    intent.data?.let { uri ->
                        list.add(uri)
                        persistPermissions(uri, takeFlags, context)
                    }
                }
            }
            return list
        }

        private fun persistPermissions(uri: Uri, takeFlags: Int, context: Context) {
            try {
                // Failures here are logged and swallowed, so the URI is still returned to the
                // caller.
                context.contentResolver.takePersistableUriPermission(uri, takeFlags)
            } catch (e: Throwable) {
                Logging.exception(javaClass.name, e)
            }
        }

        private fun getCamImageFile(context: Context): File {
            return File(
                context.externalCacheDir, CAMERA_IMAGE_FILE_NAME
            )
        }

        private fun getCamVideoFile(context: Context): File {
            return File(
                context.externalCacheDir, CAMERA_VIDEO_FILE_NAME
            )
        }

    }

}
