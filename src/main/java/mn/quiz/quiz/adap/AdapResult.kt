/*
 * Read-only RecyclerView adapter for results. Each row shows a ManswerResult's name, its count and
 * its percentage followed by a percent sign, over a background tinted with the item's color. It
 * sets no click handling.
 */
package mn.quiz.quiz.adap

import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import mn.quiz.quiz.R
import mn.quiz.quiz.model.ManswerResult

class AdapResult(val list: List<ManswerResult>) : RecyclerView.Adapter<AdapResult.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // The non-null assertion throws if RecyclerView passes a null parent.
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.m_result, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(list[position])
    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view){

        fun bindItems(data: ManswerResult) {
            val txt = itemView.findViewById<TextView>(R.id.txt)
            val count = itemView.findViewById<TextView>(R.id.txtCount)
            val back = itemView.findViewById<View>(R.id.back)
            val percent = itemView.findViewById<TextView>(R.id.txtPercent)
            txt.text = data.name
            back.background.setColorFilter(Color.parseColor(data.color), PorterDuff.Mode.SRC_ATOP)
            count.text = data.count.toString()
            // The percent value is shown as its toString form with "%" appended, so an Int 40
            // appears as 40%.
            percent.text = data.percent.toString()+"%"
            // A count of zero is hidden with INVISIBLE, which keeps its space so rows stay
            // aligned. The else branch is needed because a recycled row may still be hidden from
            // an earlier item.
            if(data.count==0){
                count.visibility = View.INVISIBLE
            }else{
                count.visibility = View.VISIBLE
            }
        }
    }
}
