/*
 * Shows one question of the hosting Aquiz, chosen by the stored "page" value, and lists its
 * answers. A tap marks only that answer as chosen and appends a record to the activity's
 * resultList. It then updates the progress, and once every question has a chosen answer it asks
 * the activity for the result dialog.
 */
package mn.quiz.quiz.frag

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import mn.quiz.quiz.Aquiz
import mn.quiz.quiz.R
import mn.quiz.quiz.adap.AdapAnswers
import org.json.JSONObject

/** One question, the one at the page Aquiz.setFragment stored; a tap answers it. */
class Fquiz : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater!!.inflate(R.layout.f_quiz, container, false)
        // The fragment must be hosted by Aquiz; the cast throws under any other activity.
        val main = activity as Aquiz
        // A missing "page" gives 0, the first question; an index past the end of data throws.
        val question = main.data[main.pref.getInt("page", 0)]
        v.findViewById<TextView>(R.id.txtNumber).text = question.number
        v.findViewById<TextView>(R.id.txt).text = question.txt
        val list = v.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = AdapAnswers(question.answers) { answer ->
            question.answers.forEach { it.chosen = it === answer }
            question.chosen = true
            list.adapter.notifyDataSetChanged()
            // Records are appended, so a second tap on the same question adds a second record for
            // it.
            main.resultList.put(JSONObject().put("question_id", question.id).put("answer_id", answer.id).put("correct", answer.point))
            main.setProgress()
            // The current question was just marked, so answering the last open question is what
            // triggers the result dialog.
            if (main.data.all { it.chosen }) main.dialogResult()
        }
        return v
    }
}
