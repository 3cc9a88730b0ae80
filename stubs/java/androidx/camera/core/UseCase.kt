// Stand-in for CameraX (a device; androidx.camera is not served here): the base of the use cases
// that ProcessCameraProvider binds.
package androidx.camera.core

abstract class UseCase
