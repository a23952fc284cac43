/*
 * Page-view payload; Gson serializes its private clientId and url fields.
 */
package ch.beekeeper.sdk.core.authentication

class LoginAnalyticsDTO(private val clientId: String,
                        private val url: String)
