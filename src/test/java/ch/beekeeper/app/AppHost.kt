package ch.beekeeper.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication
import ch.beekeeper.sdk.core.services.realtime.RealTimePresenceService
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity
import ch.beekeeper.sdk.ui.customviews.WebView
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import standin.server.StandInServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Does in tests what Android's system services do on a device, and nothing more: binds the app's
 * own realtime services when an activity asks for them, and knows the app's account type.
 */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication() as BeekeeperApplication

    /** What the test left running: ended when it ends, as when its process ends. */
    private val running = mutableListOf<() -> Any>()

    fun start(): BeekeeperApplication {
        // Android doesn't tell a connection that it was unbound.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        end()
        // Each test is a new process: the library's process-wide lifecycle owner, which the
        // sandbox keeps between tests, starts over, and the platform creates the content provider
        // that the manifest declares for it.
        val owner = ProcessLifecycleOwner.get()
        for (counter in listOf("mStartedCounter", "mResumedCounter")) {
            ProcessLifecycleOwner::class.java.getDeclaredField(counter).apply { isAccessible = true }.setInt(owner, 0)
        }
        for (sent in listOf("mPauseSent", "mStopSent")) {
            ProcessLifecycleOwner::class.java.getDeclaredField(sent).apply { isAccessible = true }.setBoolean(owner, true)
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
        // A new process finds no database open, and Robolectric gives each test new app files:
        // the Realm stand-in, which the sandbox also keeps, forgets the last test's databases.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(Class.forName("io.realm.RealmStore"), "STORES").clear()
        ReflectionHelpers.getStaticField<ThreadLocal<MutableMap<*, *>>>(Realm::class.java, "INSTANCES").get().clear()
        forgetProcessCaches()
        for (service in listOf(RealTimeUpdateService::class.java, RealTimePresenceService::class.java)) {
            val intent = Intent(app, service)
            val controller = Robolectric.buildService(service, intent).create()
            running += { controller.destroy() }
            val binder = controller.get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service), binder)
        }
        shadowOf(AccountManager.get(app)).addAuthenticator(BeekeeperAuthentication.getAccountType(app))
        return app
    }

    /**
     * Runs the main thread's due tasks, and the services that the app started, as the platform
     * would start them.
     */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Opens the activity as the platform does: one that finishes in onCreate is not started.
     */
    fun <T : Activity> open(activityClass: Class<T>, intent: Intent): ActivityController<T> {
        val controller = Robolectric.buildActivity(activityClass, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        running += listOf({ controller.pause() }, { controller.stop() }, { controller.destroy() }).asReversed()
        idle()
        return controller
    }

    /**
     * Ends the screens and services the test left running, so that none of them acts on a later
     * test's server.
     */
    fun end() {
        running.asReversed().forEach { runCatching(it) }
        running.clear()
    }

    val launcher: Intent
        get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(app, "ch.beekeeper.app.MainActivity"))

    /**
     * Starts the app from the launcher and logs [username] in through the login page of the
     * stand-in [server]. Returns the home screen that the app starts once logged in.
     */
    fun logIn(server: StandInServer, username: String): ActivityController<HomeActivity> {
        open(HomeActivity::class.java, launcher)
        endLogin(server, server.login(username).redirect)
        val restarted = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component == launcher.component } }
        return open(HomeActivity::class.java, restarted)
    }

    /**
     * The platform's and the page's parts of a login the app asked the AccountManager for: the
     * AccountManager shows the authenticator's login screen, and the login page (which
     * Robolectric's WebView doesn't run) ends in its [redirect].
     */
    fun endLogin(server: StandInServer, redirect: String,
                 login: ActivityController<AuthenticatorActivity> = open(AuthenticatorActivity::class.java, Intent(app, AuthenticatorActivity::class.java))) {
        val webView = login.get().findViewById<WebView>(R.id.web_view)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect)
        idle()
        // Robolectric's AccountManager ends the app's addAccount request when an account is added
        // through it; a device holds each account once, so the app's own copy isn't doubled.
        val manager = shadowOf(AccountManager.get(app))
        manager.addAccount(Account(server.domain, BeekeeperAuthentication.getAccountType(app)))
        val accounts = ReflectionHelpers.getField<MutableList<Account>>(manager, "accounts")
        accounts.distinct().let { accounts.clear(); accounts.addAll(it) }
    }

    /**
     * Lets the main thread run until [result] gives something, as answers of the server arrive on
     * other threads.
     */
    fun <T> waitFor(seconds: Int = 10, result: () -> T?): T {
        val until = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < until) {
            idle()
            result()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Nothing came within $seconds s")
    }

    /**
     * Taps the shown [text] as a finger does: the tap lands on the nearest view that takes it.
     */
    fun tap(activity: Activity, text: String) {
        var view: View? = shownViews(activity).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    private fun shownViews(activity: Activity): List<View> = shownViews(activity.window.decorView)

    /**
     * Waits until the activity shows a text that holds [part], and gives its view.
     */
    fun waitForTextView(activity: Activity, part: String): TextView =
        waitFor { shownViews(activity).filterIsInstance<TextView>().firstOrNull { part in it.text.toString() } }

    /**
     * Waits until the activity shows a text that holds [part], and gives that text.
     */
    fun waitForText(activity: Activity, part: String): String = try {
        waitFor { shownTexts(activity).firstOrNull { part in it } }
    } catch (e: AssertionError) {
        throw AssertionError("No text with \"$part\" among ${shownTexts(activity)}")
    }

    /**
     * The texts the activity shows, top to bottom.
     */
    fun shownTexts(activity: Activity): List<String> {
        return shownViews(activity).filterIsInstance<TextView>().filter { it.text.isNotEmpty() }.map { it.text.toString() }
    }

    /**
     * Opens the post with [title] from the home screen's feed, as a user does after scrolling to
     * it and reading the feed for a moment (the post screen loads the comments with the post once
     * the feed's copy is outdated).
     */
    fun openPost(home: Activity, title: String): ActivityController<StreamPostActivity> {
        scrollTo(home, title)
        Thread.sleep(Post().maxAge.toMilliseconds + 100)
        tap(home, title)
        return open(StreamPostActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    /**
     * Presses the shown [text] long, as a finger does: the press lands on the nearest view that takes it.
     */
    fun longPress(activity: Activity, text: String) {
        var view: View? = shownViews(activity).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (view != null && !view.isLongClickable) view = view.parent as? View
        view!!.performLongClick()
        idle()
    }

    /**
     * Opens the activity that the app started last, as the platform does.
     */
    fun <T : Activity> openStarted(activityClass: Class<T>): T {
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        if (intent.component?.className != activityClass.name) throw AssertionError("${intent.component} was started, not $activityClass")
        return open(activityClass, intent).get()
    }

    /**
     * Opens the chat [name] from the home screen's chats tab, and waits until it shows [shown].
     */
    fun openChat(home: Activity, name: String, shown: String): ConversationActivity {
        tap(home, "Chats")
        tap(home, waitForText(home, name))
        return openStarted(ConversationActivity::class.java).also { waitForText(it, shown) }
    }

    /**
     * Taps the [text] that a shown dialog shows, as a finger does (the home screen may show one of
     * its own meanwhile).
     */
    fun tapInDialog(text: String) {
        var view: View? = waitFor {
            ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().firstNotNullOfOrNull { dialog ->
                shownViews(dialog.window!!.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
            }
        }
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    /**
     * Scrolls the activity's list down, as a finger does, until it shows the [text].
     */
    fun scrollTo(activity: Activity, text: String) {
        waitFor {
            text.takeIf { it in shownTexts(activity) } ?: null.also {
                shownViews(activity).filterIsInstance<RecyclerView>().firstOrNull { it.layoutManager?.canScrollVertically() == true }
                    ?.scrollBy(0, 200)
            }
        }
    }

    /**
     * Opens the screen that the More tab's [button] starts, once the button has the logged-in
     * user it needs.
     */
    fun <T : Activity> openFromMoreTab(home: Activity, activityClass: Class<T>, button: Int): T {
        tap(home, "More")
        val intent = waitFor {
            home.findViewById<View>(button).performClick()
            shadowOf(app).nextStartedActivity
        }
        return open(activityClass, intent).get()
    }

    private fun shownViews(root: View): List<View> {
        val views = mutableListOf<View>()
        fun collect(view: View) {
            if (view.isShown) views += view
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        return views
    }
}

/**
 * The shown views of [type] in the activity, as a user sees them (for views without a text).
 */
fun <T : View> Activity.shown(type: Class<T>): List<T> {
    val views = mutableListOf<T>()
    fun collect(view: View) {
        if (view.isShown && type.isInstance(view)) views += type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(window.decorView)
    return views
}

/**
 * A small PNG picture of [width] x [height], as a camera or a server would hand one over.
 */
fun png(width: Int, height: Int): ByteArray = java.io.ByteArrayOutputStream().also {
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

/**
 * Opens the composer from the streams tab and attaches the medium [name] that the user picks.
 */
fun HomeActivity.composeWith(name: String, content: ByteArray): StreamPostEditorActivity {
    AppHost.waitForText(this, "Welcome to the new intranet")
    findViewById<View>(R.id.floating_action_button).performClick()
    val composer = AppHost.open(StreamPostEditorActivity::class.java, AppHost.waitFor { shadowOf(AppHost.app).nextStartedActivity }).get()
    composer.pick(R.id.beekeeper_stream_addpost_addpicture, name, content)
    return composer
}

/**
 * Taps the button [id] that opens the system's picker and picks the file [name]: the user
 * allows the camera and storage, and the picker's result hands back the file's URI.
 */
fun Activity.pick(id: Int, name: String, content: ByteArray) {
    val app = AppHost.app
    shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
    findViewById<View>(id).performClick()
    AppHost.idle()
    val picker = shadowOf(app).nextStartedActivity
    val file = java.io.File(app.cacheDir, name).apply { writeBytes(content) }
    shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
}

/**
 * Each test is a new process: FileProvider's roots and JobIntentService's job schedulers, which
 * the sandbox keeps between tests, are looked up again for this test's app.
 */
fun forgetProcessCaches() {
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
    ReflectionHelpers.getStaticField<MutableMap<*, *>>(androidx.core.app.JobIntentService::class.java, "sClassWorkEnqueuer").clear()
}
