/*
 * Shows a list of profiles loaded through ProfileController, with optional search for subclasses
 * that set isSearchable. Text typed in the SearchView is stored in queryString. A change schedules
 * loadQuery after a short delay, while a submit loads at once. loadProfiles replaces the data
 * inside the profiles wrapper only when the query differs from the last one loaded, then resets
 * the iterator. Query and focus listeners are attached and detached through restarter's start and
 * stop.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.ListDataWrapper
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ProfileAdapter
import ch.beekeeper.sdk.ui.controllers.BaseController
import ch.beekeeper.sdk.ui.controllers.ProfileController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import me.sargunvohra.lib.ktunits.milliseconds

abstract class BaseProfilesFragment : BaseListFragment<Profile>() {

    override val layoutResource = R.layout.base_profiles_fragment

    internal var searchView: SearchView? = null
    private  var queryString: String? = null
    /**
     * Starts null like queryString, so a first load with no query keeps the initial data and only
     * resets the iterator.
     */
    private var previousQueryString: String? = null


    protected open val isCurrentUserExcluded = false
    protected open val isSearchable = false

    protected val adapter: ProfileAdapter by lazy {
        ProfileAdapter(this.context!!, glide)
    }

    private val userController: UserController by lazy {
        destroyer.own(UserController(this.context!!))
    }

    private val profileController: ProfileController by lazy {
        ProfileController(this.context!!)
    }

    /**
     * Built once with the unfiltered list; later searches replace its data, so createItems keeps
     * returning this same wrapper.
     */
    private val profiles: ListDataWrapper<Profile> by lazy {
        ListDataWrapper(getProfiles(queryString = null))
    }

    /**
     * Only a TextView marker gets the no-results text; any other view keeps its default.
     */
    override val emptyMarker: View by lazy {
        super.emptyMarker.also {
            if (isSearchable) {
                (it as? TextView)?.setText(R.string.status_no_results)
            }
        }
    }

    /**
     * An empty initial search argument becomes null, the same as no search.
     */
    private fun getInitialQuery() =
            args.getString(ARG_INITIAL_SEARCH)?.takeIf { it.isNotEmpty() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isSearchable) {
            queryString = getInitialQuery()
            // Posted instead of called, so the first load runs from the handler after onCreate has
            // finished.
            handler.post(loadQuery)

            // Shows or hides the search bar whenever connectivity changes.
            restarter.own(RestarterUtil.attach(network.connectivityChanges) { updateSearchbarVisibility() })
        }
    }

    override fun createController(): BaseController = profileController

    override fun createItems(): ListData<Profile> = profiles

    private fun getProfiles(queryString: String?): ListData<Profile> {

        return if (isCurrentUserExcluded) {
            val user= userController.currentUser
            // The current user's name is passed to exclude them only when a current user is
            // present; otherwise the query is unfiltered.
            if (user.hasItem()) {
                profileController.getProfiles(queryString, user.item!!.name)
            } else
                profileController.getProfiles(queryString)
        } else {
            profileController.getProfiles(queryString)
        }
    }

    override fun createAdapter(): ProfileAdapter = adapter

    override fun setupClickListeners() {
        adapter.onItemClickListener = ::onUserClicked
    }

    protected open fun onUserClicked(user: Profile) {
        LinkHandler.handle(context!!, "/profiles/${user.profile}")
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        if (isSearchable) {
            inflateMenu(menu, R.menu.user_search)
            initSearchView(menu)
        }
    }

    protected fun initSearchView(menu: Menu) {

        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as SearchView?
        queryString?.let {
            // Restores the kept query without submitting it and leaves the search field expanded.
            searchView?.setQuery(it, false)
            searchView?.isIconified = false
        }

        val searchQueryListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                hideSoftKeyboard()

                // Drops any pending delayed load so a submit loads just once.
                handler.removeCallbacks(loadQuery)
                setSearchQuery(query)
                loadProfiles()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each change cancels the pending load and posts it again, so typing "a" then "ab"
                // within 700 ms gives one load, 700 ms after "ab".
                handler.removeCallbacks(loadQuery)
                setSearchQuery(newText)
                handler.postDelayed(loadQuery, SEARCH_DELAY)
                return true
            }
        }

        restarter.own(object : Restartable {

            override fun start() {
                searchView?.setOnQueryTextListener(searchQueryListener)

                searchView?.setOnQueryTextFocusChangeListener { _, hasFocus -> onSearchFocusChanged(hasFocus) }

            }

            override fun stop() {
                searchView?.setOnQueryTextListener(null)
                searchView?.setOnQueryTextFocusChangeListener(null)
            }
        })

        updateSearchbarVisibility()
    }

    internal fun setSearchQuery(query: String?) {
        // Empty text is stored as null, so a cleared field matches the unfiltered state.
        queryString = query?.takeIf { it.isNotEmpty() }
    }

    override fun handleBackPressed(): Boolean {
        // Back is consumed only while the search is expanded and holds a query; it then clears the
        // search.
        if (searchView?.isIconified == false && !queryString.isNullOrEmpty()) {
            clearSearchQuery()
            return true
        }
        return super.handleBackPressed()
    }

    protected fun clearSearchQuery() {
        if (searchView?.query?.isNotEmpty() == true) {
            // While the listener is attached, this triggers onQueryTextChange, which stores a null
            // query and schedules the unfiltered reload.
            searchView?.setQuery("", false)
            searchView?.isIconified = true
        }
    }


    internal val loadQuery = Runnable { loadProfiles() }

    internal fun loadProfiles() {
        var isInProgress = false
        if (previousQueryString != queryString) {
            previousQueryString = queryString

            profiles.data = getProfiles(queryString = queryString)

            // Read before the iterator reset, so it tells whether the load for the old query was
            // still running.
            isInProgress = loadingIndicator.isInProgress
        }
        // Reset on every call, even when the query is unchanged.
        val promise = iterator.reset()
        // A load was still running for the old query, so load again once the reset is done
        if (isInProgress) {
            promise.done {
                // Removed first so at most one load is queued; on that call the query equals
                // previousQueryString, so only the iterator is reset.
                handler.removeCallbacks(loadQuery)
                handler.post(loadQuery)
            }
        }
    }

    protected open fun onSearchFocusChanged(hasFocus: Boolean) {
        if (!hasFocus) {
            // Collapses the search field on focus loss only when it is empty, so a typed query
            // stays visible.
            if (searchView!!.query.isEmpty()) {
                searchView?.isIconified = true
            }
        }
    }

    private fun updateSearchbarVisibility() {
        // The search bar is visible only while the network is online.
        searchView?.let { it.setVisible(network.isOnline) }
    }

    companion object {
        const val ARG_INITIAL_SEARCH = "search"

        /**
         * Delay between the last text change and the load it triggers.
         */
        private val SEARCH_DELAY =700.milliseconds //700ms
    }
}
