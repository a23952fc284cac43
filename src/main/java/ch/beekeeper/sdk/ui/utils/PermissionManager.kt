package ch.beekeeper.sdk.ui.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Utility for handling Android permissions.
 *
 * - Provides easy APIs for requesting runtime permissions
 * - Emits results as [PermissionsResponse] via [Observable]
 */
internal class PermissionManager {

    /** Subject for streaming permission responses */
    private val permissionResponsesSubject = PublishSubject.create<PermissionsResponse>()

    /** Observable stream of permission responses */
    val permissionResponses: Observable<PermissionsResponse> get() = permissionResponsesSubject

    // Public API

    /**
     * Requests [Manifest.permission.CAMERA] permission.
     */
    fun requestCamera(activity: Activity, requestCode: Int = DEFAULT_REQUEST_CODE) {
        // The permission string is passed as the vararg array.
        requestPermissions(activity, requestCode, Manifest.permission.CAMERA)
    }

    /**
     * Requests [Manifest.permission.CAMERA] and [Manifest.permission.READ_EXTERNAL_STORAGE] permissions.
     */
    fun requestCameraAndStorage(activity: Activity, requestCode: Int = DEFAULT_REQUEST_CODE) {
        requestPermissions(
            activity = activity,
            requestCode = requestCode,
            permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        )
    }

    /**
     * Requests [Manifest.permission.CAMERA] and [Manifest.permission.READ_EXTERNAL_STORAGE] permissions
     * from a [Fragment].
     */
    fun requestCameraAndStorage(
        context: Context,
        fragment: Fragment,
        requestCode: Int = DEFAULT_REQUEST_CODE
    ) {
        requestPermissions(
            context = context,
            fragment = fragment,
            requestCode = requestCode,
            permissions = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
        )
    }

    /**
     * Requests [Manifest.permission.READ_EXTERNAL_STORAGE] permission.
     */
    fun requestStorage(context: Context, fragment: Fragment, requestCode: Int = DEFAULT_REQUEST_CODE) {
        requestPermissions(
            context = context,
            fragment = fragment,
            requestCode = requestCode,
            permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
        )
    }

    // Internal API

    /**
     * Requests permissions from an [Activity].
     */
    private fun requestPermissions(activity: Activity, requestCode: Int, vararg permissions: String) {
        request(activity, requestCode, permissions)
    }

    /**
     * Requests permissions from a [Fragment].
     */
    private fun requestPermissions(
        context: Context,
        fragment: Fragment,
        requestCode: Int,
        vararg permissions: String
    ) {
        request(context, fragment, requestCode, permissions)
    }

    /**
     * Requests permissions if not already granted.
     * Posts a [PermissionsResponse] immediately if all granted.
     */
    private fun request(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
    ) {
        // If everything is already granted, no dialog is shown and a granted response is emitted
        // synchronously. A PublishSubject does not replay, so observers must subscribe before
        // calling.
        if (hasPermissions(context = activity, permissions = permissions)) {
            submitResponse(requestCode = requestCode, permissions = permissions, isAllGranted = true)
        } else {
            // No response is emitted on this path; one comes only when handle is called with the
            // result.
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * Posts a [PermissionsResponse] to the stream.
     */
    private fun submitResponse(
        requestCode: Int,
        permissions: Array<out String>,
        isAllGranted: Boolean,
    ) {
        // toSet drops order and duplicates from the requested permissions.
        permissionResponsesSubject.onNext(
            PermissionsResponse(permissions.toSet(), isAllGranted, requestCode)
        )
    }

    /**
     * Requests permissions from a given [Fragment].
     */
    private fun request(
        context: Context,
        fragment: Fragment,
        requestCode: Int,
        permissions: Array<out String>,
    ) {
        if (hasPermissions(context = context, permissions = permissions)) {
            submitResponse(requestCode = requestCode, permissions = permissions, isAllGranted = true)
        } else {
            // The result is delivered to the Fragment, which must pass it on to handle.
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    /**
     * Checks if all given [permissions] are already granted for the [context].
     */
    private fun hasPermissions(context: Context, permissions: Array<out String>): Boolean {
        // An empty array counts as granted, because all() is true for no elements.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Synchronously checks if [Manifest.permission.READ_EXTERNAL_STORAGE] is granted.
     */
    fun hasStoragePermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Handles results of [ActivityCompat.requestPermissions].
     *
     * @param requestCode Request code of the permissions request
     * @param permissions Array of requested permissions
     * @param grantResults Corresponding results (granted or denied)
     */
    fun handle(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An interrupted request arrives with empty arrays. Without the isNotEmpty check, all()
        // would report it as granted.
        val isAllGranted = permissions.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        submitResponse(requestCode = requestCode, permissions = permissions, isAllGranted = isAllGranted)
    }

    companion object {
        /** Default request code if none is provided */
        private const val DEFAULT_REQUEST_CODE = 142
    }

    /**
     * Response emitted to [permissionResponses] after handling permission requests.
     *
     * @property permissions Set of requested permissions
     * @property isGranted True if all permissions were granted
     * @property requestCode Request code associated with the request
     */
    data class PermissionsResponse(val permissions: Set<String>, val isGranted: Boolean, val requestCode: Int)

}
