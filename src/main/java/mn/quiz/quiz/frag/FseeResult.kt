/*
 * Shows the outcome of a finished quiz. On creation the fragment adds up the correct flags in the
 * host activity's answer list and sends them to the server with the quiz and user details, then
 * fills the screen from the reply. The reply's ret_array becomes both a RecyclerView list and a
 * donut pie chart, and item i takes colors[i] in both, so each row matches its slice. results and
 * colors are shared by the network callback and setData, which runs only after results is filled.
 * A reply that does not report success is retried until three requests have been made, but a
 * network error is not retried.
 */
package mn.quiz.quiz.frag

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF

import mn.quiz.quiz.APP
import mn.quiz.quiz.Aquiz
import mn.quiz.quiz.R
import mn.quiz.quiz.adap.AdapResult
import mn.quiz.quiz.model.ManswerResult

import org.json.JSONObject

/**
 * All views are looked up in onCreateView before sendResult is called, because the asynchronous
 * response handler writes into them.
 */
class FseeResult : Fmodel() {

    lateinit var list: RecyclerView
    /**
     * This empty list only backs the first adapter; the list shown on screen comes from results.
     */
    var data = ArrayList<ManswerResult>()
    lateinit var adapter: AdapResult
    lateinit var chart: PieChart
    /**
     * Filled only by a successful reply; it feeds both the list adapter and the chart entries.
     */
    lateinit var results: ArrayList<ManswerResult>
    /**
     * Hex color strings matched by index: ret_array item i gets colors[i] for its list row, and
     * slice i is drawn in the same color.
     */
    lateinit var colors: ArrayList<String>
    lateinit var txtTitle: TextView
    lateinit var txtName: TextView
    lateinit var txtDate: TextView
    lateinit var txtTailbar: TextView
    lateinit var txt: TextView
    lateinit var containerTailbar: LinearLayout
    lateinit var btnOK: Button
    /**
     * The cast throws unless the host activity is an Aquiz, whose resultList, progress and txtToo
     * this fragment reads.
     */
    internal lateinit var main: Aquiz
    /**
     * Counts replies that did not report success and is never reset, so one fragment instance
     * sends at most three requests.
     */
    var tries = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater!!.inflate(R.layout.f_see_result, null)
        main = activity as Aquiz
        list = v.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Gives the lateinit adapter a first value; it is replaced and attached to the list only
        // when the server returns results.
        adapter = AdapResult(data)
        chart = v.findViewById(R.id.chart)
        results = ArrayList()
        colors = ArrayList()
        colors.add("#35c2d1")
        colors.add("#d9508a")
        colors.add("#fe9507")
        colors.add("#fef778")
        colors.add("#6aa786")
        colors.add("#DCC6E0")
        colors.add("#DADFE1")
        colors.add("#E74C3C")

        txtTitle = v.findViewById(R.id.txtTitle)
        txtName = v.findViewById(R.id.txtName)
        txtDate = v.findViewById(R.id.txtDate)
        txtTailbar = v.findViewById(R.id.txtTailbar)
        txt = v.findViewById(R.id.txt)
        containerTailbar = v.findViewById(R.id.containerTailbar)
        btnOK = v.findViewById(R.id.btnOK)

        sendResult()

        btnOK.setOnClickListener {
            activity.finish()
        }
        txtTitle.text = pref.getString("title", "")
        txtName.text = app.name
        txtDate.text = date().substring(0, 10)
        main.progress.visibility = View.GONE
        main.txtToo.visibility = View.GONE
        // This local refers to the activity's title view.
        val title: TextView = main.findViewById(R.id.txtTitle)
        title.text = "ТЕСТИЙН ҮР ДҮН"
        return v
    }

    fun sendResult() {
        var points = 0
        // The score is the sum of each answer's correct field; for example, answers with correct
        // 1, 0 and 1 give points = 2.
        for (i in 0 until main.resultList.length()) {
            points += main.resultList.getJSONObject(i).getInt("correct")
        }
        // Falls back to quiz "13" when no quiz is stored in the preferences.
        val quizId = pref.getString("quiz", "13")
        mDialog.show()
        // The start date falls back to the current date() when none is stored, and the whole
        // answer array is embedded as raw JSON under detail_result_list.
        var jsonRequest = "{\"service_action\": \"SEND_REPORT\", \"user_id\": \"" + app.id + "\"" +
                ", \"quiz_id\": \"" + quizId + "\"," +
                "\"test_result\": \"Тестийн үр дүн\"" +
                ", \"score\": \"" + points + "\", \"test_start_date\": \"" + pref.getString("start_date", date()) + "\"" +
                ", \"request_date\": \"" + date() + "\"," +
                "\"detail_result_list\":" + main.resultList.toString() + "}"

        Log.d("uziidaa", "testresult: " + jsonRequest)
        // The JSON passes through encryption.Encrypt with the key resource and is appended
        // straight to the url resource; the reply is run through Decrypt with the same key before
        // it is parsed.
        jsonRequest = encryption.Encrypt(getString(R.string.key), jsonRequest)
        val request = StringRequest(Request.Method.GET, getString(R.string.url) + jsonRequest + "&os_type=android", { s ->
            mDialog.dismiss()
            Log.d("uziidaa", "result: " + encryption.Decrypt(getString(R.string.key), s))
            val json = encryption.Decrypt(getString(R.string.key), s)
            val j = JSONObject(json)
            if (j.getInt("successful") == 1) {
                // An explanation that comes back as the text "null" hides the whole explanation
                // container.
                if (j.getString("explanation").equals(null) || j.getString("explanation").equals("null")) {
                    containerTailbar.visibility = View.GONE
                } else {
                    txtTailbar.text = j.getString("explanation")
                }
                txt.text = j.getString("test_result")
                // An empty ret_array hides both the chart and the list, so only the result text
                // remains.
                if (j.getJSONArray("ret_array").length() > 0) {
                    chart.visibility = View.VISIBLE
                    list.visibility = View.VISIBLE
                    val array = j.getJSONArray("ret_array")
                    for (i in 0 until array.length()) {
                        val job = array.getJSONObject(i)
                        results.add(ManswerResult(job.getString("intro"), 0, colors.get(i), job.getInt("percent")))
                    }
                    // A new adapter over results replaces the placeholder, and setData then builds
                    // the slices from the same list.
                    adapter = AdapResult(results)
                    list.adapter = adapter
                    adapter.notifyDataSetChanged()
                    setData()
                } else {
                    chart.visibility = View.GONE
                    list.visibility = View.GONE
                }
            } else if (++tries < 3) {
                // retry, three requests in all, until the server reports success
                sendResult()
            } else {
                errorToast("Алдаа: " + j.optString("message"))
            }
        }, { error ->
            mDialog.dismiss()
            errorToast("Алдаа: " + error.toString())
        })
        APP.getInstance().addToRequestQueue(request)
    }

    private fun setData() {
        // With percent values on, each slice shows its share of the total. For example, percents
        // 60 and 20 are drawn as 75% and 25%.
        chart.setUsePercentValues(true)
        chart.description.isEnabled = false
        chart.setExtraOffsets(5f, 10f, 5f, 5f)

        chart.dragDecelerationFrictionCoef = 0.95f

        chart.setCenterTextTypeface(Typeface.DEFAULT)

        chart.isDrawHoleEnabled = true
        chart.setHoleColor(Color.WHITE)

        chart.setTransparentCircleColor(Color.WHITE)
        chart.setTransparentCircleAlpha(110)

        // The two radii are percentages of the pie radius, so a 3% translucent ring sits around
        // the 58% hole.
        chart.holeRadius = 58f
        chart.transparentCircleRadius = 61f

        chart.setDrawCenterText(true)

        chart.rotationAngle = 0f

        chart.isRotationEnabled = true
        chart.isHighlightPerTapEnabled = true

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad)

        val l = chart.getLegend()
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(false)
        l.xEntrySpace = 7f
        l.yEntrySpace = 0f
        l.yOffset = 0f
        // entry label styling
        chart.setEntryLabelColor(Color.BLACK)
        chart.setEntryLabelTextSize(12f)
        val entries = ArrayList<PieEntry>()
        for (i in 0 until results.size) {
            Log.d("uziidaa", "results: count->" + results.get(i).count + " percent->" + results.get(i).percent)
            // Each slice's value is the result's percent; count is only logged.
            entries.add(PieEntry(results.get(i).percent.toFloat(), results.get(i).percent.toFloat()))
        }

        val dataSet = PieDataSet(entries, "")

        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        // add a lot of colors
        val c = java.util.ArrayList<Int>()
        // Colors are given in the same order as results, which keeps slice i the same color as
        // list row i.
        for (i in 0 until colors.size) {
            c.add(Color.parseColor(colors.get(i)))
        }
        dataSet.colors = c

        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.BLACK)
        chart.data = data

        // undo all highlights
        chart.highlightValues(null)

        chart.invalidate()
    }

}
