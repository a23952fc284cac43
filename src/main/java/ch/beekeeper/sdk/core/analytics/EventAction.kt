/*
 * Lists the actions an analytics event can record, each carrying the display text used as its
 * value. EventProperties.addAction stores toString, so the identifier rather than the constant
 * name reaches the exported map and also goes into the Last and Total key names.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventAction(val identifier: String) {
    LIKE("Like"),
    UNLIKE("Unlike"),
    DELETE("Delete"),
    EDIT("Edit"),
    CREATE("Create"),
    ADD_MEMBER("Add Member"),
    REMOVE_MEMBER("Remove Member"),
    MAKE_ADMIN("Make Admin"),
    REVOKE_ADMIN("Revoke Admin"),
    LEAVE("Leave"),
    MUTE("Mute"),
    UNMUTE("Unmute"),
    ADMIN_QR_CODE_LOGIN("Admin QR Code Login"),
    ARCHIVE("Archive"),
    UNARCHIVE("Unarchive"),
    BULK_ARCHIVE("Bulk Archive"),
    BULK_UNARCHIVE("Bulk Unarchive"),
    BULK_MARK_READ("Bulk Mark Read"),
    PREVIEW("Preview"),
    VIEW("View"),
    SELECT("Select"),
    ENDED("Ended"),
    LOGIN("Login"),
    CALL("Call"),
    SCROLL("Scroll"),
    JUMP_TO_BOTTOM("Jump to Bottom"),
    MIGRATE_CUSTOM_APP("Migrate Custom App"),
    LOGOUT("Logout"),
    CALL_API("Call API");

    override fun toString() = identifier
}
