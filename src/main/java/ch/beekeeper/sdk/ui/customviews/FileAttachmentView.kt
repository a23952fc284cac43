package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.format.Formatter
import android.view.ViewGroup
import android.widget.TextView

import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import kotterknife.bindView

/**
 * A file attached to a message: the FileView download button next to the file's name and size. A
 * tap anywhere on the row acts like a tap on the button.
 */
class FileAttachmentView(context: Context) : AttachmentView<FileAttachment>(context) {

    private val fileView: FileView by bindView(R.id.file_attachment_file_view)
    private val nameView: TextView by bindView(R.id.file_attachment_name)
    private val sizeView: TextView by bindView(R.id.file_attachment_size)

    init {
        setContentView(R.layout.file_attachment_view)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setOnClickListener { fileView.onClick() }
    }

    override fun setAttachment(attachment: FileAttachment?) {
        fileView.setFileAttachment(attachment)
        updateViews(attachment)
    }

    override fun reset() {
        fileView.setFileAttachment(null)
        updateViews(null)
    }

    private fun updateViews(attachment: FileAttachment?) {
        if (attachment != null) {
            nameView.text = attachment.name
            // An unknown size hides the size line instead of showing "0 B".
            val size = attachment.size
            if (size != null) {
                sizeView.text = Formatter.formatShortFileSize(context, size)
                sizeView.setVisible(true)
            } else {
                sizeView.setVisible(false)
            }
            setVisible(true)
        } else {
            // A reused row without a file is hidden, like the other attachment views.
            setVisible(false)
        }
    }
}
