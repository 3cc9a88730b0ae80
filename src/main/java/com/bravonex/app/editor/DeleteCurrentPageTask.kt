/*
 * Removes the page at the pager's current item from the photos list, and from the result and
 * original lists when they also hold that index, then refreshes the pager, the page counter and
 * the two thumbnail views. Every index is taken from the ViewPager2's currentItem. The adapter is
 * notified only once, after all lists are trimmed. When no page remains, the counter shows 0/0 and
 * the activity closes.
 */
package com.bravonex.app.editor

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bc.translate.wanneng.R
import com.bumptech.glide.Glide

class DeleteCurrentPageTask(private val editActivity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        deleteCurrentPage()
    }
    /**
     * 同时删除底图和结果图中的当前页
     */
    fun deleteCurrentPage() {
        // The size check keeps removeAt in range. Each of the other lists is checked on its own,
        // so a list too short for the index is left as it is.
        if (editActivity.photos != null && editActivity.photos!!.paths!!.size > editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem) {
            editActivity.photos!!.paths!!.removeAt(editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem)
            if (editActivity.resultPhotos != null && editActivity.resultPhotos!!.paths!!.size > editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem) {
                editActivity.resultPhotos!!.paths!!.removeAt(editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem)
            }
            if (editActivity.originalPhotos != null && editActivity.originalPhotos!!.paths!!.size > editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem) {
                editActivity.originalPhotos!!.paths!!.removeAt(editActivity.findViewById<ViewPager2>(R.id.iczkj).currentItem)
            }
            // This one notification comes after all removals, so the pager rebuilds from the
            // trimmed lists before currentItem is read for the counter.
            editActivity.pagerAdapterFor.notifyDataSetChanged()
            if (editActivity.photos!!.paths!!.size == 0) {
                editActivity.findViewById<TextView>(R.id.jonjip_wicii).text = "0/0"
                editActivity.finish()
            } else {
                // The number shown is the current page, counted from one; after deleting page 3
                // of 5, with item 2 current, this reads 3/4.
                editActivity.findViewById<TextView>(R.id.jonjip_wicii).text =
                    (editActivity.findViewById<ViewPager2>(
                        R.id.iczkj
                    ).currentItem + 1).toString() + "/" + editActivity.photos!!.paths!!.size
                // 重新加载缩略图
                for (i in editActivity.photos!!.paths!!.indices) {
                    // Every path after the first loads into the same second view, so that view
                    // ends up showing the last page. With one page left, only the first view is
                    // loaded.
                    if (i == 0) {
                        Glide.with(editActivity).load(editActivity.photos!!.paths!![i])
                            .into(editActivity.findViewById<ImageView>(R.id.kfnjrnh))
                    } else {
                        Glide.with(editActivity).load(editActivity.photos!!.paths!![i])
                            .into(editActivity.findViewById<ImageView>(R.id.slqvj_nmeqb))
                    }
                }
            }
        }
    }
}
