/*
 * A PIN entry keypad: digit keys append to pinCode up to maxPinLength, the backspace key drops the
 * last digit or clears all on a long press, and every change redraws the dot row and is pushed to
 * pinCodes subscribers. init must inject dependencies before inflating the layout and tinting
 * icons, since both need colors. The digit keys are built lazily, so they only get their text and
 * listeners once keys is first read.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.IconFilter
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

import kotterknife.bindView

import kotlin.properties.Delegates

class PinLockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
	defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

	@Inject
	lateinit var colors: BeekeeperColors

	private val keyBack: View by bindView(R.id.pin_lock_button_backspace)
	private val keyBackIcon: ImageView by bindView(R.id.pin_lock_button_backspace_icon)
	private val keyHelp: View by bindView(R.id.pin_lock_button_help)
	private val keyHelpIcon: ImageView by bindView(R.id.pin_lock_button_help_icon)
	/**
	 * Only setEnabled reads this list, so the digit keys get wired when init sets isEnabled.
	 */
	private val keys by lazy {
		listOf(
				initKey(R.id.pin_lock_button_0, '0'),
				initKey(R.id.pin_lock_button_1, '1'),
				initKey(R.id.pin_lock_button_2, '2'),
				initKey(R.id.pin_lock_button_3, '3'),
				initKey(R.id.pin_lock_button_4, '4'),
				initKey(R.id.pin_lock_button_5, '5'),
				initKey(R.id.pin_lock_button_6, '6'),
				initKey(R.id.pin_lock_button_7, '7'),
				initKey(R.id.pin_lock_button_8, '8'),
				initKey(R.id.pin_lock_button_9, '9'),
				keyBack,
				keyHelp
		)
	}

	private val pinCodeDisplay: LinearLayout by bindView(R.id.pin_code_display)
	/**
	 * Any assignment, including one from outside, redraws the dots and emits the value; the length
	 * limit is checked only by the digit keys.
	 */
	var pinCode: String by Delegates.observable("") { _, _, newValue ->
		updateDots()
		pinCodesSubject.onNext(newValue)
	}

	/**
	 * Starts with "" so a new subscriber gets the current code at once.
	 */
	private val pinCodesSubject: BehaviorSubject<String> = BehaviorSubject.createDefault<String>("")

	val pinCodes: Observable<String>
		get() = pinCodesSubject

	var maxPinLength: Int = 0
		set(value) {
			// Values outside 1 to 10 are ignored. With the default 0, no dots are shown and the
			// digit keys add nothing until a valid length is set.
			if (value in 1..10) {
				field = value
				updateDots()
			}
		}

	init {

		// Must come first: colors is lateinit and is read below and in initKey.
		injectDependencies(context)

		setContentView(R.layout.pin_lock_view)

		IconFilter.applyFilter(keyBackIcon.drawable, colors.link)
		IconFilter.applyFilter(keyHelpIcon.drawable, colors.link)

		ViewUtils.setOnClickListener(keyBack, {
			if (pinCode.isNotEmpty()) {
				pinCode = pinCode.substring(0, pinCode.length - 1)
			}
		})
		keyBack.setOnLongClickListener {
			pinCode = ""
			// Returning true consumes the long press, so the plain click handler does not also
			// run.
			true
		}

		updateDots()
		// Calls the setEnabled override, which reads keys and so runs initKey for every digit
		// after the layout exists.
		isEnabled = true
	}

	private fun initKey(viewId: Int, c: Char): View {
		return findViewById<TextView>(viewId).apply {
			text = c.toString()
			setTextColor(colors.link)
			ViewUtils.setOnClickListener(this, {
				if (pinCode.length < maxPinLength) {
					pinCode += c
				}
			})
		}
	}

	internal fun updateDots() {

		// Grows or shrinks the dot row to match maxPinLength. For example, 6 dots with a length of
		// 4 gives n = -2, so the first two dots are removed.
		val n = maxPinLength - pinCodeDisplay.childCount
		if (n > 0) {
			for (i in 0 until n) {
				pinCodeDisplay.addView(PinLockDotView(context))
			}
		} else if (n < 0) {
			for (i in 0 until -n) {
				pinCodeDisplay.removeViewAt(0)
			}
		}

		// With pinCode "12" and 4 dots, dots 0 and 1 are filled and dots 2 and 3 are empty.
		for (i in 0 until maxPinLength) {
			(pinCodeDisplay.getChildAt(i) as PinLockDotView).filled = i < pinCode.length
		}
	}

	fun shakeDots() {
		val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
		pinCodeDisplay.startAnimation(shake)
	}

	override fun setEnabled(enabled: Boolean) {
		for (key in keys) {
			key.isEnabled = enabled
			key.isClickable = enabled
			key.alpha = if (enabled) 1f else 0.5f
		}
	}

	fun setHelpButtonClickListener(listener: (() -> Unit)?) {
		if (listener != null) {
			keyHelpIcon.setVisible(true)
			ViewUtils.setOnClickListener(keyHelp, { listener() })
		} else {
			keyHelpIcon.setVisible(false)
			ViewUtils.setOnClickListener(keyHelp, null)
		}
	}
}
