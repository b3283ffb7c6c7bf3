package cz.telvotor.uiutils.views.simplelist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose rows are inflated from one layout; each row keeps a holder made by the
 * given factory, and bind fills it for the item at that position.
 */
class SimpleRecyclerView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun <H> setSimpleAdapter(data: List<T>, @LayoutRes layout: Int, holder: (View) -> H, bind: H.(item: T, position: Int) -> Unit) {
        adapter = object : Adapter<SimpleViewHolder<H>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder<H> {
                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                return SimpleViewHolder(view, holder(view))
            }

            override fun onBindViewHolder(viewHolder: SimpleViewHolder<H>, position: Int) {
                viewHolder.holder.bind(data[position], position)
            }

            override fun getItemCount() = data.size
        }
    }

    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
    }

    class SimpleViewHolder<H>(view: View, val holder: H) : ViewHolder(view)
}
