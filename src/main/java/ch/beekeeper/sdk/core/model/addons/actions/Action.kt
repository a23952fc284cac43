package ch.beekeeper.sdk.core.model.addons.actions

/**
 * An action an addon offers, such as sending a message or archiving the conversation.
 */
interface Action
