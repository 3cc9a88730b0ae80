/*
 * Asks for runtime permissions through a fragment-scoped result launcher. requestPermissions
 * stores the names and returns the same object, so it must come before onResult in the chain.
 * onResult hands the names and the callback to a new RequestFragment, whose onCreate launches the
 * system dialog.
 */
package app.permission.core

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runtime permission request: onResult adds a headless fragment that asks for the permissions and,
 * when the answer comes, removes itself and reports whether every one was granted.
 */
class PermissionRequest(private val activity: FragmentActivity) {

    private var permissions: Array<String> = emptyArray()

    fun requestPermissions(vararg permissions: String): PermissionRequest {
        // The spread makes a new array, so later changes to the caller's array do not reach the
        // request.
        this.permissions = arrayOf(*permissions)
        return this
    }

    fun onResult(callback: (PermissionResult) -> Unit) {
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        // The fragment is added synchronously, so its onCreate, and with it the launch, can run
        // before onResult returns.
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, "permission_request")
            .commitNowAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var callback: ((PermissionResult) -> Unit)? = null

        /**
         * Registered in a property initializer, before the fragment is created, which
         * registerForActivityResult requires.
         */
        private val launcher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                // An empty answer counts as not granted, so asking for no permissions reports
                // false.
                callback?.invoke(PermissionResult(result.isNotEmpty() && result.values.all { it }))
            }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            launcher.launch(permissions)
        }
    }
}
