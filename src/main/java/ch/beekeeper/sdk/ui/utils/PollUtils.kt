/*
 * Packs poll options into a Bundle as three lists (ids, texts, vote counts) that line up by index,
 * and rebuilds the options from such a Bundle. It also compares two option lists. toBundle and
 * fromBundle must use the same three keys for a round trip to work.
 */
package ch.beekeeper.sdk.ui.utils

import android.os.Bundle

import ch.beekeeper.sdk.core.model.PollOption

internal object PollUtils {

    private const val KEY_IDS = "ids"
    private const val KEYS_TEXTS = "texts"
    private const val KEYS_VOTES = "votes"

    fun toBundle(options: List<PollOption>): Bundle {
        val ids = arrayListOf<Int>()
        val texts = arrayListOf<String>()
        val votes = arrayListOf<Int>()

        options.forEach {
            ids.add(it.id)
            texts.add(it.text)
            votes.add(it.voteCount)
        }

        return Bundle().apply {
            putIntegerArrayList(KEY_IDS, ids)
            putStringArrayList(KEYS_TEXTS, texts)
            putIntegerArrayList(KEYS_VOTES, votes)
        }
    }

    fun fromBundle(bundle: Bundle): List<PollOption> {
        val ids = bundle.getIntegerArrayList(KEY_IDS)
        val texts = bundle.getStringArrayList(KEYS_TEXTS)
        val votes = bundle.getIntegerArrayList(KEYS_VOTES)
        // If any of the three lists is missing, the result is empty. Otherwise indices come from
        // ids, so all three lists must be as long as the ones toBundle writes.
        return if (ids != null && texts != null && votes != null) {
            ids.indices.map {
                PollOption(
                    id = ids[it],
                    text = texts[it],
                    voteCount = votes[it]
                )
            }
        } else {
            emptyList()
        }
    }

    /**
     * Compares ids and texts in order and ignores vote counts, so [(1,"A",3 votes)] and [(1,"A",7
     * votes)] are equal, but the same options in a different order are not.
     */
    fun equals(options1: List<PollOption>, options2: List<PollOption>): Boolean {
        // Checking sizes first means the loop below always walks both lists to their end together.
        if (options1.size != options2.size) return false

        val iterator1 = options1.iterator()
        val iterator2 = options2.iterator()
        while (iterator1.hasNext() && iterator2.hasNext()) {
            val option1 = iterator1.next()
            val option2 = iterator2.next()
            if (option1.text != option2.text || option1.id != option2.id) return false
        }

        return true
    }

}
