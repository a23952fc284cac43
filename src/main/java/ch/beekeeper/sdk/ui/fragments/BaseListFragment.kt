/*
 * Drives a scrolling list of Realm objects, with paging, reload on refresh, loading indicators, an
 * empty-state marker and an optional fast scroller. Subclasses supply the adapter, controller and
 * items. onCreate binds the adapter to the items and registers a DataLoader that resets the
 * iterator. onViewCreated installs the layout manager, progress bar and endless scrolling, which
 * feeds the same iterator. The controller, items and iterator are lazy, so each is built on first
 * use. The layout manager is lateinit, so anything reading visible positions must run after
 * onViewCreated.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ListDataAdapter
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener
import ch.beekeeper.sdk.ui.controllers.BaseController
import ch.beekeeper.sdk.ui.controllers.DataIterator
import ch.beekeeper.sdk.ui.controllers.DataIteratorWithLoadingIndicator
import ch.beekeeper.sdk.ui.customviews.FastScroller
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.getLastVisiblePosition
import androidx.core.view.isVisible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach

import kotterknife.bindView

import org.jdeferred.Promise

import io.realm.RealmObject

abstract class BaseListFragment<T : RealmObject> : BaseFragment() {

    companion object {
        /**
         * Passed to EndlessScrollListener as its threshold for requesting further items from the
         * iterator.
         */
        private const val FETCH_MORE_THRESHOLD = 10
    }

    override val layoutResource = R.layout.base_list_fragment

    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    protected val list: RecyclerView by bindView(R.id.items_list)

    /**
     * Built on first access, through the iterator or shouldUpdate, and tied to the destroyer's
     * lifetime.
     */
    private val controller: BaseController by lazy {
        destroyer.own(createController())
    }

    private lateinit var adapter: ListDataAdapter<T>

    protected lateinit var layoutManager: LinearLayoutManager

    protected val items: ListData<T> by lazy { createItems() }

    /**
     * Touching the iterator forces creation of both the controller and the items.
     */
    protected val iterator: DataIterator by lazy {
        DataIteratorWithLoadingIndicator(controller, items, loadingIndicator)
    }

    protected open val emptyMarker by bindView<View>(R.id.list_empty_marker)

    /**
     * Lazy, so a null result is cached: if the view is missing at first access, or the layout has
     * no fast_scroller, it stays null.
     */
    internal val fastScroller: FastScroller? by lazy { createFastScroller() }

    /**
     * Zero means loading failures are not reported through errorHandler.
     */
    protected open val loadingErrorStringResource = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = restarter.own(createAdapter())
        adapter.setItems(items)

        // The empty marker is only updated once the view exists. The scroller's visibility is
        // deferred with handler.post, so visible positions are read after the current change has
        // been handled.
        restarter.own(items.attach {
            updateEmptyMarker()

            fastScroller?.let {
                handler.post {
                    it.isVisible = shouldShowFastScroller()
                }

                it.updateBubbleHandlePosition()
            }
        })

        setupAdapter()

        setupClickListeners()

        setupDataLoading()
    }

    private fun setupLoadingIndicator() {
        viewRestarter.own(loadingIndicator.onChanged.attach { updateLoadingViews() })

        viewRestarter.own(items.attach { updateLoadingViews() })
    }

    /**
     * With loading in progress and no items, the whole-screen progress shows. With loading in
     * progress and existing items, a footer row shows instead. When loading ends, both are
     * removed.
     */
    private fun updateLoadingViews() {
        if (loadingIndicator.isInProgress) {
            if (items.isEmpty) {
                showLoading()

                adapter.footerView = null
            } else {
                hideLoading()

                adapter.footerView = createLoadingView()
            }
        } else {
            adapter.footerView = null

            hideLoading()
        }

        updateEmptyMarker()
    }

    private fun createLoadingView(): View =
        layoutInflater.inflate(R.layout.loading_list_item, list, false)

    internal fun updateEmptyMarker() {
        if (isViewCreated) {
            // For example, no items while a fetch is running keeps the marker hidden; it appears
            // only after loading finishes empty.
            emptyMarker.isVisible = items.isEmpty && loadingIndicator.isInProgress.not()
        }
    }

    private fun setupDataLoading() {
        // Reloads only while the list top is visible and shouldUpdate resolves true. Otherwise a
        // resolved promise is returned, so the loader still sees completion.
        restarter.own(DataLoader(context!!) {
            if (isListTopVisible()) {
                shouldUpdate().onTrue {
                    iterator.reset().fail { exception ->
                        // Only the first attempt reports an error
                        if (it == 0 && loadingErrorStringResource != 0) {
                            errorHandler.handle(exception, loadingErrorStringResource)
                        }
                    }
                }
            } else {
                PromiseUtils.resolve<Unit, Unit, Unit>(Unit)
            }
        })
    }

    protected open fun shouldUpdate(): Promise<Boolean, Unit, Unit> = controller.shouldUpdate(items)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before shouldShowFastScroller or isListTopVisible run, as reading an
        // unset lateinit throws.
        layoutManager = NPALinearLayoutManager(context!!)

        list.layoutManager = layoutManager
        list.adapter = adapter

        viewDestroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))

        // The listener pulls further pages through the iterator when the user scrolls near the end
        // of the list.
        val scrollListener = destroyer.own(EndlessScrollListener(iterator, layoutManager, FETCH_MORE_THRESHOLD))
        viewRestarter.own(list.attach(scrollListener))

        setupLoadingIndicator()
    }

    private fun createFastScroller() = view?.findViewById<FastScroller>(R.id.fast_scroller)?.apply {
        isVisible = false
        recyclerView = list
        setBubbleColors(colors.link, color(R.color.cell_background))
        handleColor = colors.link

        // The letter bubble is enabled only for adapters implementing FastScroller.Alphabetical;
        // the default scrollbar is turned off in favour of the fast scroller.
        if (adapter is FastScroller.Alphabetical) {
            showBubble = (adapter as FastScroller.Alphabetical).isShowAlphabet
        }
        list.isVerticalScrollBarEnabled = false
    }

    // The fast scroller is not needed when the whole list fits on screen
    internal fun shouldShowFastScroller(): Boolean {
        val firstVisible = layoutManager.getFirstVisiblePosition() ?: return false
        val lastVisible = layoutManager.getLastVisiblePosition() ?: return false

        // With 20 rows, visible positions 0 to 19 give false, while 0 to 15 gives true. itemCount
        // may include a footer row.
        return !(firstVisible == 0 && lastVisible >= adapter.itemCount - 1)
    }

    internal fun isListTopVisible(): Boolean {
        // An unknown first position counts as the top, so an empty list can still trigger reloads.
        val first = layoutManager.getFirstVisiblePosition() ?: 0
        return first == 0
    }

    protected abstract fun createAdapter(): ListDataAdapter<T>

    protected abstract fun createController(): BaseController

    /**
     * Called lazily on first use of items, which happens in onCreate.
     */
    protected abstract fun createItems(): ListData<T>

    protected open fun setupAdapter() {}

    protected open fun setupClickListeners() {}
}
