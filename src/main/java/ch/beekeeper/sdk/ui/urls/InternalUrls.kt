/*
 * Collects shared URL path and query constants and a routing table that pairs URL patterns with
 * factories for MatchedUrl types. Each factory lambda takes a MatchResult and wraps it in the
 * matching URL class, so a caller that has matched a pattern can build the typed URL from the
 * result.
 */
package ch.beekeeper.sdk.ui.urls

public object InternalUrls {

    /**
     * Path elements such as "~edit" and "~new" are const values, so callers get the literal copied
     * in when they compile and must be rebuilt to see a change.
     */
    public const val PATH_ELEMENT_EDIT: String = "~edit"
    public const val PATH_ELEMENT_NEW: String = "~new"
    public const val QUERY_PARAM_TITLE: String = "bkpr_title"

    /**
     * Keys are typed Any because they mix literal pattern strings, some with "*" or "<ticket_id>"
     * segments, with each class's PATH_EXPRESSIONS value. mapOf keeps insertion order, and if two
     * keys are equal only the later entry survives, so every pattern key has to be distinct.
     */
    public val ROUTES: Map<Any, (MatchResult) -> MatchedUrl> = mapOf(
        AttachmentUrl.PATH_EXPRESSIONS to { result: MatchResult -> AttachmentUrl(result) },
        CommentUrl.PATH_EXPRESSIONS to { result: MatchResult -> CommentUrl(result) },
        CommentsUrl.PATH_EXPRESSIONS to { result: MatchResult -> CommentsUrl(result) },
        ConversationUrl.PATH_EXPRESSIONS to { result: MatchResult -> ConversationUrl(result) },
        ConversationsUrl.PATH_EXPRESSIONS to { result: MatchResult -> ConversationsUrl(result) },
        DashboardUrl.PATH_EXPRESSIONS to { result: MatchResult -> DashboardUrl(result) },
        "/fairplay" to { result: MatchResult -> FairplayUrl(result) },
        "/api/2/files/*" to { result: MatchResult -> FileUrl(result) },
        HomeUrl.PATH_EXPRESSIONS to { result: MatchResult -> HomeUrl(result) },
        InternalExternalUrl.PATH_EXPRESSIONS to { result: MatchResult -> InternalExternalUrl(result) },
        MessageUrl.PATH_EXPRESSIONS to { result: MatchResult -> MessageUrl(result) },
        "/more" to { result: MatchResult -> MoreUrl(result) },
        NewConversationUrl.PATH_EXPRESSIONS to { result: MatchResult -> NewConversationUrl(result) },
        "/notifications" to { result: MatchResult -> NotificationsUrl(result) },
        PostUrl.PATH_EXPRESSIONS to { result: MatchResult -> PostUrl(result) },
        "/privacy-policy" to { result: MatchResult -> PrivacyPolicyUrl(result) },
        ProfileUrl.PATH_EXPRESSIONS to { result: MatchResult -> ProfileUrl(result) },
        "/profiles" to { result: MatchResult -> ProfilesUrl(result) },
        SearchUrl.PATH_EXPRESSIONS to { result: MatchResult -> SearchUrl(result) },
        SettingsUrl.PATH_EXPRESSIONS to { result: MatchResult -> SettingsUrl(result) },
        ShiftsUrl.PATH_EXPRESSIONS to { result: MatchResult -> ShiftsUrl(result) },
        StreamUrl.PATH_EXPRESSIONS to { result: MatchResult -> StreamUrl(result) },
        StreamsUrl.PATH_EXPRESSIONS to { result: MatchResult -> StreamsUrl(result) },
        "/support" to { result: MatchResult -> SupportUrl(result) },
        "/terms-of-service" to { result: MatchResult -> TermsOfServiceUrl(result) },
        "/zendesk/<ticket_id>" to { result: MatchResult -> ZendeskUrl(result) },
    )

}
