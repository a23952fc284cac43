/*
 * Turns the addons on a conversation's latest message into message bar, adapter and polling state,
 * and turns the bar's actions into outgoing messages or archive calls. Changes to the
 * conversation, the last message or the last pending message each rerun onAddonsChanged through
 * subscriptions held by the restarter, so start and stop control whether updates flow. Both
 * setters must run before the first change reaches onAddonsChanged, because it reads the lateinit
 * view and adapter. Messages built from send actions are emitted on messages for an outside
 * subscriber, and destroy tears down only the reload task.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon
import ch.beekeeper.sdk.core.model.addons.DisableInputAddon
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon
import ch.beekeeper.sdk.core.model.addons.ProgressAddon
import ch.beekeeper.sdk.core.model.addons.actions.Action
import ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.AddonUtils
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter
import ch.beekeeper.sdk.ui.controllers.MessageController
import ch.beekeeper.sdk.ui.customviews.MessageBarView
import ch.beekeeper.sdk.ui.dto.RawMessage
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach
import ch.beekeeper.sdk.ui.utils.tasks.RepeatingTask

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import me.sargunvohra.lib.ktunits.seconds

internal class AddonManager(
  conversationData: SingleItemData<Conversation>,
  messageController: MessageController,
  private val actionPerformer: ActionPerformer,
) : Restartable, Destroyable {

  private val lastMessageData = messageController.lastMessage
  private val lastPendingMessageData = messageController.lastPendingMessage

  private lateinit var messageBarView: MessageBarView
  private lateinit var messagesAdapter: MessagesAdapter

  private val destroyer = Destroyer()
  private val restarter = Restarter()
  /**
   * Owned by destroyer so that destroy ends it; it calls reloadConversation at RELOAD_INTERVAL
   * only while onAddonsChanged has it switched on.
   */
  private val reloadConversationTask = destroyer.own(RepeatingTask(
      { actionPerformer.reloadConversation() },
      RELOAD_INTERVAL))

  /**
   * A PublishSubject keeps no history, so subscribers get only messages emitted after they
   * subscribe.
   */
  private val messagesSubject: PublishSubject<RawMessage> = PublishSubject.create()
  val messages: Observable<RawMessage>
    get() = messagesSubject

  init {
    // The conversation's value is never read here, but watching it means a conversation update
    // still refreshes the whole addon state.
    restarter.own(attach(conversationData, ::onAddonsChanged))
    restarter.own(attach(lastMessageData, ::onAddonsChanged))
    restarter.own(attach(lastPendingMessageData, ::onAddonsChanged))
  }

  /**
   * A pending message's addons win over the sent last message: with both present, the pending one
   * decides the state; with neither, addons is null.
   */
  private fun getLatestAddons() =
      when {
        lastPendingMessageData.hasItem() ->lastPendingMessageData.item!!.addons
        lastMessageData.hasItem() -> lastMessageData.item!!.addons
        else -> null
      }

  fun setMessageBarView(messageBarView: MessageBarView) {
    this.messageBarView = messageBarView
    // Action types other than the two handled here are ignored.
    restarter.own(attach(messageBarView.actions) { action ->
      when (action) {
        is SendMessageAction -> {
          // A null text is replaced so RawMessage always gets a string; the type and addons come
          // from the action.
          val message = RawMessage(action.text ?: "")
          message.messageType = action.messageType
          message.addons = action.addons
          messagesSubject.onNext(message)
        }
        is ArchiveConversationAction -> actionPerformer.archiveConversation()
      }
    })
  }

  fun setMessagesAdapter(messagesAdapter: MessagesAdapter) {
    this.messagesAdapter = messagesAdapter
  }

  private fun onAddonsChanged() {
    val addons = getLatestAddons()

    val inputOptionsAddon = AddonUtils.getFirstAddonOfType(addons, InputOptionsAddon::class.java)
    val awaitIncomingAddon = AddonUtils.getFirstAddonOfType(addons, AwaitIncomingMessageAddon::class.java)
    val disabledAddon = AddonUtils.getFirstAddonOfType(addons, DisableInputAddon::class.java)
    // The disabled and awaiting flags depend only on whether such an addon is present; only the
    // input options addon itself reaches the bar.
    messageBarView.setMessageInputState(
        inputOptionsAddon,
        inputDisabled = disabledAddon != null,
        awaitingResponse = awaitIncomingAddon != null)

    val progressAddon = AddonUtils.getFirstAddonOfType(addons, ProgressAddon::class.java)
    messageBarView.setProgressAddon(progressAddon)

    // Polling follows the latest message: an await addon turns it on, and a later message without
    // one turns it off.
    reloadConversationTask.toggle(awaitIncomingAddon != null)

    val highlightLastMessageAddon = AddonUtils.getFirstAddonOfType(addons, HighlightLastMessageAddon::class.java)
    // Needs setMessagesAdapter to have run, just as messageBarView above needs its setter.
    messagesAdapter.setHighlightLastMessage(highlightLastMessageAddon != null)
  }

  override fun destroy() {
    destroyer.destroy()
  }

  override fun start() {
    // The subscriptions owned by restarter are active only between start and stop; the reload task
    // is not owned by restarter, so stop does not affect it.
    restarter.start()
  }

  override fun stop() {
    restarter.stop()
  }

  interface ActionPerformer {
    fun reloadConversation()
    fun archiveConversation()
  }

  companion object {

    private val RELOAD_INTERVAL = 8.seconds
  }
}
