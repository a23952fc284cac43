package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.PostDraft
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.ui.customviews.ComposerThumbnailView
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.utils.tasks.RepeatingTask
import com.bumptech.glide.RequestManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import me.sargunvohra.lib.ktunits.milliseconds

class ThumbnailAdapter(
    private val context: Context,
    private val glide: RequestManager,
    private val postDraftData: SingleItemData<PostDraft>
) : FlowLayoutAdapter(), Restartable, Destroyable {

    private val clickedMediaSubject = PublishSubject.create<MediumWrapper>()
    val clickedMedia: Observable<MediumWrapper> = clickedMediaSubject

    private val restarter = Restarter()

    /**
     * Polls every 50 ms while any medium is still processing.
     */
    private val updateProgressTask: RepeatingTask by lazy { RepeatingTask(this::onTick, PROGRESS_UPDATE_INTERVAL) }

    /**
     * Counts come from the same draft. A null draft gives zero items, so this is only asked for
     * positions inside the list.
     */
    override fun getItemView(view: View?, parent: ViewGroup, position: Int): View {
        // New views push clicks into the shared subject, which is exposed as clickedMedia.
        return (view as ComposerThumbnailView? ?: ComposerThumbnailView(context, glide, clickedMediaSubject))
            .apply { mediumWrapper = postDraftData.item!!.mediumWrappers[position] }
    }

    override val count: Int
        get() = postDraftData.item?.mediumWrappers?.size ?: 0

    init {
        // Each draft change redraws the list and re-checks whether polling is needed.
        restarter.own(RestarterUtil.attach(postDraftData, this::onTick))
    }

    override fun start() {
        restarter.start()
        updateProgressTaskState()
    }

    override fun stop() {
        updateProgressTask.stop()

        restarter.stop()
    }

    override fun destroy() {
        updateProgressTask.destroy()
    }

    private fun onTick() {
        dataChanged()
        updateProgressTaskState()
    }

    private fun updateProgressTaskState() {
        // Polling switches itself off once every medium reaches its final state.
        updateProgressTask.toggle(hasProcessingMedia())
    }

    private fun hasProcessingMedia(): Boolean {
        // Only wrappers whose state is exactly false count as processing.
        return postDraftData.item?.mediumWrappers?.any { it.isInFinalState == false } == true
    }

    companion object {
        private val PROGRESS_UPDATE_INTERVAL = 50.milliseconds
    }
}
