/*
 * Shows conversations in a list by giving the base list fragment one lazily built adapter and
 * controller, with items taken from the controller's inbox conversations.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ConversationAdapter
import ch.beekeeper.sdk.ui.controllers.ConversationController

abstract class BaseConversationsFragment : BaseListFragment<Conversation>() {

    /**
     * Built on first access, so context!! throws if the fragment is not attached then;
     * createAdapter returns this same instance each call.
     */
    protected val adapter: ConversationAdapter by lazy { ConversationAdapter(context!!, glide) }
    protected val conversationController: ConversationController by lazy { ConversationController(context!!) }

    override val loadingErrorStringResource: Int = R.string.error_failed_to_load_conversations

    override fun createAdapter() = adapter

    override fun createController() = conversationController

    override fun createItems(): ListData<Conversation> = conversationController.conversationsInInbox
}
