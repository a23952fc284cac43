package ch.beekeeper.sdk.ui.authentication

/**
 * The user left the login without logging in.
 */
class AuthenticationCanceledException(cause: Throwable? = null) : Exception("Authentication was canceled", cause)
