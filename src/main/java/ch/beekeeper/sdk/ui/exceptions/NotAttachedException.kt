package ch.beekeeper.sdk.ui.exceptions

/**
 * A fragment needed its activity, or a view it only has while attached, and had neither.
 */
class NotAttachedException : RuntimeException()
