/*
 * Pairs a domain name with its token bundle; the migration flag defaults to false when omitted.
 */
package ch.beekeeper.sdk.ui.authentication

import ch.beekeeper.sdk.core.client.v2.dto.TokenBundle

data class AccountCredentialsDTO(val domainName: String,
                                 val tokenBundle: TokenBundle,
                                 val migratedFromCustomApp: Boolean = false)
