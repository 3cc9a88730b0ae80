/*
 * Holds one selectable image: its URL, possibly null, and a selected flag.
 */
package app.ui.feature.dialog

class ImageItem {
    var isSelected: Boolean = false
    var imageUrl: String? =null
}
