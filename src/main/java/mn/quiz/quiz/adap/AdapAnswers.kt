/*
 * RecyclerView adapter for quiz answers, where each row shows the answer text and is styled by its
 * chosen flag. A tap on a row passes that row's MquizAnswers to the click callback. The adapter
 * never changes chosen and never refreshes rows itself, so a new style appears only after the data
 * changes and the rows are bound again.
 */
package mn.quiz.quiz.adap

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import mn.quiz.quiz.R
import mn.quiz.quiz.model.MquizAnswers

class AdapAnswers(val data: ArrayList<MquizAnswers>, val click: (MquizAnswers) -> Unit) : RecyclerView.Adapter<AdapAnswers.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindItems(data[position])
        // The listener captures the position at bind time, so it points at the right item only
        // while the list keeps the order it had when the row was bound.
        holder?.itemView?.setOnClickListener { click(data[position]) }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.m_quiz_answer, parent, false)
        return ViewHolder(v)
    }


    class ViewHolder (view: View) : RecyclerView.ViewHolder(view){

        fun bindItems(d:MquizAnswers) {
            val btn = itemView.findViewById<LinearLayout>(R.id.btn)
            val txt = itemView.findViewById<TextView>(R.id.txt)
            txt.text = d.answer
            // Both branches set the text color and the background, because recycled holders keep
            // the style of the row they showed before.
            if(d.chosen){
                txt.setTextColor(Color.WHITE)
                btn.setBackgroundResource(R.drawable.bg_quiz_button)
            }else{
                txt.setTextColor(Color.parseColor("#616161"))
                btn.setBackgroundColor(Color.WHITE)
            }
        }
    }
}
