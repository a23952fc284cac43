package ch.beekeeper.sdk.core.client.v2

/**
 * The Beekeeper client exception indicates that an error has occurred while communicating with the
 * system. There can be two types of errors:
 *
 *
 * 1) `HTTP` errors. The `HTTP` protocol was used for communication,
 * but the request execution failed.
 *
 *
 * 2) Network and other errors. Underlying reasons include network problems,
 * malformed response, etc.
 */
class BeekeeperServiceException : Exception {
    /** HTTP error code. ({@code 0} means no HTTP error).  */
    val code: Int

    /** Error message.  */
    override val message: String?

    /** `true` if this exception was caused by 400 Bad Request error.  */
    val isBadRequest: Boolean get() = code == 400

    /** `true` if this exception was caused by 409 Conflict error.  */
    val isConflict: Boolean get() = code == 409

    /** `true` if this exception was caused by 401 Unauthorized error.  */
    val isAuthenticationError: Boolean get() = code == 401

    /** `true` if this exception was caused by 404 Not found error.  */
    val isNotFoundError: Boolean get() = code == 404

    /**
     * Returns `true` if this exception is caused by server returning an HTTP error message.
     */
    val isHttpError: Boolean get() = code != 0

    /**
     * Creates a new exception indicating an HTTP error.
     *
     * @param code HTTP status code
     * @param message error description
     */
    internal constructor(code: Int, message: String?) : super() {
        // Passing 0 here makes isHttpError false, because 0 is the marker for non-HTTP failures.
        // The Throwable is built without a message, but the overriding property still returns it.
        this.code = code
        this.message = message
    }

    /**
     * Creates a new exception indicating an unexpected error while executing an API call.
     *
     * @param message error description
     * @param cause cause of the exception
     */
    internal constructor(message: String?, cause: Throwable)
            : super(message, cause) {
        // Every isXxx check returns false for this kind, because none of them match code 0. The
        // message may be null, for example when the cause has no localized message.
        code = 0
        this.message = message
    }
}
