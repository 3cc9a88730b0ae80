package app.util.core

import android.app.Activity

/**
 * Tracks the open activities so that logout can close them all.
 */
object AppManager {
    /**
     * JvmField lets Java callers use AppManager.instance as a static field.
     */
    @JvmField
    val instance = this

    private val activities = mutableListOf<Activity>()

    // The session flag that logout clears.
    private var active = true

    fun getInstance(): AppManager = this

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun bind(activity: Activity) = register(activity)

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }

    fun unbind(activity: Activity) = unregister(activity)

    // Finishes every tracked activity; the process itself is left running.
    fun exitApp() {
        // Iterates a copy so the list can change during the loop.
        for (activity in activities.toList()) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        // Cleared here because finished activities may unregister later; removing them then does
        // nothing.
        activities.clear()
    }

    fun setActive(active: Boolean) {
        this.active = active
    }
}
