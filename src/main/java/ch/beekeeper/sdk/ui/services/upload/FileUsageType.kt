/*
 * Lists upload usage types, each with its wire string and default MIME type.
 */
package ch.beekeeper.sdk.ui.services.upload

enum class FileUsageType(val type: String, val defaultMimeType: String) {
  ATTACHMENT_IMAGE("attachment_image", "image/jpeg"),
  AVATAR("avatar", "image/jpeg"),
  CHAT_GROUP_IMAGE("chat_group_image", "image/jpeg")
}
