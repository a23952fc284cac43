package ch.beekeeper.sdk.ui.utils.emoji

import ch.beekeeper.sdk.ui.R
import java.util.Arrays
import java.util.Collections

/**
 * Holds one lazily built table of emoji code point sequences with two drawable ids each. Being an
 * object, it has a single instance, so the table is built at most once per process.
 */
object EmojiCharacters {

    /**
     * One table entry. unicode is the sequence of Unicode code points, in order, that this picture
     * stands for. iconId and iconDimId are drawable resource ids, so every entry needs both
     * drawables to exist or R.drawable will not compile. The array is exposed as a val but its
     * elements can still be written; changing them after the instance sits in a hash-based
     * collection changes its hash and the instance can no longer be found there.
     */
    class Emoji(val unicode: IntArray, val iconId: Int, val iconDimId: Int) {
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
            return Arrays.equals(emoji.unicode, this.unicode)
        }

        /**
         * Must hash the same content that equals compares, so equal entries land in the same
         * bucket. Adding the drawable ids here would break the contract with equals. For example,
         * two entries holding {0x1F4A9} hash alike, so a HashSet keeps only the first one added.
         */
        override fun hashCode(): Int {
            return Arrays.hashCode(this.unicode)
        }
    }

    /**
     * Built on first access, not when the object loads. Kotlin's default lazy mode synchronizes
     * that first access, so concurrent readers still see one list built once. The list keeps
     * insertion order and does not remove duplicates: an entry added twice appears twice, and
     * indexOf returns the earlier position.
     */
    internal val EMOJIS: List<Emoji> by lazy {
        // This list is referenced only inside the lazy block. Once wrapped below, no code can
        // change it any more.
        val emojis: MutableList<Emoji> = ArrayList()

        // Entries arrive in the order addEmojis2 adds them, and that order is the order of EMOJIS.
        addEmojis2(emojis)

        // Callers get a read-only view; add, remove or set on it throw
        // UnsupportedOperationException.
        Collections.unmodifiableList(emojis)
    }

    /**
     * Appends 351 entries, each with code points between 0x1F478 and 0x1F57A. Drawable names
     * follow the sequence in lowercase hex joined by underscores. For example, {0x1F481, 0x1F3FB,
     * 0x2640} maps to emoji_1f481_1f3fb_2640, with x2_emoji_1f481_1f3fb_2640 as the second id.
     * Within each base code point, every longer sequence comes before each shorter sequence that
     * is its prefix. A caller that takes the first entry whose sequence starts the text would
     * otherwise stop at the bare base and drop the modifiers, so keep that order when adding
     * entries. Bytecode for one JVM method is capped at 64 KB, so this body cannot grow without
     * bound; further entries belong in another method called from the lazy block.
     */
    private fun addEmojis2(emojis: MutableList<Emoji>) {
        // Single code point entries need no ordering relative to their neighbours, because no
        // other entry starts with them.
        emojis.add(Emoji(intArrayOf(0x1F478), R.drawable.emoji_1f478, R.drawable.x2_emoji_1f478))
        emojis.add(Emoji(intArrayOf(0x1F479), R.drawable.emoji_1f479, R.drawable.x2_emoji_1f479))
        emojis.add(Emoji(intArrayOf(0x1F47A), R.drawable.emoji_1f47a, R.drawable.x2_emoji_1f47a))
        emojis.add(Emoji(intArrayOf(0x1F47B), R.drawable.emoji_1f47b, R.drawable.x2_emoji_1f47b))
        // The five skin tone modifiers, 0x1F3FB to 0x1F3FF, follow the base in ascending order.
        // The base alone comes after all of them, so {0x1F47C} never precedes a sequence it
        // prefixes.
        emojis.add(Emoji(intArrayOf(0x1F47C, 0x1F3FB), R.drawable.emoji_1f47c_1f3fb, R.drawable.x2_emoji_1f47c_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F47C, 0x1F3FC), R.drawable.emoji_1f47c_1f3fc, R.drawable.x2_emoji_1f47c_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F47C, 0x1F3FD), R.drawable.emoji_1f47c_1f3fd, R.drawable.x2_emoji_1f47c_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F47C, 0x1F3FE), R.drawable.emoji_1f47c_1f3fe, R.drawable.x2_emoji_1f47c_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F47C, 0x1F3FF), R.drawable.emoji_1f47c_1f3ff, R.drawable.x2_emoji_1f47c_1f3ff))
        // Placed after its five toned forms, not before, because {0x1F47C} is a prefix of each of
        // them.
        emojis.add(Emoji(intArrayOf(0x1F47C), R.drawable.emoji_1f47c, R.drawable.x2_emoji_1f47c))
        emojis.add(Emoji(intArrayOf(0x1F47D), R.drawable.emoji_1f47d, R.drawable.x2_emoji_1f47d))
        emojis.add(Emoji(intArrayOf(0x1F47E), R.drawable.emoji_1f47e, R.drawable.x2_emoji_1f47e))
        emojis.add(Emoji(intArrayOf(0x1F47F), R.drawable.emoji_1f47f, R.drawable.x2_emoji_1f47f))
        emojis.add(Emoji(intArrayOf(0x1F480), R.drawable.emoji_1f480, R.drawable.x2_emoji_1f480))
        // Full variant block for one base, 17 entries. For each tone: tone plus female sign, tone
        // plus male sign, then tone alone. After that come the gender-only forms, then the base
        // alone. The sign 0x2640 or 0x2642 follows the base or tone directly, with no 0x200D or
        // 0xFE0F between them. Text that carries those joiners is a different array and does not
        // equal these entries.
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FB, 0x2640), R.drawable.emoji_1f481_1f3fb_2640, R.drawable.x2_emoji_1f481_1f3fb_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FB, 0x2642), R.drawable.emoji_1f481_1f3fb_2642, R.drawable.x2_emoji_1f481_1f3fb_2642))
        // Comes after the two three-element forms above, because {0x1F481, 0x1F3FB} is a prefix of
        // both.
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FB), R.drawable.emoji_1f481_1f3fb, R.drawable.x2_emoji_1f481_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FC, 0x2640), R.drawable.emoji_1f481_1f3fc_2640, R.drawable.x2_emoji_1f481_1f3fc_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FC, 0x2642), R.drawable.emoji_1f481_1f3fc_2642, R.drawable.x2_emoji_1f481_1f3fc_2642))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FC), R.drawable.emoji_1f481_1f3fc, R.drawable.x2_emoji_1f481_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FD, 0x2640), R.drawable.emoji_1f481_1f3fd_2640, R.drawable.x2_emoji_1f481_1f3fd_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FD, 0x2642), R.drawable.emoji_1f481_1f3fd_2642, R.drawable.x2_emoji_1f481_1f3fd_2642))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FD), R.drawable.emoji_1f481_1f3fd, R.drawable.x2_emoji_1f481_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FE, 0x2640), R.drawable.emoji_1f481_1f3fe_2640, R.drawable.x2_emoji_1f481_1f3fe_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FE, 0x2642), R.drawable.emoji_1f481_1f3fe_2642, R.drawable.x2_emoji_1f481_1f3fe_2642))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FE), R.drawable.emoji_1f481_1f3fe, R.drawable.x2_emoji_1f481_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FF, 0x2640), R.drawable.emoji_1f481_1f3ff_2640, R.drawable.x2_emoji_1f481_1f3ff_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FF, 0x2642), R.drawable.emoji_1f481_1f3ff_2642, R.drawable.x2_emoji_1f481_1f3ff_2642))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x1F3FF), R.drawable.emoji_1f481_1f3ff, R.drawable.x2_emoji_1f481_1f3ff))
        // Gender-only forms come after all toned forms. They share only the base with those forms,
        // so this placement satisfies the prefix order as long as the base alone stays last.
        emojis.add(Emoji(intArrayOf(0x1F481, 0x2640), R.drawable.emoji_1f481_2640, R.drawable.x2_emoji_1f481_2640))
        emojis.add(Emoji(intArrayOf(0x1F481, 0x2642), R.drawable.emoji_1f481_2642, R.drawable.x2_emoji_1f481_2642))
        // The base alone closes the 0x1F481 block, because it prefixes all 16 entries above it.
        emojis.add(Emoji(intArrayOf(0x1F481), R.drawable.emoji_1f481, R.drawable.x2_emoji_1f481))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FB, 0x2640), R.drawable.emoji_1f482_1f3fb_2640, R.drawable.x2_emoji_1f482_1f3fb_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FB, 0x2642), R.drawable.emoji_1f482_1f3fb_2642, R.drawable.x2_emoji_1f482_1f3fb_2642))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FB), R.drawable.emoji_1f482_1f3fb, R.drawable.x2_emoji_1f482_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FC, 0x2640), R.drawable.emoji_1f482_1f3fc_2640, R.drawable.x2_emoji_1f482_1f3fc_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FC, 0x2642), R.drawable.emoji_1f482_1f3fc_2642, R.drawable.x2_emoji_1f482_1f3fc_2642))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FC), R.drawable.emoji_1f482_1f3fc, R.drawable.x2_emoji_1f482_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FD, 0x2640), R.drawable.emoji_1f482_1f3fd_2640, R.drawable.x2_emoji_1f482_1f3fd_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FD, 0x2642), R.drawable.emoji_1f482_1f3fd_2642, R.drawable.x2_emoji_1f482_1f3fd_2642))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FD), R.drawable.emoji_1f482_1f3fd, R.drawable.x2_emoji_1f482_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FE, 0x2640), R.drawable.emoji_1f482_1f3fe_2640, R.drawable.x2_emoji_1f482_1f3fe_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FE, 0x2642), R.drawable.emoji_1f482_1f3fe_2642, R.drawable.x2_emoji_1f482_1f3fe_2642))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FE), R.drawable.emoji_1f482_1f3fe, R.drawable.x2_emoji_1f482_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FF, 0x2640), R.drawable.emoji_1f482_1f3ff_2640, R.drawable.x2_emoji_1f482_1f3ff_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FF, 0x2642), R.drawable.emoji_1f482_1f3ff_2642, R.drawable.x2_emoji_1f482_1f3ff_2642))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x1F3FF), R.drawable.emoji_1f482_1f3ff, R.drawable.x2_emoji_1f482_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x2640), R.drawable.emoji_1f482_2640, R.drawable.x2_emoji_1f482_2640))
        emojis.add(Emoji(intArrayOf(0x1F482, 0x2642), R.drawable.emoji_1f482_2642, R.drawable.x2_emoji_1f482_2642))
        emojis.add(Emoji(intArrayOf(0x1F482), R.drawable.emoji_1f482, R.drawable.x2_emoji_1f482))
        // This base has tone variants but no gender variants, so its block holds six entries: five
        // tones, then the base alone.
        emojis.add(Emoji(intArrayOf(0x1F483, 0x1F3FB), R.drawable.emoji_1f483_1f3fb, R.drawable.x2_emoji_1f483_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F483, 0x1F3FC), R.drawable.emoji_1f483_1f3fc, R.drawable.x2_emoji_1f483_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F483, 0x1F3FD), R.drawable.emoji_1f483_1f3fd, R.drawable.x2_emoji_1f483_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F483, 0x1F3FE), R.drawable.emoji_1f483_1f3fe, R.drawable.x2_emoji_1f483_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F483, 0x1F3FF), R.drawable.emoji_1f483_1f3ff, R.drawable.x2_emoji_1f483_1f3ff))
        // Last in its block for the same prefix reason as 0x1F47C.
        emojis.add(Emoji(intArrayOf(0x1F483), R.drawable.emoji_1f483, R.drawable.x2_emoji_1f483))
        emojis.add(Emoji(intArrayOf(0x1F484), R.drawable.emoji_1f484, R.drawable.x2_emoji_1f484))
        emojis.add(Emoji(intArrayOf(0x1F485, 0x1F3FB), R.drawable.emoji_1f485_1f3fb, R.drawable.x2_emoji_1f485_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F485, 0x1F3FC), R.drawable.emoji_1f485_1f3fc, R.drawable.x2_emoji_1f485_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F485, 0x1F3FD), R.drawable.emoji_1f485_1f3fd, R.drawable.x2_emoji_1f485_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F485, 0x1F3FE), R.drawable.emoji_1f485_1f3fe, R.drawable.x2_emoji_1f485_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F485, 0x1F3FF), R.drawable.emoji_1f485_1f3ff, R.drawable.x2_emoji_1f485_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F485), R.drawable.emoji_1f485, R.drawable.x2_emoji_1f485))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FB, 0x2640), R.drawable.emoji_1f486_1f3fb_2640, R.drawable.x2_emoji_1f486_1f3fb_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FB, 0x2642), R.drawable.emoji_1f486_1f3fb_2642, R.drawable.x2_emoji_1f486_1f3fb_2642))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FB), R.drawable.emoji_1f486_1f3fb, R.drawable.x2_emoji_1f486_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FC, 0x2640), R.drawable.emoji_1f486_1f3fc_2640, R.drawable.x2_emoji_1f486_1f3fc_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FC, 0x2642), R.drawable.emoji_1f486_1f3fc_2642, R.drawable.x2_emoji_1f486_1f3fc_2642))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FC), R.drawable.emoji_1f486_1f3fc, R.drawable.x2_emoji_1f486_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FD, 0x2640), R.drawable.emoji_1f486_1f3fd_2640, R.drawable.x2_emoji_1f486_1f3fd_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FD, 0x2642), R.drawable.emoji_1f486_1f3fd_2642, R.drawable.x2_emoji_1f486_1f3fd_2642))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FD), R.drawable.emoji_1f486_1f3fd, R.drawable.x2_emoji_1f486_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FE, 0x2640), R.drawable.emoji_1f486_1f3fe_2640, R.drawable.x2_emoji_1f486_1f3fe_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FE, 0x2642), R.drawable.emoji_1f486_1f3fe_2642, R.drawable.x2_emoji_1f486_1f3fe_2642))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FE), R.drawable.emoji_1f486_1f3fe, R.drawable.x2_emoji_1f486_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FF, 0x2640), R.drawable.emoji_1f486_1f3ff_2640, R.drawable.x2_emoji_1f486_1f3ff_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FF, 0x2642), R.drawable.emoji_1f486_1f3ff_2642, R.drawable.x2_emoji_1f486_1f3ff_2642))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x1F3FF), R.drawable.emoji_1f486_1f3ff, R.drawable.x2_emoji_1f486_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x2640), R.drawable.emoji_1f486_2640, R.drawable.x2_emoji_1f486_2640))
        emojis.add(Emoji(intArrayOf(0x1F486, 0x2642), R.drawable.emoji_1f486_2642, R.drawable.x2_emoji_1f486_2642))
        emojis.add(Emoji(intArrayOf(0x1F486), R.drawable.emoji_1f486, R.drawable.x2_emoji_1f486))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FB, 0x2640), R.drawable.emoji_1f487_1f3fb_2640, R.drawable.x2_emoji_1f487_1f3fb_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FB, 0x2642), R.drawable.emoji_1f487_1f3fb_2642, R.drawable.x2_emoji_1f487_1f3fb_2642))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FB), R.drawable.emoji_1f487_1f3fb, R.drawable.x2_emoji_1f487_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FC, 0x2640), R.drawable.emoji_1f487_1f3fc_2640, R.drawable.x2_emoji_1f487_1f3fc_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FC, 0x2642), R.drawable.emoji_1f487_1f3fc_2642, R.drawable.x2_emoji_1f487_1f3fc_2642))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FC), R.drawable.emoji_1f487_1f3fc, R.drawable.x2_emoji_1f487_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FD, 0x2640), R.drawable.emoji_1f487_1f3fd_2640, R.drawable.x2_emoji_1f487_1f3fd_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FD, 0x2642), R.drawable.emoji_1f487_1f3fd_2642, R.drawable.x2_emoji_1f487_1f3fd_2642))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FD), R.drawable.emoji_1f487_1f3fd, R.drawable.x2_emoji_1f487_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FE, 0x2640), R.drawable.emoji_1f487_1f3fe_2640, R.drawable.x2_emoji_1f487_1f3fe_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FE, 0x2642), R.drawable.emoji_1f487_1f3fe_2642, R.drawable.x2_emoji_1f487_1f3fe_2642))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FE), R.drawable.emoji_1f487_1f3fe, R.drawable.x2_emoji_1f487_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FF, 0x2640), R.drawable.emoji_1f487_1f3ff_2640, R.drawable.x2_emoji_1f487_1f3ff_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FF, 0x2642), R.drawable.emoji_1f487_1f3ff_2642, R.drawable.x2_emoji_1f487_1f3ff_2642))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x1F3FF), R.drawable.emoji_1f487_1f3ff, R.drawable.x2_emoji_1f487_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x2640), R.drawable.emoji_1f487_2640, R.drawable.x2_emoji_1f487_2640))
        emojis.add(Emoji(intArrayOf(0x1F487, 0x2642), R.drawable.emoji_1f487_2642, R.drawable.x2_emoji_1f487_2642))
        emojis.add(Emoji(intArrayOf(0x1F487), R.drawable.emoji_1f487, R.drawable.x2_emoji_1f487))
        emojis.add(Emoji(intArrayOf(0x1F488), R.drawable.emoji_1f488, R.drawable.x2_emoji_1f488))
        emojis.add(Emoji(intArrayOf(0x1F489), R.drawable.emoji_1f489, R.drawable.x2_emoji_1f489))
        emojis.add(Emoji(intArrayOf(0x1F48A), R.drawable.emoji_1f48a, R.drawable.x2_emoji_1f48a))
        emojis.add(Emoji(intArrayOf(0x1F48B), R.drawable.emoji_1f48b, R.drawable.x2_emoji_1f48b))
        emojis.add(Emoji(intArrayOf(0x1F48C), R.drawable.emoji_1f48c, R.drawable.x2_emoji_1f48c))
        emojis.add(Emoji(intArrayOf(0x1F48D), R.drawable.emoji_1f48d, R.drawable.x2_emoji_1f48d))
        emojis.add(Emoji(intArrayOf(0x1F48E), R.drawable.emoji_1f48e, R.drawable.x2_emoji_1f48e))
        emojis.add(Emoji(intArrayOf(0x1F48F), R.drawable.emoji_1f48f, R.drawable.x2_emoji_1f48f))
        emojis.add(Emoji(intArrayOf(0x1F490), R.drawable.emoji_1f490, R.drawable.x2_emoji_1f490))
        emojis.add(Emoji(intArrayOf(0x1F491), R.drawable.emoji_1f491, R.drawable.x2_emoji_1f491))
        emojis.add(Emoji(intArrayOf(0x1F492), R.drawable.emoji_1f492, R.drawable.x2_emoji_1f492))
        emojis.add(Emoji(intArrayOf(0x1F493), R.drawable.emoji_1f493, R.drawable.x2_emoji_1f493))
        emojis.add(Emoji(intArrayOf(0x1F494), R.drawable.emoji_1f494, R.drawable.x2_emoji_1f494))
        emojis.add(Emoji(intArrayOf(0x1F495), R.drawable.emoji_1f495, R.drawable.x2_emoji_1f495))
        emojis.add(Emoji(intArrayOf(0x1F496), R.drawable.emoji_1f496, R.drawable.x2_emoji_1f496))
        emojis.add(Emoji(intArrayOf(0x1F497), R.drawable.emoji_1f497, R.drawable.x2_emoji_1f497))
        emojis.add(Emoji(intArrayOf(0x1F498), R.drawable.emoji_1f498, R.drawable.x2_emoji_1f498))
        emojis.add(Emoji(intArrayOf(0x1F499), R.drawable.emoji_1f499, R.drawable.x2_emoji_1f499))
        emojis.add(Emoji(intArrayOf(0x1F49A), R.drawable.emoji_1f49a, R.drawable.x2_emoji_1f49a))
        emojis.add(Emoji(intArrayOf(0x1F49B), R.drawable.emoji_1f49b, R.drawable.x2_emoji_1f49b))
        emojis.add(Emoji(intArrayOf(0x1F49C), R.drawable.emoji_1f49c, R.drawable.x2_emoji_1f49c))
        emojis.add(Emoji(intArrayOf(0x1F49D), R.drawable.emoji_1f49d, R.drawable.x2_emoji_1f49d))
        emojis.add(Emoji(intArrayOf(0x1F49E), R.drawable.emoji_1f49e, R.drawable.x2_emoji_1f49e))
        emojis.add(Emoji(intArrayOf(0x1F49F), R.drawable.emoji_1f49f, R.drawable.x2_emoji_1f49f))
        emojis.add(Emoji(intArrayOf(0x1F4A0), R.drawable.emoji_1f4a0, R.drawable.x2_emoji_1f4a0))
        emojis.add(Emoji(intArrayOf(0x1F4A1), R.drawable.emoji_1f4a1, R.drawable.x2_emoji_1f4a1))
        emojis.add(Emoji(intArrayOf(0x1F4A2), R.drawable.emoji_1f4a2, R.drawable.x2_emoji_1f4a2))
        emojis.add(Emoji(intArrayOf(0x1F4A3), R.drawable.emoji_1f4a3, R.drawable.x2_emoji_1f4a3))
        emojis.add(Emoji(intArrayOf(0x1F4A4), R.drawable.emoji_1f4a4, R.drawable.x2_emoji_1f4a4))
        emojis.add(Emoji(intArrayOf(0x1F4A5), R.drawable.emoji_1f4a5, R.drawable.x2_emoji_1f4a5))
        emojis.add(Emoji(intArrayOf(0x1F4A6), R.drawable.emoji_1f4a6, R.drawable.x2_emoji_1f4a6))
        emojis.add(Emoji(intArrayOf(0x1F4A7), R.drawable.emoji_1f4a7, R.drawable.x2_emoji_1f4a7))
        emojis.add(Emoji(intArrayOf(0x1F4A8), R.drawable.emoji_1f4a8, R.drawable.x2_emoji_1f4a8))
        emojis.add(Emoji(intArrayOf(0x1F4A9), R.drawable.emoji_1f4a9, R.drawable.x2_emoji_1f4a9))
        // Another tone-only block of six entries, ordered like 0x1F483.
        emojis.add(Emoji(intArrayOf(0x1F4AA, 0x1F3FB), R.drawable.emoji_1f4aa_1f3fb, R.drawable.x2_emoji_1f4aa_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F4AA, 0x1F3FC), R.drawable.emoji_1f4aa_1f3fc, R.drawable.x2_emoji_1f4aa_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F4AA, 0x1F3FD), R.drawable.emoji_1f4aa_1f3fd, R.drawable.x2_emoji_1f4aa_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F4AA, 0x1F3FE), R.drawable.emoji_1f4aa_1f3fe, R.drawable.x2_emoji_1f4aa_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F4AA, 0x1F3FF), R.drawable.emoji_1f4aa_1f3ff, R.drawable.x2_emoji_1f4aa_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F4AA), R.drawable.emoji_1f4aa, R.drawable.x2_emoji_1f4aa))
        emojis.add(Emoji(intArrayOf(0x1F4AB), R.drawable.emoji_1f4ab, R.drawable.x2_emoji_1f4ab))
        emojis.add(Emoji(intArrayOf(0x1F4AC), R.drawable.emoji_1f4ac, R.drawable.x2_emoji_1f4ac))
        emojis.add(Emoji(intArrayOf(0x1F4AD), R.drawable.emoji_1f4ad, R.drawable.x2_emoji_1f4ad))
        emojis.add(Emoji(intArrayOf(0x1F4AE), R.drawable.emoji_1f4ae, R.drawable.x2_emoji_1f4ae))
        emojis.add(Emoji(intArrayOf(0x1F4AF), R.drawable.emoji_1f4af, R.drawable.x2_emoji_1f4af))
        emojis.add(Emoji(intArrayOf(0x1F4B0), R.drawable.emoji_1f4b0, R.drawable.x2_emoji_1f4b0))
        emojis.add(Emoji(intArrayOf(0x1F4B1), R.drawable.emoji_1f4b1, R.drawable.x2_emoji_1f4b1))
        emojis.add(Emoji(intArrayOf(0x1F4B2), R.drawable.emoji_1f4b2, R.drawable.x2_emoji_1f4b2))
        emojis.add(Emoji(intArrayOf(0x1F4B3), R.drawable.emoji_1f4b3, R.drawable.x2_emoji_1f4b3))
        emojis.add(Emoji(intArrayOf(0x1F4B4), R.drawable.emoji_1f4b4, R.drawable.x2_emoji_1f4b4))
        emojis.add(Emoji(intArrayOf(0x1F4B5), R.drawable.emoji_1f4b5, R.drawable.x2_emoji_1f4b5))
        emojis.add(Emoji(intArrayOf(0x1F4B6), R.drawable.emoji_1f4b6, R.drawable.x2_emoji_1f4b6))
        emojis.add(Emoji(intArrayOf(0x1F4B7), R.drawable.emoji_1f4b7, R.drawable.x2_emoji_1f4b7))
        emojis.add(Emoji(intArrayOf(0x1F4B8), R.drawable.emoji_1f4b8, R.drawable.x2_emoji_1f4b8))
        emojis.add(Emoji(intArrayOf(0x1F4B9), R.drawable.emoji_1f4b9, R.drawable.x2_emoji_1f4b9))
        emojis.add(Emoji(intArrayOf(0x1F4BA), R.drawable.emoji_1f4ba, R.drawable.x2_emoji_1f4ba))
        emojis.add(Emoji(intArrayOf(0x1F4BB), R.drawable.emoji_1f4bb, R.drawable.x2_emoji_1f4bb))
        emojis.add(Emoji(intArrayOf(0x1F4BC), R.drawable.emoji_1f4bc, R.drawable.x2_emoji_1f4bc))
        emojis.add(Emoji(intArrayOf(0x1F4BD), R.drawable.emoji_1f4bd, R.drawable.x2_emoji_1f4bd))
        emojis.add(Emoji(intArrayOf(0x1F4BE), R.drawable.emoji_1f4be, R.drawable.x2_emoji_1f4be))
        emojis.add(Emoji(intArrayOf(0x1F4BF), R.drawable.emoji_1f4bf, R.drawable.x2_emoji_1f4bf))
        emojis.add(Emoji(intArrayOf(0x1F4C0), R.drawable.emoji_1f4c0, R.drawable.x2_emoji_1f4c0))
        emojis.add(Emoji(intArrayOf(0x1F4C1), R.drawable.emoji_1f4c1, R.drawable.x2_emoji_1f4c1))
        emojis.add(Emoji(intArrayOf(0x1F4C2), R.drawable.emoji_1f4c2, R.drawable.x2_emoji_1f4c2))
        emojis.add(Emoji(intArrayOf(0x1F4C3), R.drawable.emoji_1f4c3, R.drawable.x2_emoji_1f4c3))
        emojis.add(Emoji(intArrayOf(0x1F4C4), R.drawable.emoji_1f4c4, R.drawable.x2_emoji_1f4c4))
        emojis.add(Emoji(intArrayOf(0x1F4C5), R.drawable.emoji_1f4c5, R.drawable.x2_emoji_1f4c5))
        emojis.add(Emoji(intArrayOf(0x1F4C6), R.drawable.emoji_1f4c6, R.drawable.x2_emoji_1f4c6))
        emojis.add(Emoji(intArrayOf(0x1F4C7), R.drawable.emoji_1f4c7, R.drawable.x2_emoji_1f4c7))
        emojis.add(Emoji(intArrayOf(0x1F4C8), R.drawable.emoji_1f4c8, R.drawable.x2_emoji_1f4c8))
        emojis.add(Emoji(intArrayOf(0x1F4C9), R.drawable.emoji_1f4c9, R.drawable.x2_emoji_1f4c9))
        emojis.add(Emoji(intArrayOf(0x1F4CA), R.drawable.emoji_1f4ca, R.drawable.x2_emoji_1f4ca))
        emojis.add(Emoji(intArrayOf(0x1F4CB), R.drawable.emoji_1f4cb, R.drawable.x2_emoji_1f4cb))
        emojis.add(Emoji(intArrayOf(0x1F4CC), R.drawable.emoji_1f4cc, R.drawable.x2_emoji_1f4cc))
        emojis.add(Emoji(intArrayOf(0x1F4CD), R.drawable.emoji_1f4cd, R.drawable.x2_emoji_1f4cd))
        emojis.add(Emoji(intArrayOf(0x1F4CE), R.drawable.emoji_1f4ce, R.drawable.x2_emoji_1f4ce))
        emojis.add(Emoji(intArrayOf(0x1F4CF), R.drawable.emoji_1f4cf, R.drawable.x2_emoji_1f4cf))
        emojis.add(Emoji(intArrayOf(0x1F4D0), R.drawable.emoji_1f4d0, R.drawable.x2_emoji_1f4d0))
        emojis.add(Emoji(intArrayOf(0x1F4D1), R.drawable.emoji_1f4d1, R.drawable.x2_emoji_1f4d1))
        emojis.add(Emoji(intArrayOf(0x1F4D2), R.drawable.emoji_1f4d2, R.drawable.x2_emoji_1f4d2))
        emojis.add(Emoji(intArrayOf(0x1F4D3), R.drawable.emoji_1f4d3, R.drawable.x2_emoji_1f4d3))
        emojis.add(Emoji(intArrayOf(0x1F4D4), R.drawable.emoji_1f4d4, R.drawable.x2_emoji_1f4d4))
        emojis.add(Emoji(intArrayOf(0x1F4D5), R.drawable.emoji_1f4d5, R.drawable.x2_emoji_1f4d5))
        emojis.add(Emoji(intArrayOf(0x1F4D6), R.drawable.emoji_1f4d6, R.drawable.x2_emoji_1f4d6))
        emojis.add(Emoji(intArrayOf(0x1F4D7), R.drawable.emoji_1f4d7, R.drawable.x2_emoji_1f4d7))
        emojis.add(Emoji(intArrayOf(0x1F4D8), R.drawable.emoji_1f4d8, R.drawable.x2_emoji_1f4d8))
        emojis.add(Emoji(intArrayOf(0x1F4D9), R.drawable.emoji_1f4d9, R.drawable.x2_emoji_1f4d9))
        emojis.add(Emoji(intArrayOf(0x1F4DA), R.drawable.emoji_1f4da, R.drawable.x2_emoji_1f4da))
        emojis.add(Emoji(intArrayOf(0x1F4DB), R.drawable.emoji_1f4db, R.drawable.x2_emoji_1f4db))
        emojis.add(Emoji(intArrayOf(0x1F4DC), R.drawable.emoji_1f4dc, R.drawable.x2_emoji_1f4dc))
        emojis.add(Emoji(intArrayOf(0x1F4DD), R.drawable.emoji_1f4dd, R.drawable.x2_emoji_1f4dd))
        emojis.add(Emoji(intArrayOf(0x1F4DE), R.drawable.emoji_1f4de, R.drawable.x2_emoji_1f4de))
        emojis.add(Emoji(intArrayOf(0x1F4DF), R.drawable.emoji_1f4df, R.drawable.x2_emoji_1f4df))
        emojis.add(Emoji(intArrayOf(0x1F4E0), R.drawable.emoji_1f4e0, R.drawable.x2_emoji_1f4e0))
        emojis.add(Emoji(intArrayOf(0x1F4E1), R.drawable.emoji_1f4e1, R.drawable.x2_emoji_1f4e1))
        emojis.add(Emoji(intArrayOf(0x1F4E2), R.drawable.emoji_1f4e2, R.drawable.x2_emoji_1f4e2))
        emojis.add(Emoji(intArrayOf(0x1F4E3), R.drawable.emoji_1f4e3, R.drawable.x2_emoji_1f4e3))
        emojis.add(Emoji(intArrayOf(0x1F4E4), R.drawable.emoji_1f4e4, R.drawable.x2_emoji_1f4e4))
        emojis.add(Emoji(intArrayOf(0x1F4E5), R.drawable.emoji_1f4e5, R.drawable.x2_emoji_1f4e5))
        emojis.add(Emoji(intArrayOf(0x1F4E6), R.drawable.emoji_1f4e6, R.drawable.x2_emoji_1f4e6))
        emojis.add(Emoji(intArrayOf(0x1F4E7), R.drawable.emoji_1f4e7, R.drawable.x2_emoji_1f4e7))
        emojis.add(Emoji(intArrayOf(0x1F4E8), R.drawable.emoji_1f4e8, R.drawable.x2_emoji_1f4e8))
        emojis.add(Emoji(intArrayOf(0x1F4E9), R.drawable.emoji_1f4e9, R.drawable.x2_emoji_1f4e9))
        emojis.add(Emoji(intArrayOf(0x1F4EA), R.drawable.emoji_1f4ea, R.drawable.x2_emoji_1f4ea))
        emojis.add(Emoji(intArrayOf(0x1F4EB), R.drawable.emoji_1f4eb, R.drawable.x2_emoji_1f4eb))
        emojis.add(Emoji(intArrayOf(0x1F4EC), R.drawable.emoji_1f4ec, R.drawable.x2_emoji_1f4ec))
        emojis.add(Emoji(intArrayOf(0x1F4ED), R.drawable.emoji_1f4ed, R.drawable.x2_emoji_1f4ed))
        emojis.add(Emoji(intArrayOf(0x1F4EE), R.drawable.emoji_1f4ee, R.drawable.x2_emoji_1f4ee))
        emojis.add(Emoji(intArrayOf(0x1F4EF), R.drawable.emoji_1f4ef, R.drawable.x2_emoji_1f4ef))
        emojis.add(Emoji(intArrayOf(0x1F4F0), R.drawable.emoji_1f4f0, R.drawable.x2_emoji_1f4f0))
        emojis.add(Emoji(intArrayOf(0x1F4F1), R.drawable.emoji_1f4f1, R.drawable.x2_emoji_1f4f1))
        emojis.add(Emoji(intArrayOf(0x1F4F2), R.drawable.emoji_1f4f2, R.drawable.x2_emoji_1f4f2))
        emojis.add(Emoji(intArrayOf(0x1F4F3), R.drawable.emoji_1f4f3, R.drawable.x2_emoji_1f4f3))
        emojis.add(Emoji(intArrayOf(0x1F4F4), R.drawable.emoji_1f4f4, R.drawable.x2_emoji_1f4f4))
        emojis.add(Emoji(intArrayOf(0x1F4F5), R.drawable.emoji_1f4f5, R.drawable.x2_emoji_1f4f5))
        emojis.add(Emoji(intArrayOf(0x1F4F6), R.drawable.emoji_1f4f6, R.drawable.x2_emoji_1f4f6))
        emojis.add(Emoji(intArrayOf(0x1F4F7), R.drawable.emoji_1f4f7, R.drawable.x2_emoji_1f4f7))
        emojis.add(Emoji(intArrayOf(0x1F4F8), R.drawable.emoji_1f4f8, R.drawable.x2_emoji_1f4f8))
        emojis.add(Emoji(intArrayOf(0x1F4F9), R.drawable.emoji_1f4f9, R.drawable.x2_emoji_1f4f9))
        emojis.add(Emoji(intArrayOf(0x1F4FA), R.drawable.emoji_1f4fa, R.drawable.x2_emoji_1f4fa))
        emojis.add(Emoji(intArrayOf(0x1F4FB), R.drawable.emoji_1f4fb, R.drawable.x2_emoji_1f4fb))
        emojis.add(Emoji(intArrayOf(0x1F4FC), R.drawable.emoji_1f4fc, R.drawable.x2_emoji_1f4fc))
        emojis.add(Emoji(intArrayOf(0x1F4FD), R.drawable.emoji_1f4fd, R.drawable.x2_emoji_1f4fd))
        emojis.add(Emoji(intArrayOf(0x1F4FF), R.drawable.emoji_1f4ff, R.drawable.x2_emoji_1f4ff))
        emojis.add(Emoji(intArrayOf(0x1F500), R.drawable.emoji_1f500, R.drawable.x2_emoji_1f500))
        emojis.add(Emoji(intArrayOf(0x1F501), R.drawable.emoji_1f501, R.drawable.x2_emoji_1f501))
        emojis.add(Emoji(intArrayOf(0x1F502), R.drawable.emoji_1f502, R.drawable.x2_emoji_1f502))
        emojis.add(Emoji(intArrayOf(0x1F503), R.drawable.emoji_1f503, R.drawable.x2_emoji_1f503))
        emojis.add(Emoji(intArrayOf(0x1F504), R.drawable.emoji_1f504, R.drawable.x2_emoji_1f504))
        emojis.add(Emoji(intArrayOf(0x1F505), R.drawable.emoji_1f505, R.drawable.x2_emoji_1f505))
        emojis.add(Emoji(intArrayOf(0x1F506), R.drawable.emoji_1f506, R.drawable.x2_emoji_1f506))
        emojis.add(Emoji(intArrayOf(0x1F507), R.drawable.emoji_1f507, R.drawable.x2_emoji_1f507))
        emojis.add(Emoji(intArrayOf(0x1F508), R.drawable.emoji_1f508, R.drawable.x2_emoji_1f508))
        emojis.add(Emoji(intArrayOf(0x1F509), R.drawable.emoji_1f509, R.drawable.x2_emoji_1f509))
        emojis.add(Emoji(intArrayOf(0x1F50A), R.drawable.emoji_1f50a, R.drawable.x2_emoji_1f50a))
        emojis.add(Emoji(intArrayOf(0x1F50B), R.drawable.emoji_1f50b, R.drawable.x2_emoji_1f50b))
        emojis.add(Emoji(intArrayOf(0x1F50C), R.drawable.emoji_1f50c, R.drawable.x2_emoji_1f50c))
        emojis.add(Emoji(intArrayOf(0x1F50D), R.drawable.emoji_1f50d, R.drawable.x2_emoji_1f50d))
        emojis.add(Emoji(intArrayOf(0x1F50E), R.drawable.emoji_1f50e, R.drawable.x2_emoji_1f50e))
        emojis.add(Emoji(intArrayOf(0x1F50F), R.drawable.emoji_1f50f, R.drawable.x2_emoji_1f50f))
        emojis.add(Emoji(intArrayOf(0x1F510), R.drawable.emoji_1f510, R.drawable.x2_emoji_1f510))
        emojis.add(Emoji(intArrayOf(0x1F511), R.drawable.emoji_1f511, R.drawable.x2_emoji_1f511))
        emojis.add(Emoji(intArrayOf(0x1F512), R.drawable.emoji_1f512, R.drawable.x2_emoji_1f512))
        emojis.add(Emoji(intArrayOf(0x1F513), R.drawable.emoji_1f513, R.drawable.x2_emoji_1f513))
        emojis.add(Emoji(intArrayOf(0x1F514), R.drawable.emoji_1f514, R.drawable.x2_emoji_1f514))
        emojis.add(Emoji(intArrayOf(0x1F515), R.drawable.emoji_1f515, R.drawable.x2_emoji_1f515))
        emojis.add(Emoji(intArrayOf(0x1F516), R.drawable.emoji_1f516, R.drawable.x2_emoji_1f516))
        emojis.add(Emoji(intArrayOf(0x1F517), R.drawable.emoji_1f517, R.drawable.x2_emoji_1f517))
        emojis.add(Emoji(intArrayOf(0x1F518), R.drawable.emoji_1f518, R.drawable.x2_emoji_1f518))
        emojis.add(Emoji(intArrayOf(0x1F519), R.drawable.emoji_1f519, R.drawable.x2_emoji_1f519))
        emojis.add(Emoji(intArrayOf(0x1F51A), R.drawable.emoji_1f51a, R.drawable.x2_emoji_1f51a))
        emojis.add(Emoji(intArrayOf(0x1F51B), R.drawable.emoji_1f51b, R.drawable.x2_emoji_1f51b))
        emojis.add(Emoji(intArrayOf(0x1F51C), R.drawable.emoji_1f51c, R.drawable.x2_emoji_1f51c))
        emojis.add(Emoji(intArrayOf(0x1F51D), R.drawable.emoji_1f51d, R.drawable.x2_emoji_1f51d))
        emojis.add(Emoji(intArrayOf(0x1F51E), R.drawable.emoji_1f51e, R.drawable.x2_emoji_1f51e))
        emojis.add(Emoji(intArrayOf(0x1F51F), R.drawable.emoji_1f51f, R.drawable.x2_emoji_1f51f))
        emojis.add(Emoji(intArrayOf(0x1F520), R.drawable.emoji_1f520, R.drawable.x2_emoji_1f520))
        emojis.add(Emoji(intArrayOf(0x1F521), R.drawable.emoji_1f521, R.drawable.x2_emoji_1f521))
        emojis.add(Emoji(intArrayOf(0x1F522), R.drawable.emoji_1f522, R.drawable.x2_emoji_1f522))
        emojis.add(Emoji(intArrayOf(0x1F523), R.drawable.emoji_1f523, R.drawable.x2_emoji_1f523))
        emojis.add(Emoji(intArrayOf(0x1F524), R.drawable.emoji_1f524, R.drawable.x2_emoji_1f524))
        emojis.add(Emoji(intArrayOf(0x1F525), R.drawable.emoji_1f525, R.drawable.x2_emoji_1f525))
        emojis.add(Emoji(intArrayOf(0x1F526), R.drawable.emoji_1f526, R.drawable.x2_emoji_1f526))
        emojis.add(Emoji(intArrayOf(0x1F527), R.drawable.emoji_1f527, R.drawable.x2_emoji_1f527))
        emojis.add(Emoji(intArrayOf(0x1F528), R.drawable.emoji_1f528, R.drawable.x2_emoji_1f528))
        emojis.add(Emoji(intArrayOf(0x1F529), R.drawable.emoji_1f529, R.drawable.x2_emoji_1f529))
        emojis.add(Emoji(intArrayOf(0x1F52A), R.drawable.emoji_1f52a, R.drawable.x2_emoji_1f52a))
        emojis.add(Emoji(intArrayOf(0x1F52B), R.drawable.emoji_1f52b, R.drawable.x2_emoji_1f52b))
        emojis.add(Emoji(intArrayOf(0x1F52C), R.drawable.emoji_1f52c, R.drawable.x2_emoji_1f52c))
        emojis.add(Emoji(intArrayOf(0x1F52D), R.drawable.emoji_1f52d, R.drawable.x2_emoji_1f52d))
        emojis.add(Emoji(intArrayOf(0x1F52E), R.drawable.emoji_1f52e, R.drawable.x2_emoji_1f52e))
        emojis.add(Emoji(intArrayOf(0x1F52F), R.drawable.emoji_1f52f, R.drawable.x2_emoji_1f52f))
        emojis.add(Emoji(intArrayOf(0x1F530), R.drawable.emoji_1f530, R.drawable.x2_emoji_1f530))
        emojis.add(Emoji(intArrayOf(0x1F531), R.drawable.emoji_1f531, R.drawable.x2_emoji_1f531))
        emojis.add(Emoji(intArrayOf(0x1F532), R.drawable.emoji_1f532, R.drawable.x2_emoji_1f532))
        emojis.add(Emoji(intArrayOf(0x1F533), R.drawable.emoji_1f533, R.drawable.x2_emoji_1f533))
        emojis.add(Emoji(intArrayOf(0x1F534), R.drawable.emoji_1f534, R.drawable.x2_emoji_1f534))
        emojis.add(Emoji(intArrayOf(0x1F535), R.drawable.emoji_1f535, R.drawable.x2_emoji_1f535))
        emojis.add(Emoji(intArrayOf(0x1F536), R.drawable.emoji_1f536, R.drawable.x2_emoji_1f536))
        emojis.add(Emoji(intArrayOf(0x1F537), R.drawable.emoji_1f537, R.drawable.x2_emoji_1f537))
        emojis.add(Emoji(intArrayOf(0x1F538), R.drawable.emoji_1f538, R.drawable.x2_emoji_1f538))
        emojis.add(Emoji(intArrayOf(0x1F539), R.drawable.emoji_1f539, R.drawable.x2_emoji_1f539))
        emojis.add(Emoji(intArrayOf(0x1F53A), R.drawable.emoji_1f53a, R.drawable.x2_emoji_1f53a))
        emojis.add(Emoji(intArrayOf(0x1F53B), R.drawable.emoji_1f53b, R.drawable.x2_emoji_1f53b))
        emojis.add(Emoji(intArrayOf(0x1F53C), R.drawable.emoji_1f53c, R.drawable.x2_emoji_1f53c))
        emojis.add(Emoji(intArrayOf(0x1F53D), R.drawable.emoji_1f53d, R.drawable.x2_emoji_1f53d))
        emojis.add(Emoji(intArrayOf(0x1F549), R.drawable.emoji_1f549, R.drawable.x2_emoji_1f549))
        emojis.add(Emoji(intArrayOf(0x1F54A), R.drawable.emoji_1f54a, R.drawable.x2_emoji_1f54a))
        emojis.add(Emoji(intArrayOf(0x1F54B), R.drawable.emoji_1f54b, R.drawable.x2_emoji_1f54b))
        emojis.add(Emoji(intArrayOf(0x1F54C), R.drawable.emoji_1f54c, R.drawable.x2_emoji_1f54c))
        emojis.add(Emoji(intArrayOf(0x1F54D), R.drawable.emoji_1f54d, R.drawable.x2_emoji_1f54d))
        emojis.add(Emoji(intArrayOf(0x1F54E), R.drawable.emoji_1f54e, R.drawable.x2_emoji_1f54e))
        emojis.add(Emoji(intArrayOf(0x1F550), R.drawable.emoji_1f550, R.drawable.x2_emoji_1f550))
        emojis.add(Emoji(intArrayOf(0x1F551), R.drawable.emoji_1f551, R.drawable.x2_emoji_1f551))
        emojis.add(Emoji(intArrayOf(0x1F552), R.drawable.emoji_1f552, R.drawable.x2_emoji_1f552))
        emojis.add(Emoji(intArrayOf(0x1F553), R.drawable.emoji_1f553, R.drawable.x2_emoji_1f553))
        emojis.add(Emoji(intArrayOf(0x1F554), R.drawable.emoji_1f554, R.drawable.x2_emoji_1f554))
        emojis.add(Emoji(intArrayOf(0x1F555), R.drawable.emoji_1f555, R.drawable.x2_emoji_1f555))
        emojis.add(Emoji(intArrayOf(0x1F556), R.drawable.emoji_1f556, R.drawable.x2_emoji_1f556))
        emojis.add(Emoji(intArrayOf(0x1F557), R.drawable.emoji_1f557, R.drawable.x2_emoji_1f557))
        emojis.add(Emoji(intArrayOf(0x1F558), R.drawable.emoji_1f558, R.drawable.x2_emoji_1f558))
        emojis.add(Emoji(intArrayOf(0x1F559), R.drawable.emoji_1f559, R.drawable.x2_emoji_1f559))
        emojis.add(Emoji(intArrayOf(0x1F55A), R.drawable.emoji_1f55a, R.drawable.x2_emoji_1f55a))
        emojis.add(Emoji(intArrayOf(0x1F55B), R.drawable.emoji_1f55b, R.drawable.x2_emoji_1f55b))
        emojis.add(Emoji(intArrayOf(0x1F55C), R.drawable.emoji_1f55c, R.drawable.x2_emoji_1f55c))
        emojis.add(Emoji(intArrayOf(0x1F55D), R.drawable.emoji_1f55d, R.drawable.x2_emoji_1f55d))
        emojis.add(Emoji(intArrayOf(0x1F55E), R.drawable.emoji_1f55e, R.drawable.x2_emoji_1f55e))
        emojis.add(Emoji(intArrayOf(0x1F55F), R.drawable.emoji_1f55f, R.drawable.x2_emoji_1f55f))
        emojis.add(Emoji(intArrayOf(0x1F560), R.drawable.emoji_1f560, R.drawable.x2_emoji_1f560))
        emojis.add(Emoji(intArrayOf(0x1F561), R.drawable.emoji_1f561, R.drawable.x2_emoji_1f561))
        emojis.add(Emoji(intArrayOf(0x1F562), R.drawable.emoji_1f562, R.drawable.x2_emoji_1f562))
        emojis.add(Emoji(intArrayOf(0x1F563), R.drawable.emoji_1f563, R.drawable.x2_emoji_1f563))
        emojis.add(Emoji(intArrayOf(0x1F564), R.drawable.emoji_1f564, R.drawable.x2_emoji_1f564))
        emojis.add(Emoji(intArrayOf(0x1F565), R.drawable.emoji_1f565, R.drawable.x2_emoji_1f565))
        emojis.add(Emoji(intArrayOf(0x1F566), R.drawable.emoji_1f566, R.drawable.x2_emoji_1f566))
        emojis.add(Emoji(intArrayOf(0x1F567), R.drawable.emoji_1f567, R.drawable.x2_emoji_1f567))
        emojis.add(Emoji(intArrayOf(0x1F56F), R.drawable.emoji_1f56f, R.drawable.x2_emoji_1f56f))
        emojis.add(Emoji(intArrayOf(0x1F570), R.drawable.emoji_1f570, R.drawable.x2_emoji_1f570))
        emojis.add(Emoji(intArrayOf(0x1F573), R.drawable.emoji_1f573, R.drawable.x2_emoji_1f573))
        // Tone-only block of six entries, same shape as 0x1F483.
        emojis.add(Emoji(intArrayOf(0x1F574, 0x1F3FB), R.drawable.emoji_1f574_1f3fb, R.drawable.x2_emoji_1f574_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F574, 0x1F3FC), R.drawable.emoji_1f574_1f3fc, R.drawable.x2_emoji_1f574_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F574, 0x1F3FD), R.drawable.emoji_1f574_1f3fd, R.drawable.x2_emoji_1f574_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F574, 0x1F3FE), R.drawable.emoji_1f574_1f3fe, R.drawable.x2_emoji_1f574_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F574, 0x1F3FF), R.drawable.emoji_1f574_1f3ff, R.drawable.x2_emoji_1f574_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F574), R.drawable.emoji_1f574, R.drawable.x2_emoji_1f574))
        // Full 17-entry block shaped like 0x1F481: tone with female sign, tone with male sign,
        // tone alone, then the gender-only forms, then the base.
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FB, 0x2640), R.drawable.emoji_1f575_1f3fb_2640, R.drawable.x2_emoji_1f575_1f3fb_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FB, 0x2642), R.drawable.emoji_1f575_1f3fb_2642, R.drawable.x2_emoji_1f575_1f3fb_2642))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FB), R.drawable.emoji_1f575_1f3fb, R.drawable.x2_emoji_1f575_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FC, 0x2640), R.drawable.emoji_1f575_1f3fc_2640, R.drawable.x2_emoji_1f575_1f3fc_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FC, 0x2642), R.drawable.emoji_1f575_1f3fc_2642, R.drawable.x2_emoji_1f575_1f3fc_2642))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FC), R.drawable.emoji_1f575_1f3fc, R.drawable.x2_emoji_1f575_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FD, 0x2640), R.drawable.emoji_1f575_1f3fd_2640, R.drawable.x2_emoji_1f575_1f3fd_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FD, 0x2642), R.drawable.emoji_1f575_1f3fd_2642, R.drawable.x2_emoji_1f575_1f3fd_2642))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FD), R.drawable.emoji_1f575_1f3fd, R.drawable.x2_emoji_1f575_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FE, 0x2640), R.drawable.emoji_1f575_1f3fe_2640, R.drawable.x2_emoji_1f575_1f3fe_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FE, 0x2642), R.drawable.emoji_1f575_1f3fe_2642, R.drawable.x2_emoji_1f575_1f3fe_2642))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FE), R.drawable.emoji_1f575_1f3fe, R.drawable.x2_emoji_1f575_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FF, 0x2640), R.drawable.emoji_1f575_1f3ff_2640, R.drawable.x2_emoji_1f575_1f3ff_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FF, 0x2642), R.drawable.emoji_1f575_1f3ff_2642, R.drawable.x2_emoji_1f575_1f3ff_2642))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x1F3FF), R.drawable.emoji_1f575_1f3ff, R.drawable.x2_emoji_1f575_1f3ff))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x2640), R.drawable.emoji_1f575_2640, R.drawable.x2_emoji_1f575_2640))
        emojis.add(Emoji(intArrayOf(0x1F575, 0x2642), R.drawable.emoji_1f575_2642, R.drawable.x2_emoji_1f575_2642))
        // The base alone closes the 0x1F575 block, after every sequence it prefixes.
        emojis.add(Emoji(intArrayOf(0x1F575), R.drawable.emoji_1f575, R.drawable.x2_emoji_1f575))
        emojis.add(Emoji(intArrayOf(0x1F576), R.drawable.emoji_1f576, R.drawable.x2_emoji_1f576))
        emojis.add(Emoji(intArrayOf(0x1F577), R.drawable.emoji_1f577, R.drawable.x2_emoji_1f577))
        emojis.add(Emoji(intArrayOf(0x1F578), R.drawable.emoji_1f578, R.drawable.x2_emoji_1f578))
        emojis.add(Emoji(intArrayOf(0x1F579), R.drawable.emoji_1f579, R.drawable.x2_emoji_1f579))
        // Final block: five toned forms of 0x1F57A and no bare base, so {0x1F57A} alone is not in
        // the table.
        emojis.add(Emoji(intArrayOf(0x1F57A, 0x1F3FB), R.drawable.emoji_1f57a_1f3fb, R.drawable.x2_emoji_1f57a_1f3fb))
        emojis.add(Emoji(intArrayOf(0x1F57A, 0x1F3FC), R.drawable.emoji_1f57a_1f3fc, R.drawable.x2_emoji_1f57a_1f3fc))
        emojis.add(Emoji(intArrayOf(0x1F57A, 0x1F3FD), R.drawable.emoji_1f57a_1f3fd, R.drawable.x2_emoji_1f57a_1f3fd))
        emojis.add(Emoji(intArrayOf(0x1F57A, 0x1F3FE), R.drawable.emoji_1f57a_1f3fe, R.drawable.x2_emoji_1f57a_1f3fe))
        emojis.add(Emoji(intArrayOf(0x1F57A, 0x1F3FF), R.drawable.emoji_1f57a_1f3ff, R.drawable.x2_emoji_1f57a_1f3ff))
    }
}
