// Stand-in for Anko (org.jetbrains.anko, not served): a view's background colour as a property.
// It can only be set, as in Anko.
package org.jetbrains.anko

import android.view.View

var View.backgroundColor: Int
    @Deprecated("Write-only property", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("backgroundColor can only be set")
    set(value) = setBackgroundColor(value)
