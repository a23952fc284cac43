/*
 * Picks an image version of a medium by size and compares lists of media. Both pickers fold over
 * the image versions, starting from the thumbnail fallback. They swap in a candidate only when
 * isBetterMatch finds it closer to the requested minimum.
 */
package ch.beekeeper.sdk.core.utils

import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.MediumVersion

object MediumUtil {

    fun getBestVersionForWidth(medium: Medium, width: Int): MediumVersion =
            medium.imageVersions.fold(medium.thumbnailNullVersion) { best, curr ->
                if (isBetterMatch(width, best.width, curr.width)) curr else best
            }

    /**
     * With both minimums left at Int.MAX_VALUE, only a larger candidate can win, so the version
     * that grows in both width and height is kept.
     */
    @JvmOverloads
    fun getBestVersion(
            medium: Medium,
            minWidth: Int = Int.MAX_VALUE,
            minHeight: Int = Int.MAX_VALUE
    ): MediumVersion {

        return medium.imageVersions.fold(medium.thumbnailNullVersion) { best, curr ->
            val widthMatches = isBetterMatch(minWidth, best.width, curr.width)
            val heightMatches = isBetterMatch(minHeight, best.height, curr.height)
            if (widthMatches && heightMatches) curr else best
        }
    }

    /**
     * True when the candidate is smaller than the best yet above min, or larger while the best is
     * still below min; e.g. min 300, best 200: 400 wins, then 350 beats 400.
     */
    private fun isBetterMatch(min: Int, bestMatch: Int, checkMatch: Int): Boolean =
            checkMatch < bestMatch && checkMatch > min || checkMatch > bestMatch && bestMatch < min

    fun containsFailedMedia(media: List<Medium>): Boolean = media.any { it.isError }

    /**
     * True only for lists of equal size whose ids match pairwise in the same order.
     */
    fun equals(originalMedia: List<Medium>, newMedia: List<Medium>) = when {
        newMedia.size != originalMedia.size -> false
        else -> originalMedia.zip(newMedia).all { (local, remote) -> local.id == remote.id }
    }

}
