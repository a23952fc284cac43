/*
 * Codepoint trie node: children are keyed by the next codepoint, and a non-null resource marks
 * where a complete emoji sequence ends.
 */
package ch.beekeeper.sdk.ui.utils.emoji

class EmojiNode(
        resource: Int?
) {
    var resource: Int? = resource
        private set

    private val children = mutableMapOf<Int, EmojiNode>()

    fun isEmoji() = resource != null

    fun getChild(codepoint: Int) = children[codepoint]

    fun addChild(codepoint: Int, resource: Int?): EmojiNode {
        val child = getChild(codepoint)
        return if (child != null) {
            // A null resource never clears one already set by a shorter emoji that shares this
            // prefix.
            if (resource != null) {
                child.resource = resource
            }
            child
        } else {
            val node = EmojiNode(resource = resource)
            children[codepoint] = node
            node
        }
    }
}
