/*
 * Adapter for a RecyclerView-based pager; each page is an item_photo_page view whose image Glide
 * loads from the path at its position.
 */
package app.ui.view.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bc.translate.wanneng.R
import com.bumptech.glide.Glide

/**
 * One full-page picture per path. setPaths keeps the caller's list, so the caller edits that list
 * in place and then notifies.
 */
class PhotoPagerAdapter(private val context: Context) : RecyclerView.Adapter<PhotoPagerAdapter.PageHolder>() {

    /**
     * Null until setPaths is called, and the pager then has no pages.
     */
    private var paths: List<String>? = null

    fun setPaths(list: List<String>?) {
        paths = list
        notifyDataSetChanged()
    }

    /**
     * Gives zero pages for a null list, so onBindViewHolder never reads paths while it is null.
     */
    override fun getItemCount(): Int = paths?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_page, parent, false))

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // Glide requests are bound to the adapter's context, not to the item view's.
        Glide.with(context).load(paths!![position]).into(holder.image)
    }

    class PageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.photo_page_image)
    }
}
