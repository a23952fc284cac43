package ch.beekeeper.sdk.ui.utils.emoji

import java.util.Arrays

/**
 * codePoints is the full sequence for one emoji, looked up codepoint by codepoint; resId and
 * x2ResId are its emoji_ and x2_emoji_ drawables.
 */
class Emoji(
        val codePoints: IntArray,
        val resId: Int,
        val x2ResId: Int
) {
    // Two emojis are the same when their code point sequences match; the drawables are ignored.
    override fun equals(other: Any?): Boolean {
        // Uses an exact runtime class match rather than an is check, so null and any other
        // type return false. Since Emoji is final, in practice only another Emoji can pass.
        if (other == null || this.javaClass != other.javaClass) {
            return false
        }
        // Cannot throw, because the class check above already passed.
        val emoji = other as Emoji
        // Compares the arrays element by element, not by reference. Two entries built from
        // separate intArrayOf(0x1F4A9) calls are therefore equal even with different icon ids.
        return Arrays.equals(emoji.codePoints, this.codePoints)
    }

    /**
     * Must hash the same content that equals compares, so equal entries land in the same
     * bucket. Adding the drawable ids here would break the contract with equals. For example,
     * two entries holding {0x1F4A9} hash alike, so a HashSet keeps only the first one added.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(this.codePoints)
    }
}
