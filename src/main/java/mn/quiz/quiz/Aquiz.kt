/*
 * Loads one quiz's questions from the server and shows the user's progress through them by
 * swapping fragments in the quiz container. onCreate reads the quiz id, header color and title
 * from SPSecure and then calls getList. getList sends an encrypted request through the shared
 * Volley queue, decrypts the reply, turns each question into an Mquiz with its MquizAnswers and
 * adds it to data. setProgress then counts the chosen questions and shows either Fquiz or Fresult
 * through setFragment, which also stores the page number. Each time the activity starts, an
 * instruction dialog appears, and confirming it records start_date.
 */
package mn.quiz.quiz

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import mn.quiz.quiz.frag.Fquiz
import mn.quiz.quiz.frag.Fresult
import mn.quiz.quiz.model.Mquiz
import mn.quiz.quiz.model.MquizAnswers
import mn.quiz.quiz.util.Encryption
import mn.quiz.quiz.util.SPSecure

import org.json.JSONArray
import org.json.JSONException

class Aquiz : AppCompatActivity() {

    /**
     * Holds the quiz id, color, title and instruction that this screen reads; edit writes
     * start_date and page back to the same store.
     */
    internal lateinit var pref: SPSecure
    internal lateinit var edit: SPSecure.Editor
    lateinit var encryption: Encryption
    lateinit var app: APP
    lateinit var progress: ProgressBar
    lateinit var txtToo: TextView
    lateinit var resultList: JSONArray
    lateinit var btn: Button
    lateinit var mDialog: Dialog
    lateinit var dialogSanamj: Dialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_quiz)

        pref = SPSecure(this)
        edit = pref.edit()
        encryption = Encryption()
        app = applicationContext as APP

        progress = findViewById(R.id.progress)
        txtToo = findViewById(R.id.txtToo)
        resultList = JSONArray()

        btn = findViewById(R.id.btn)
        btn.visibility = View.GONE

        mDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        mDialog.setContentView(R.layout.d_loading)
        mDialog.setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.back).setOnClickListener{ finish() }
        // If no quiz id is stored, "1" is used. id must be set before getList runs, because the
        // request JSON embeds it.
        id = pref.getString("quiz", "1")
        val layout: LinearLayout = findViewById(R.id.header)
        // Color.parseColor throws IllegalArgumentException on a malformed stored color string, and
        // the same stored value is parsed again when the progress bar is tinted.
        layout.setBackgroundColor(Color.parseColor(pref.getString("color", "#ff5266")))
        val v: TextView = findViewById(R.id.txtTitle)
        v.text = pref.getString("title", "")

        // The request is asynchronous, so data stays empty and no fragment is shown until the
        // response listener runs.
        getList()
    }

    override fun onStart() {
        super.onStart()
        dialogWarning()
    }

    fun getList(){
        // The values are spliced into a raw string template; request_date uses date(), for example
        // in the form 2000-01-31 13:05:00.
        var json: String = """{"service_action": "QUESTION_LIST", "quiz_id": "$id", "user_id": "${app.id}", "request_date": "${date()}" }"""
        // The encrypted text is appended directly after the base URL resource and followed by
        // &os_type=android, so the URL resource must end where the payload belongs.
        json = encryption.Encrypt(getString(R.string.key), json)

        val stringRequest = StringRequest(com.android.volley.Request.Method.GET,
                """${getString(R.string.url)}${json}&os_type=android""", Response.Listener<String> { response ->
            Log.d("uziidaa", encryption.Decrypt(getString(R.string.key), response))
            // The response is encrypted the same way and should decrypt to a JSON array of
            // questions; an error object instead is only logged, like a failed request.
            val s = encryption.Decrypt(getString(R.string.key), response)

            // A reply that is not a JSON array ends the listener early, so data, the progress bar
            // and the fragment container stay untouched.
            val arr = try { JSONArray(s) } catch (e: JSONException) { Log.e("uziidaa", e.toString()); return@Listener }
            // For an empty array the range 0..-1 is empty and no questions are added.
            for (i in 0..(arr.length() - 1)){
                val q = arr.getJSONObject(i)

                val a = q.getJSONArray("answer_list")
                val array: ArrayList<MquizAnswers> = ArrayList()

                for (j in 0..(a.length()-1)){
                    val p = a.getJSONObject(j)
                    val answerId = p.getString("answer_id")
                    val text = p.getString("text")
                    val correct = p.getInt("correct")
                    // Every answer starts unselected, and the server's correct flag is kept as an
                    // int.
                    array.add(MquizAnswers(answerId, text, false, correct))
                }
                // Questions are appended and never cleared, so a second getList call would add
                // duplicates.
                data.add(Mquiz(q.getString("question_id"), q.getString("number"), q.getString("question_name"), 0, pref.getString("color", "#ff5266"),false, array))
            }
            progress.indeterminateDrawable.setColorFilter(Color.parseColor(pref.getString("color", "#ff5266")), PorterDuff.Mode.SRC_IN)
            progress.setBackgroundColor(Color.parseColor("#D2D7D3"))
            progress.progressDrawable.setColorFilter(Color.parseColor(pref.getString("color", "#ff5266")), PorterDuff.Mode.SRC_IN)
            // On first load page is 0; max is then set to the question count.
            progress.progress = page
            progress.max = data.size
            setProgress()
        }, Response.ErrorListener
        {
            Log.e("uziidaa", it.toString())
        })
        // Volley delivers the listener on the main thread, so the views can be updated directly
        // inside it.
        APP.getInstance().addToRequestQueue(stringRequest)
    }

    fun date(): String{
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern)
        return simpleDateFormat.format(Date())
    }

    var id: String = ""
    var data: ArrayList<Mquiz> = ArrayList()
    var page: Int = 0

    /**
     * The result view is chosen only when every question is chosen. With empty data the loop does
     * not run, done stays true and Fresult shows 0/0. With 5 questions and 2 chosen, too=2 and
     * Fquiz is shown with the label 2/5.
     */
    fun setProgress(){
        var too = 0
        var done = true
        for (i in 0..(data.size - 1)){
            if(data[i].chosen)
                too++
            else
                done = false
        }
        if(done)
            setFragment(Fresult(), 2, page)
        else
            setFragment(Fquiz(), 1, page)

        txtToo.text = "Асуулт$too/${data.size}"
        progress.progress = too
        // The setFragment call above receives page before this increment, so the stored page is
        // one lower than the field afterwards, and the field never goes past data.size.
        if (page != data.size)
            page++
    }

    /**
     * Cancel closes the activity. OK stamps start_date with the current time, so every restart
     * that shows this dialog overwrites it.
     */
    fun dialogWarning(){
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.d_warning)
        val txt: TextView = dialog.findViewById(R.id.txt)
        txt.text = pref.getString("instruction", "")

        val btnCancel: Button = dialog.findViewById(R.id.btnCancel)
        val btnOK: Button = dialog.findViewById(R.id.btnOK)

        btnCancel.setOnClickListener{
            dialog.dismiss()
            finish()
        }
        btnOK.setOnClickListener {
            edit.putString("start_date", date()).commit()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Reuses the warning layout, but at full width with a custom animation. Its OK button also
     * overwrites start_date.
     */
    fun dialogResult(){
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.d_warning)
        dialog.window.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val txt: TextView = dialog.findViewById(R.id.txt)
        txt.text = "Та "+pref.getString("title", "")+ "тестийг бөглөж дууслаа. Үргэлжлүүлэх товчийг дарснаар тестийн үр дүнг харах боломжтой."

        val btnCancel: Button = dialog.findViewById(R.id.btnCancel)
        val btnOK: Button = dialog.findViewById(R.id.btnOK)

        btnCancel.setOnClickListener{
            dialog.dismiss()
        }
        btnOK.text = "Үргэлжлүүлэх"
        btnOK.setOnClickListener {
            edit.putString("start_date", date()).commit()
            dialog.dismiss()


        }
        dialog.show()
    }

    /**
     * type 1 slides vertically and type 0 slides horizontally. Any other value, such as the 2 used
     * for Fresult, adds no custom animation. The page is written before the transaction is
     * committed.
     */
    fun setFragment(f: Fragment, type: Int, page: Int){
        val fm: FragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fm.beginTransaction()
        when (type) {
            1 -> ft.setCustomAnimations(R.anim.slide_down_enter, R.anim.slide_up_exit)
            0 -> ft.setCustomAnimations(R.anim.slide_left_enter,R.anim.slide_right_exit)
        }
        edit.putInt("page", page).commit()
        ft.replace(R.id.quiz, f)
        ft.commit()
    }
}
