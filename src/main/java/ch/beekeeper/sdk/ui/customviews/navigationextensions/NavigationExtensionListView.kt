package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restartable

import com.bumptech.glide.RequestManager

import io.realm.OrderedCollectionChangeSet

/**
 * The tenant's navigation extensions, in the order the server delivered them: sections become
 * headers, and every other entry a row with its icon and title that opens the entry's link or
 * file. The rows are rebuilt whenever the list changes while started; with no entries the view is
 * hidden.
 */
class NavigationExtensionListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Restartable {

    private var glide: RequestManager? = null
    private var navigationExtensions: ListData<NavigationExtension>? = null
    private var started = false

    /**
     * Kept in a field so that removeChangeListener gets the instance that was added.
     */
    private val changeListener: (OrderedCollectionChangeSet?) -> Unit = { updateViews() }

    init {
        orientation = VERTICAL
    }

    /**
     * Needed to load the icons; rows built before it is set show no icon.
     */
    fun setGlide(glide: RequestManager) {
        this.glide = glide
    }

    fun setNavigationExtensions(navigationExtensions: ListData<NavigationExtension>) {
        if (started) {
            this.navigationExtensions?.removeChangeListener(changeListener)
            navigationExtensions.addChangeListener(changeListener)
        }
        this.navigationExtensions = navigationExtensions
        updateViews()
    }

    override fun start() {
        started = true
        navigationExtensions?.addChangeListener(changeListener)
        // Catches up with changes made while stopped.
        updateViews()
    }

    override fun stop() {
        started = false
        navigationExtensions?.removeChangeListener(changeListener)
    }

    private fun updateViews() {
        removeAllViews()

        // Entries deleted from Realm since the last change are skipped.
        val extensions = navigationExtensions?.filter { it.isValid } ?: emptyList()
        extensions.forEach { extension ->
            if (extension.type == NavigationExtension.TYPE_SECTION) {
                addView(createSectionView(extension))
            } else {
                addView(createEntryView(extension))
            }
        }

        setVisible(extensions.isNotEmpty())
    }

    private fun createSectionView(extension: NavigationExtension): TextView {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.navigation_extension_section, this, false) as TextView
        view.text = extension.title
        return view
    }

    private fun createEntryView(extension: NavigationExtension): IconButton {
        val view = IconButton(context)
        view.mainText = extension.title

        val icon = extension.icon
        val glide = glide
        if (!icon.isNullOrEmpty() && glide != null) {
            view.setRoundedSquareIcon(icon, glide)
        }

        // An entry links either to a page or to a file; one without either does nothing on tap.
        val url = extension.url ?: extension.file?.url
        val isInApp = extension.isInApp
        view.setOnClickListener {
            if (!url.isNullOrEmpty()) {
                LinkHandler.handle(context, url, isInApp)
            }
        }
        return view
    }
}
