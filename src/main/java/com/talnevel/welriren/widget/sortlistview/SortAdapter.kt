/*
 * Adapts a list of SortItem for a ListView, showing each name and, above the first row of each
 * letter group, a catalog header with its sortLetters. The SectionIndexer methods map between a
 * row and the character code of the first character of its sortLetters. getView uses that mapping
 * to decide whether a row shows the header. Because the first matching index is the one returned,
 * the header appears once per letter. It lines up with groups only when items that share a letter
 * sit next to each other.
 */
package com.talnevel.welriren.widget.sortlistview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.talnevel.welriren.R

class SortAdapter(private val mContext: Context, private val list: List<SortItem>) : BaseAdapter(), SectionIndexer {

    override fun getCount(): Int {
        return this.list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        val holder: ViewHolder
        val mContent = list[position]
        if (view == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null) as View
            holder.tvTitle = view.findViewById<View>(R.id.title) as TextView
            holder.catalogView = view.findViewById<View>(R.id.catalog) as TextView
            // The holder is kept in the tag so a recycled row reuses its looked-up views instead
            // of searching again.
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        // 根据position获取分类的首字母的Char ascii值
        val section = getSectionForPosition(position)

        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            holder.catalogView!!.visibility = View.VISIBLE
            holder.catalogView!!.text = mContent.sortLetters
        } else {
            holder.catalogView!!.visibility = View.GONE
        }
        holder.tvTitle!!.text = this.list[position].name
        return view
    }

    class ViewHolder {
        var catalogView: TextView? = null
        var tvTitle: TextView? = null
    }

    /**
     * Returning null means no section labels are offered to the list.
     */
    override fun getSections(): Array<Any>? {
        return null
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    override fun getPositionForSection(section: Int): Int {
        // This is a linear scan from the top, run once per getView call, and it stops at the first
        // row whose upper-cased first character matches.
        for (i in 0 until count) {
            val sortStr = list.get(i).sortLetters
            val firstChar = sortStr?.toUpperCase()?.get(0)
            if (firstChar != null && firstChar.toInt() == section) {
                return i
            }
        }

        // -1 means no row's first character matches the given code.
        return -1
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    override fun getSectionForPosition(position: Int): Int {
        // This requires sortLetters to be non-null and non-empty, and it returns the code of the
        // first character as stored.
        return this.list[position].sortLetters!![0].toInt()
    }
}
