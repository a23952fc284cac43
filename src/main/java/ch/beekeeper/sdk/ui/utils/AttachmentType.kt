/*
 * Maps each attachment kind to the custom view that renders it, through a per-constant createView
 * override. Callers pick a constant and receive a fresh AttachmentView built from the given
 * context; the Glide RequestManager is passed on only to link and photo views.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.view.ViewGroup

import ch.beekeeper.sdk.ui.customviews.AttachmentView
import ch.beekeeper.sdk.ui.customviews.FileAttachmentView
import ch.beekeeper.sdk.ui.customviews.LinkView
import ch.beekeeper.sdk.ui.customviews.MediumView

import com.bumptech.glide.RequestManager

enum class AttachmentType {

    FILE {
        override fun createView(context: Context, glide: RequestManager): AttachmentView<*> {
            return FileAttachmentView(context)
        }
    },
    LINK {
        override fun createView(context: Context, glide: RequestManager): AttachmentView<*> {
            return LinkView(context, glide)
        }
    },
    PHOTO {
        override fun createView(context: Context, glide: RequestManager): AttachmentView<*> {
            // The photo view fills the parent's width and wraps its content's height.
            return MediumView(context, glide).also {
                it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    };

    /**
     * Declared abstract, so every constant must supply its own view factory.
     */
    abstract fun createView(context: Context, glide: RequestManager): AttachmentView<*>

}
