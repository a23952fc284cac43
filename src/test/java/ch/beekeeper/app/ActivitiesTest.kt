/*
 * Checks in Robolectric that each listed screen opens from the intent it is normally started with,
 * and that every component the manifest declares names a loadable class. Both tests begin with
 * AppHost.start, which ends whatever an earlier test left running and resets process-wide state,
 * so each test sees a fresh app.
 */
package ch.beekeeper.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.ui.activities.*
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockConfigureActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockPromptActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest {

    @Test
    fun everyActivityOpensWithItsExtras() {
        // AppHost.start must come first: it binds the realtime services and registers the account
        // type before any activity is built.
        val app = AppHost.start()
        // Credentials get a token and a public id before any screen is opened, so each screen
        // starts with them already set.
        app.credentials.apply { token = "token"; tokenPublicId = "public" }
        val medium = Medium().apply { id = 1; url = "http://team.dev-tenant.example/files/1.jpg" }
        val intents: List<Intent> = listOf(
            Intent(Intent.ACTION_MAIN).setComponent(ComponentName(app, "ch.beekeeper.app.MainActivity")),
            AnnouncementActivity.IntentBuilder(app, "http://team.dev-tenant.example/announcement").build(),
            AttachmentActivity.IntentBuilder(app, Uri.parse("http://team.dev-tenant.example/files/2.pdf")).build(),
            CommentEditorActivity.IntentBuilder(app, 1).build(),
            ComposerMediumActivity.IntentBuilder(app, medium).build(),
            ConversationActivity.IntentBuilder(app, 1).build(),
            ConversationCreateActivity.IntentBuilder(app).build(),
            ConversationShareActivity.IntentBuilder(app).build(),
            ConversationsArchiveActivity.IntentBuilder(app).build(),
            FileConfirmationActivity.IntentBuilder(app, listOf(Uri.parse("content://files/1"))).build(),
            GroupConversationAddUserActivity.IntentBuilder(app, 1).build(),
            GroupConversationCreateActivity.IntentBuilder(app).build(),
            GroupConversationDetailsActivity.IntentBuilder(app, 1).build(),
            ImagesActivity.IntentBuilder(app).images(listOf(medium), 1).build(),
            InternalBrowserActivity.IntentBuilder(app, Uri.parse("http://team.dev-tenant.example/page")).build(),
            MessageInfoActivity.IntentBuilder(app, 1, 2).build(),
            MissingProfileActivity.IntentBuilder(app).build(),
            NotificationSettingsActivity.IntentBuilder(app).build(),
            PollEditorActivity.IntentBuilder(app, emptyList()).build(),
            ProfileActivity.IntentBuilder(app, "jane").build(),
            ProfileEditorActivity.IntentBuilder(app, User()).build(),
            QrOnboardingActivity.IntentBuilder(app, "jane").build(),
            QrReaderActivity.IntentBuilder(app).build(),
            SettingsActivity.IntentBuilder(app).build(),
            StreamCommentLikesActivity.IntentBuilder(app, 1).build(),
            StreamDetailsActivity.IntentBuilder(app, 1).build(),
            StreamFilteredByLabelActivity.IntentBuilder(app, 1, "News").build(),
            StreamPostActivity.IntentBuilder(app, 1).build(),
            StreamPostEditorActivity.IntentBuilder(app, 1).build(),
            StreamPostLikesActivity.IntentBuilder(app, 1).build(),
            StreamSelectorActivity.IntentBuilder(app).build(),
            SupportActivity.IntentBuilder(app).build(),
            UserDirectoryActivity.IntentBuilder(app).build(),
            UserSelectorActivity.IntentBuilder(app).build(),
            VideoActivity.IntentBuilder(app, medium).build(),
            Intent(app, AuthenticatorActivity::class.java),
            Intent(app, PinLockPromptActivity::class.java),
            Intent(app, PinLockConfigureActivity::class.java)
        )

        // The test has no assertions of its own: it passes when every intent resolves and no
        // activity throws while opening, and the first failure stops the loop.
        for (intent in intents) {
            // For an activity-alias, targetActivity names the real class; otherwise the intent's
            // own component is the class. The !! fails the test for an intent the manifest doesn't
            // resolve, and asSubclass fails for a class that isn't an Activity.
            val activityClass = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.targetActivity
                ?: intent.component!!.className).asSubclass(Activity::class.java)
            // The activity is created, and started only if it didn't finish in onCreate, then due
            // main-thread work runs; its controller stays registered until the next AppHost.start
            // ends it.
            AppHost.open(activityClass, intent)
        }
    }

    @Test
    fun theManifestsComponentsResolve() {
        val app = AppHost.start()
        // One query fetches all four kinds of component that the manifest declares.
        val info = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS)
        // Aliases are checked through their target, so each name is a class that must exist.
        val names = info.activities.map { it.targetActivity ?: it.name } + info.services.map { it.name } +
            info.receivers.map { it.name } + info.providers.map { it.name }

        // Class.forName throws for a name with no class, which fails the test; the assertNotNull
        // message is the name itself.
        names.forEach { assertNotNull(it, Class.forName(it)) }
        // setPackage keeps other apps out, single() fails when no activity or more than one is in
        // the launcher category, and the one found must be MainActivity.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        assertEquals("ch.beekeeper.app.MainActivity", launcher.single().activityInfo.name)
    }
}
