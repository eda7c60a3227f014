/*
 * RecyclerView adapter for the main list, where each row shows an Mmain item's text and count. The
 * item's color string tints the underline, the count text and the outline of the row background. A
 * tap passes the row's Mmain to the click callback, using the position captured when the row was
 * bound.
 */
package mn.quiz.quiz.adap

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import mn.quiz.quiz.R
import mn.quiz.quiz.model.Mmain

class AdapMain(val list: ArrayList<Mmain>, val click: (Mmain) -> Unit) : RecyclerView.Adapter<AdapMain.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.m_main, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(list[position])
        holder.itemView.setOnClickListener { click(list[position]) }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view){

        fun bindItems(data:Mmain) {
            val txt = itemView.findViewById<TextView>(R.id.txt)
            val count = itemView.findViewById<TextView>(R.id.txtCount)
            val underline = itemView.findViewById<View>(R.id.underline)
            val mBg = itemView.findViewById<LinearLayout>(R.id.model_bg)
            txt.text = data.txt
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for a string it cannot parse; the same string is parsed
            // three times in this method.
            underline.background.setColorFilter(Color.parseColor(data.color), PorterDuff.Mode.SRC_ATOP)
            count.text = data.count.toString()
            count.setTextColor(Color.parseColor(data.color))
            // The model_bg background must be a GradientDrawable, such as a shape drawable, or
            // this cast throws ClassCastException.
            val bgShape = mBg.background as GradientDrawable
            // The stroke width of 2 is in pixels, not dp, so the outline looks thinner on denser
            // screens.
            bgShape.setStroke(2, Color.parseColor(data.color))
        }
    }
}
