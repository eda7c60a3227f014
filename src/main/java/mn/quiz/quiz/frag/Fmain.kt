/*
 * Loads the logged-in user's quiz list from the server and shows it in a RecyclerView. A tap on a
 * row saves that quiz's details in the encrypted preferences and then starts Aquiz. onCreateView
 * attaches AdapMain over the shared data list and calls getList. getList shows the loading dialog
 * and sends an encrypted QUIZ_LIST request through the app-wide Volley queue. On reply it decrypts
 * the text, appends one Mmain per array element and tells the adapter to redraw. pref, app,
 * encryption and mDialog come from Fmodel.onCreate, which runs before onCreateView.
 */
package mn.quiz.quiz.frag

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import mn.quiz.quiz.APP
import mn.quiz.quiz.Aquiz
import mn.quiz.quiz.R
import mn.quiz.quiz.adap.AdapMain
import mn.quiz.quiz.model.Mmain
import org.json.JSONArray
import org.json.JSONException

/** The quiz list of the logged-in user; a tap stores the quiz for Aquiz and opens it. */
class Fmain : Fmodel() {
    lateinit var list: RecyclerView
    /**
     * AdapMain reads this same list object, so getList only appends to it and then notifies the
     * adapter instead of replacing it.
     */
    val data = ArrayList<Mmain>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        list = inflater!!.inflate(R.layout.f_main, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(activity)
        // commit writes synchronously, so all four values are stored before Aquiz starts and reads
        // them.
        list.adapter = AdapMain(data) { quiz ->
            pref.edit().putString("quiz", quiz.id).putString("title", quiz.txt)
                    .putString("color", quiz.color).putString("instruction", quiz.desc).commit()
            startActivity(Intent(activity, Aquiz::class.java))
        }
        getList()
        return list
    }

    fun getList() {
        mDialog.show()
        // user_id is app.id, which stays empty until a login fills it; request_date uses
        // Fmodel.date's "yyyy-MM-dd HH:mm:ss" form.
        var json = """{"service_action": "QUIZ_LIST", "user_id": "${app.id}", "request_date": "${date()}" }"""
        // Encrypt returns URL-safe Base64 without line breaks, so the cipher text is appended to
        // the url resource as it is, before the os_type parameter.
        json = encryption.Encrypt(getString(R.string.key), json)
        val request = StringRequest(Request.Method.GET, "${getString(R.string.url)}$json&os_type=android", Response.Listener<String> { response ->
            mDialog.dismiss()
            // A reply that is not a JSON array after decryption shows an error toast and leaves
            // the list unchanged.
            val arr = try { JSONArray(encryption.Decrypt(getString(R.string.key), response)) } catch (e: JSONException) { errorToast("Алдаа: " + e.toString()); return@Listener }
            for (i in 0 until arr.length()) {
                val q = arr.getJSONObject(i)
                // Fields map by position to Mmain: quiz_id, title, question_count as an int, color
                // and instruction.
                data.add(Mmain(q.getString("quiz_id"), q.getString("title"), q.getInt("question_count"), q.getString("color"), q.getString("instruction")))
            }
            list.adapter.notifyDataSetChanged()
        }, Response.ErrorListener {
            mDialog.dismiss()
            // A failed request, for example when the server is down, shows the error's text after
            // the "Алдаа: " prefix that the tests wait for.
            errorToast("Алдаа: " + it.toString())
        })
        APP.getInstance().addToRequestQueue(request)
    }
}
