/*
 * Lets a soft keyboard commit PNG, GIF or JPEG content into the field and republishes each
 * committed content URI on the images stream. onCreateInputConnection advertises those MIME types
 * in the EditorInfo. It then wraps the parent's connection with a commit-content listener that
 * feeds a PublishSubject, so only subscribers present at commit time receive a URI.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An [EmojiEditText] that forwards image URIs when images are pasted into the input text field when using input method keyboards.
 *
 * Supports:
 *  * .png images
 *  * .gif images
 *  * .jpg images
 */
open class ImageEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : EmojiEditText(context, attrs) {

    private val imagesSubject: PublishSubject<Uri> = PublishSubject.create()

    /**
     * Exposed as a plain Observable so callers can subscribe but cannot push values.
     */
    val images: Observable<Uri>
        get() = imagesSubject

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection {
        val result = super.onCreateInputConnection(editorInfo)
        EditorInfoCompat.setContentMimeTypes(editorInfo, SUPPORTED_TYPES)
        return InputConnectionCompat.createWrapper(result, editorInfo, InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, opts ->
            try {
                // Read access to the URI is requested only on API 24 and above, and only when the
                // keyboard sets the grant flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
                    inputContentInfo?.requestPermission()
                }

                inputContentInfo?.let {
                    it.contentUri?.let {
                        imagesSubject.onNext(it)
                    }
                }

                // True tells the keyboard the content was accepted, even when no URI was present.
                // Any exception turns the result into false.
                return@OnCommitContentListener true
            } catch (e: Exception) {
                return@OnCommitContentListener false
            }
        })
    }

    companion object {
        private val SUPPORTED_TYPES = arrayOf("image/png", "image/gif", "image/jpeg")
    }
}
