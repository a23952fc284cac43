/*
 * Shows an optional prompt line with an icon above the input options. Each part is hidden when it
 * has nothing to show, and the whole container is hidden only when both are empty.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import kotterknife.bindView

internal class InputOptionsHeaderView : FrameLayout {

  private val container: LinearLayout by bindView(R.id.input_options_header_container)
  private val iconView: ImageView by bindView(R.id.input_options_icon)
  private val promptView: TextView by bindView(R.id.input_options_prompt)

  /**
   * Both flags start true, so the container stays hidden until a setter supplies text or a known
   * icon.
   */
  private var iconEmpty = true
  private var textEmpty = true

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    setContentView(R.layout.input_options_header)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
  }

  fun setPromptText(promptText: String?) {
    // Null and empty text both count as empty, so either one hides the prompt view.
    textEmpty = promptText.isNullOrEmpty()
    promptView.text = promptText ?: ""
    promptView.setVisible(!textEmpty)
    updateContainer()
  }

  fun setPromptIcon(icon: String?) {
    val res = findIconResource(icon)
    // An unknown or null icon name hides the icon instead of failing: "envelope" shows its
    // drawable, while "star" hides the icon view.
    iconEmpty = res == null
    if (res != null) {
      iconView.setImageResource(res)
      iconView.setVisible(true)
    } else {
      iconView.setVisible(false)
    }
    updateContainer()
  }

  private fun updateContainer() {
    // For example, empty text with the icon "clipboard" keeps the container visible, while null
    // text with an unknown icon hides it.
    container.setVisible(!textEmpty || !iconEmpty)
  }

  companion object {

    private const val ICON_CLIPBOARD = "clipboard"
    private const val ICON_ENVELOPE = "envelope"
    private const val ICON_CHECKMARK_CIRCLE = "checkmark_circle"

    /**
     * Maps exactly three names to drawables; matching is exact string equality, so any other
     * value, including a different letter case, returns null.
     */
    private fun findIconResource(icon: String?): Int? =
      when (icon) {
        ICON_ENVELOPE -> R.drawable.input_options_envelope
        ICON_CLIPBOARD -> R.drawable.input_options_clipboard
        ICON_CHECKMARK_CIRCLE -> R.drawable.input_options_checkmark
        else -> null
      }
  }
}
