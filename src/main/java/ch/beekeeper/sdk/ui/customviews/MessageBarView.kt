/*
 * An Android input bar that switches between typing free text, a view supplied by an input-options
 * addon, a waiting spinner and a fully hidden state. Callers drive it through
 * setMessageInputState, which stores the addon and picks a MessageInputState. Addon changes go
 * through onInputOptionsChanged, which builds, replaces or updates the options view, and each path
 * ends in updateViews, which refreshes the spinner, the send button and the container visibility.
 * User output leaves through four PublishSubjects: sent text, button clicks, inserted images and
 * actions from the options view. Listeners attached in init are owned by a Restarter, so start and
 * stop pause them together with the current options view.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.net.Uri
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon
import ch.beekeeper.sdk.core.model.addons.ProgressAddon
import ch.beekeeper.sdk.core.model.addons.actions.Action
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsView
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsViewFactory
import ch.beekeeper.sdk.ui.customviews.MessageBarView.MessageInputState.*
import ch.beekeeper.sdk.ui.dto.RawMessage
import ch.beekeeper.sdk.ui.utils.RemoveFormattingTextWatcher
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.hideSoftKeyboard
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

import kotterknife.bindView

/**
 * Input bar for composing and sending new messages.
 */
class MessageBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), Restartable {

    /**
     * The views below are bound lazily by id, so the layout must be inflated in this first
     * initializer, before the later init block touches them.
     */
    init {
        inflate(context, R.layout.customviews_messagebarview, this)
    }

    // START region views
    private val messageInputContainer: View by bindView(R.id.message_input_container)

    private val photoButton: ImageView by bindView(R.id.beekeeper_messages_addphoto_button)

    private val attachmentButton: ImageView by bindView(R.id.beekeeper_messages_add_attachment_button)

    private val messageInput: ImageEditText by bindView(R.id.beekeeper_messages_addmessage)

    private val sendButton: ImageButton by bindView(R.id.beekeeper_messages_addmessage_button)

    private val inputOptionsViewContainer: FrameLayout by bindView(R.id.input_options_view_container)

    private val progressSpinner: View by bindView(R.id.input_options_progress)

    private val progressBar: ConversationProgressView by bindView(R.id.conversation_progress)

    private var inputOptionsView: InputOptionsView? = null
    // END region

    private var inputOptionsAddonUuid = ""

    /**
     * Input type of the last addon handled. A change in type rebuilds the options view, while the
     * same type only passes the new addon to the existing view.
     */
    private var previousInputOptionsType: String? = null

    /**
     * Holds the current addon; the init block attaches onInputOptionsChanged to it through the
     * restarter.
     */
    private val inputOptionsAddon = RealmSingleItemData<InputOptionsAddon>()
    /**
     * Use this method to add a [TextWatcher] to the MessageInput.
     * Once observing events is no longer needed, it's important to stop watching
     * by calling [Restartable.stop] on the result of this method call.
     */
    fun addTextChangedListener(textWatcher: TextWatcher): Restartable {
        // The returned Restartable is not owned by this view's restarter, so start and stop on
        // this view do not affect it.
        return RestarterUtil.attach(messageInput, textWatcher)
    }

    /**
     * Owns the watchers and listeners attached in init so that start and stop toggle them
     * together.
     */
    private val restarter = Restarter()

    /**
     * PublishSubjects deliver only to current subscribers, so events emitted before someone
     * subscribes are lost.
     */
    private val buttonEventsSubject: PublishSubject<ButtonEvent> = PublishSubject.create()
    /**
     * Use this method to observe events when the user clicks one of {@link #photoButton photo} / {@link #attachmentButton attachment} buttons.
     */
    val buttonEvents: Observable<ButtonEvent> = buttonEventsSubject

    private val messagesSubject: PublishSubject<RawMessage> = PublishSubject.create()
    /**
     * Use this method to observe raw text messages from the user.
     */
    val messages: Observable<RawMessage> = messagesSubject

    /**
     * Passed to InputOptionsViewFactory.createView, so options views emit their actions straight
     * into this subject.
     */
    private val actionsSubject: PublishSubject<Action> = PublishSubject.create()
    /**
     * Use this method to observe actions triggered through the input options view.
     */
    val actions: Observable<Action> = actionsSubject

    private val imagesSubject: PublishSubject<Uri> = PublishSubject.create()
    /**
     * Use this method to observe any image that was inserted.
     */
    val images: Observable<Uri> = imagesSubject

    /**
     * Subscription to the current options view's messageBarUpdates; it is disposed whenever that
     * view is replaced.
     */
    private var updateSubscription: Disposable? = null

    private var messageInputState: MessageInputState = REGULAR_MESSAGE

    /**
     * Null means no send-button visibility has been applied yet. The first update sets it
     * directly, and later updates animate only real changes.
     */
    private var sendButtonEnabled: Boolean? = null

    init {
        // Consumes the IME send action only when a message was actually sent; other actions and
        // blank input return false.
        messageInput.setOnEditorActionListener { _, actionId, _ ->
            actionId == EditorInfo.IME_ACTION_SEND && sendMessage()

        }

        // Every text change re-evaluates whether the send button should show.
        restarter.own(RestarterUtil.attach(messageInput, object : SimpleTextWatcher() {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                updateSendButton()
            }
        }))

        restarter.own(RestarterUtil.attach(messageInput, RemoveFormattingTextWatcher()))

        sendButton.setOnClickListener { sendMessage() }

        restarter.own(RestarterUtil.attach(inputOptionsAddon, this::onInputOptionsChanged))

        // Forwards images inserted into the edit text to the images stream.
        restarter.own(RestarterUtil.attach(messageInput.images) { imagesSubject.onNext(it) })

        photoButton.setOnClickListener { buttonEventsSubject.onNext(ButtonEvent.PHOTO_BUTTON_CLICKED) }
        attachmentButton.setOnClickListener { buttonEventsSubject.onNext(ButtonEvent.ATTACHMENT_BUTTON_CLICKED) }

        // Runs while sendButtonEnabled is still null, so the initial visibility is set without
        // animation.
        updateSendButton()
        updateInputElements()
    }

    /**
     * Both getter and setter trim characters up to ' ' (spaces and control characters) from both
     * ends, e.g. "  hi\n" reads back as "hi".
     */
    var message: String
        get() = messageInput.text.toString().trim { it <= ' ' }
        set(message) = messageInput.setText(message.trim { it <= ' ' })

    /**
     * The button shows only in REGULAR_MESSAGE with non-blank text; for example, text "   " trims
     * to empty, so the button hides.
     */
    private fun updateSendButton() {
        val showButton = messageInputState == REGULAR_MESSAGE && hasMessage()

        //update button's hotspot
        sendButton.isClickable = showButton

        val buttonEnabledState: Boolean? = sendButtonEnabled

        if (buttonEnabledState == null) {
            sendButton.setVisible(showButton)
        } else if (buttonEnabledState != showButton) {
            if (showButton) {
                AnimationUtils.zoomIn(sendButton)
            } else {
                // The button is hidden only when the zoom-out ends so the animation stays visible;
                // isClickable was already cleared above, so it cannot be tapped while shrinking.
                AnimationUtils.zoomOut(sendButton, object : AnimationListener() {

                    override fun onAnimationEnd(animation: Animation) {
                        sendButton.setVisible(false)
                    }
                })
            }
        }

        sendButtonEnabled = showButton
    }

    /**
     * The options view is made INVISIBLE rather than gone, keeping its layout space while the
     * spinner shows.
     */
    private fun updateLoading() {
        val showLoading = messageInputState == AWAITING_RESPONSE

        progressSpinner.setVisible(showLoading)

        inputOptionsView?.let {
            it.visibility = if (showLoading) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun hasMessage() = message.isNotEmpty()

    /**
     * Emits the trimmed text and then clears the input. Clearing fires the text watcher, which
     * hides the send button again.
     */
    private fun sendMessage(): Boolean {
        if (!hasMessage()) {
            return false
        }

        logDebug("Sending text message in chat")

        messagesSubject.onNext(RawMessage(message))

        messageInput.setText("")

        return true
    }

    /**
     * INPUT_OPTIONS and AWAITING_RESPONSE set the same elements here and differ only in
     * updateLoading's spinner; DISABLED hides both containers.
     */
    private fun updateInputElements() {
        when (messageInputState) {
            INPUT_OPTIONS -> {
                inputOptionsViewContainer.setVisible(true)
                messageInputContainer.setVisible(false)

                messageInput.isEnabled = false

                messageInput.hideSoftKeyboard()
            }
            REGULAR_MESSAGE -> {
                inputOptionsViewContainer.setVisible(false)
                messageInputContainer.setVisible(true)

                messageInput.isEnabled = true
            }
            AWAITING_RESPONSE -> {
                inputOptionsViewContainer.setVisible(true)
                messageInputContainer.setVisible(false)

                messageInput.isEnabled = false

                messageInput.hideSoftKeyboard()
            }
            DISABLED -> {
                inputOptionsViewContainer.setVisible(false)
                messageInputContainer.setVisible(false)

                messageInput.isEnabled = false

                messageInput.hideSoftKeyboard()
            }
        }
    }

    private fun onInputOptionsChanged() {
        //if input options addon changed from one type to the other
        if (previousInputOptionsType != inputOptionsAddon.item?.inputType) {
            previousInputOptionsType = inputOptionsAddon.item?.inputType

            // Tears down the old options view in order: stop it, drop its update subscription,
            // then remove it from the container.
            if (inputOptionsView != null) {
                inputOptionsView?.stop()

                updateSubscription?.dispose()
                updateSubscription = null

                clearInputOptionsView()

                inputOptionsView = null
            }

            if (inputOptionsAddon.hasItem()) {
                // The factory may return null for a type it does not handle, in which case no view
                // is added for this addon.
                inputOptionsView = InputOptionsViewFactory.createView(context, actionsSubject, inputOptionsAddon.item!!.inputType!!)

                if (inputOptionsView != null) {
                    // Removes any leftover child at index 1 before the new view is added.
                    clearInputOptionsView()

                    // Any draft text is dropped once an options view replaces the text input.
                    messageInput.setText("")

                    inputOptionsView!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Lets the options view ask the bar to refresh its visible elements.
                    updateSubscription = inputOptionsView!!.messageBarUpdates.subscribe { this.updateViews() }

                    inputOptionsViewContainer.addView(inputOptionsView)
                    inputOptionsViewContainer.setVisible(true)
                    // The addon is handed over before start so the view starts with its data.
                    inputOptionsView!!.setInputOptionsAddon(inputOptionsAddon.item!!)
                    inputOptionsView!!.start()
                }
            }
        } else {
            //input options were changed with the same type
            if (inputOptionsView != null && inputOptionsAddon.hasItem() && inputOptionsAddonUuid != inputOptionsAddon.item!!.uuid) {
                // Same type, new uuid: the existing view only gets the new addon. For example,
                // uuid A followed by B calls setInputOptionsAddon, while A followed by A does
                // nothing.
                inputOptionsView!!.setInputOptionsAddon(inputOptionsAddon.item!!)
            }
        }

        // Stored as "" when there is no addon, so the uuid comparison above still works with no
        // item.
        inputOptionsAddonUuid = inputOptionsAddon.item?.uuid ?: ""

        updateViews()
    }

    /**
     * Only the child at index 1, where the added options view sits after index 0, is removed; with
     * one child or none nothing happens.
     */
    private fun clearInputOptionsView() {
        if (inputOptionsViewContainer.childCount > 1) {
            inputOptionsViewContainer.removeViewAt(1)
        }
    }

    /**
     * Sets MesageBarView's input options state
     * NOTE: Must be called on the Main Thread
     * @param inputOptionsAddon InputOptionsAddon for this conversation
     * @param inputDisabled Whether or not input is disabled for the current user
     * @param awaitingResponse If, for the current user, we are currently awaiting for input
     */
    fun setMessageInputState(inputOptionsAddon: InputOptionsAddon?, inputDisabled: Boolean, awaitingResponse: Boolean) {
        // The item is set first so hasItem below reflects the new addon.
        this.inputOptionsAddon.setItem(inputOptionsAddon)
        // Priority is disabled, then awaiting, then addon presence; for example,
        // inputDisabled=true with awaitingResponse=true gives DISABLED.
        messageInputState =
                if (inputDisabled) {
                    DISABLED
                } else if (awaitingResponse) {
                    AWAITING_RESPONSE
                } else {
                    if (this.inputOptionsAddon.hasItem())
                        INPUT_OPTIONS
                    else
                        REGULAR_MESSAGE
                }

        updateViews()
    }

    /**
     * Spinner first, then the send button, then container visibility; all three read
     * messageInputState.
     */
    private fun updateViews() {
        updateLoading()
        updateSendButton()
        updateInputElements()
    }

    override fun start() {
        restarter.start()
        // The options view is not owned by the restarter, so it is started and stopped separately
        // here.
        inputOptionsView?.start()
    }

    override fun stop() {
        restarter.stop()
        inputOptionsView?.stop()
    }

    /**
     * A null addon clears the progress bar; otherwise percentage and label are copied.
     */
    fun setProgressAddon(progressAddon: ProgressAddon?) {
        if (progressAddon != null) {
            progressBar.percentage = progressAddon.percentage
            progressBar.label = progressAddon.text
        } else {
            progressBar.clear()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The options container height is reset to a fixed dimension on every size change.
        inputOptionsViewContainer.layoutParams.height = dimen(R.dimen.conversation_input_options_height)
        inputOptionsViewContainer.requestLayout()
    }

    /**
     * The setter runs only on assignment, so the layout's own attachment-button visibility applies
     * until this is first set.
     */
    var isFileUploadAllowed: Boolean = false
        set(value) {
            field = value
            attachmentButton.setVisible(value)
        }

    /**
     * Emitted through buttonEvents when the photo or attachment button is clicked.
     */
    enum class ButtonEvent {
        PHOTO_BUTTON_CLICKED,
        ATTACHMENT_BUTTON_CLICKED
    }

    /**
     * Chosen only in setMessageInputState; REGULAR_MESSAGE is also the initial state, so the text
     * input shows after init.
     */
    enum class MessageInputState {
        REGULAR_MESSAGE, INPUT_OPTIONS, AWAITING_RESPONSE, DISABLED
    }
}
