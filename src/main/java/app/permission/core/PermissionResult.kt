/*
 * Carries what PermissionRequest reports; allGranted is false for an empty answer.
 */
package app.permission.core

class PermissionResult(val allGranted: Boolean)
