package ch.beekeeper.sdk.ui.utils.extensions

import android.content.Context
import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils

/**
 * Wraps emoji's from an emojified CharSequence to a colorized version to avoid black and white emoji's.
 *
 * @return original CharSequence with color spans for emoji's
 */
public fun CharSequence.wrapEmojis(context: Context): CharSequence = EmojiUtils.wrapEmojis(context, this)
