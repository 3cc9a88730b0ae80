/*
 * Binds ImageItem rows, loading each URL with Glide and showing a check-on or check-off icon from
 * isSelected. The selection lives in the items, so toggleItem and selectOnly change the flags and
 * notify the adapter, which rebinds the rows through convert.
 */
package app.ui.feature.dialog

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter as QuickAdapter
import com.bc.translate.wanneng.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ImageSelectAdapter(private val mcontext: Context) :
    QuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_image_select) {

    init {
        addChildClickViewIds(R.id.sihogsbo_assde) // 添加点击子视图
    }

    fun toggleItem(position: Int) {
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /**
     * A position outside the list leaves no item selected.
     */
    fun selectOnly(position: Int) { data.forEachIndexed { i, it -> it.isSelected = i == position }; notifyDataSetChanged() }

    override fun convert(holder: BaseViewHolder, item: ImageItem) {
        val imageView = holder.getView<ImageView>(R.id.fkib_lxxlmqbkq)

        Glide.with(mcontext)
            .load(item.imageUrl)
            .into(imageView)

        if(item.isSelected){
            holder.setImageResource(R.id.sihogsbo_assde,R.mipmap.ic_check_on)
        }else{
            holder.setImageResource(R.id.sihogsbo_assde,R.mipmap.ic_check_off)
        }


    }



}
