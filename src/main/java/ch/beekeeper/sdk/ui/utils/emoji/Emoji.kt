package ch.beekeeper.sdk.ui.utils.emoji

/**
 * codepoints is the full sequence for one emoji, looked up codepoint by codepoint.
 */
class Emoji(
        val codepoints: IntArray,
        val resource: Int,
        val bigResource: Int
)
