/*
 * Shows a settings screen with two buttons. One opens notification settings through a link path,
 * and the other opens a password dialog. The user controller is created lazily and handed to
 * destroyer. A data loader handed to restarter refreshes the current user whenever the controller
 * reports that an update is due.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.dialogs.PasswordDialog
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import kotterknife.bindView

class SettingsActivity : BaseActivity() {

    /**
     * Created on first use and passed to destroyer.own, whose return value becomes the property.
     */
    private val userController by lazy {
        destroyer.own(UserController(context))
    }

    private val notificationSettingsButton: IconButton by bindView(R.id.notification_settings_button)
    private val changePasswordButton: IconButton by bindView(R.id.change_password_button)
    /**
     * Read once on first access; later reads return that same object rather than a fresh
     * currentUser.
     */
    private val userData by lazy { userController.currentUser }

    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)

        setupOnClickListeners()
        setupUserLoading()
    }

    private fun setupOnClickListeners() {
        notificationSettingsButton.setOnClickListener { this.showNotificationSettings() }
        changePasswordButton.setOnClickListener { showPasswordChangeDialog() }
    }

    private fun setupUserLoading() {
        // The loader's block asks shouldUpdate about the cached userData and, through onTrue,
        // calls update only when that answer is true.
        restarter.own(DataLoader(context) {
            userController.shouldUpdate(userData).onTrue {
                userController.update(userData)
            }
        })
    }

    private fun showNotificationSettings() {
        LinkHandler.handle(context, "/settings/notifications")
    }

    private fun showPasswordChangeDialog() {
        // Without an item in userData the tap does nothing; baseView!! throws if the view is
        // absent.
        if (userData.hasItem()) {
            PasswordDialog
                    .build(baseView!!, userController, credentials.domainName)
                    .showIfPossible()
        }
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a flag change is picked up when the screen comes back into
        // view.
        changePasswordButton.setVisible(preferences.featureFlags.canEditPassword())
    }

    override fun applyThemeColors() {
        super.applyThemeColors()
        notificationSettingsButton.setIconColor(colors.link)
        changePasswordButton.setIconColor(colors.link)
    }

    companion object {
        val transitionIn: Int = R.anim.slide_in_bottom
    }

    class IntentBuilder(context: Context) {

        /**
         * Created once per builder, so every call to build returns this same Intent instance.
         */
        private val intent = Intent(context, SettingsActivity::class.java)

        fun build(): Intent {
            return intent
        }
    }
}
