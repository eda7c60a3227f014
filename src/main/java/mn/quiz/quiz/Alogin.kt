/*
 * Drives a sign-in screen that prefills the email and password fields from stored preferences and
 * sends a DO_LOGIN request once both are filled in. The JSON body is encrypted with the key string
 * resource, appended to the url resource and sent as a GET request through the app's shared Volley
 * queue. Each reply is decrypted with the same key. On success the user's id, name, email and
 * mobile are copied onto the APP instance, the typed credentials are saved, and Amain replaces
 * this activity. Side dialogs show a web page, an intro panel and a password-reset form that sends
 * RESET_PASS the same way.
 */
package mn.quiz.quiz

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import java.text.SimpleDateFormat
import java.util.Date

import mn.quiz.quiz.util.Encryption
import mn.quiz.quiz.util.SPSecure
import mn.quiz.quiz.view.StyleableToast

import org.json.JSONException
import org.json.JSONObject

class Alogin : AppCompatActivity() {
    internal lateinit var encryption: Encryption
    /**
     * Created once in onCreate; edit is reused for both credential writes after a successful
     * login.
     */
    lateinit var pref: SPSecure
    lateinit var edit: SPSecure.Editor
    /**
     * Loading overlay: login shows it before sending, and both the success and error listeners
     * dismiss it, so it never outlasts a reply.
     */
    lateinit var mDialog: Dialog
    lateinit var dialogWeb: Dialog
    lateinit var dialogIntro: Dialog
    lateinit var app: APP
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_login)
        app = getApplicationContext() as APP
        encryption = Encryption()
        pref = SPSecure(getApplicationContext())
        edit = pref.edit()
        mDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        mDialog.setContentView(R.layout.d_loading)
        mDialog.setCanceledOnTouchOutside(false)
        hideKeyboard()
        dialogWeb = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialogWeb.setContentView(R.layout.d_web)
        // Only width and height are widened to MATCH_PARENT on a copy of the current attributes,
        // so the dialog fills the screen and keeps the translucent theme's other settings.
        val webParams = WindowManager.LayoutParams()
        webParams.copyFrom(dialogWeb.getWindow().getAttributes())
        webParams.width = WindowManager.LayoutParams.MATCH_PARENT
        webParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogWeb.getWindow().setAttributes(webParams)

        dialogIntro = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialogIntro.setContentView(R.layout.d_intro)
        val introParams = WindowManager.LayoutParams()
        introParams.copyFrom(dialogIntro.getWindow().getAttributes())
        introParams.width = WindowManager.LayoutParams.MATCH_PARENT
        introParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogIntro.getWindow().setAttributes(introParams)
        // The empty default leaves the fields blank until a successful login has stored values.
        findViewById<EditText>(R.id.txtName).setText(pref.getString("email",""))
        findViewById<EditText>(R.id.txtPass).setText(pref.getString("pass",""))
        // Both fields must be non-empty, with no trimming, so a single space counts as input;
        // otherwise a toast is shown and no request is sent.
        findViewById<Button>(R.id.btn).setOnClickListener {
            if(!findViewById<EditText>(R.id.txtName).getText().toString().equals("")&&!findViewById<EditText>(R.id.txtPass).getText().toString().equals("")){login()}else{errorToast("Та нэр нууц үгээ оруулна уу")}
        }
        findViewById<LinearLayout>(R.id.webHudulmur).setOnClickListener {
            dialogWeb.findViewById<WebView>(R.id.web).loadUrl("http://ubbirj.ub.gov.mn/")
            // setOnClickListener replaces any earlier listener, so reopening the dialog never
            // stacks handlers.
            dialogWeb.findViewById<Button>(R.id.imgBack).setOnClickListener {dialogWeb.dismiss()}
            dialogWeb.show()
        }
        findViewById<LinearLayout>(R.id.webSudlal).setOnClickListener {
            dialogIntro.findViewById<Button>(R.id.imgBack).setOnClickListener {dialogIntro.dismiss()}
            dialogIntro.show()
        }
        // The flags are read once from txtRegister, and the underline bit is OR-ed in for both
        // links.
        val flags = findViewById<TextView>(R.id.txtRegister).paintFlags
        findViewById<TextView>(R.id.txtRegister).paintFlags = flags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.txtReset).paintFlags = flags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.txtRegister).setOnClickListener {
            startActivity(Intent(this , Aregister::class.java))
            // Finishing here takes the login screen off the back stack.
            finish()
        }
        findViewById<TextView>(R.id.txtReset).setOnClickListener {
            reset()
        }
    }
    fun errorToast(text:String){
        val st= StyleableToast.Builder(this)
        st.text(text)
        st.textColor(Color.WHITE)
        st.backgroundColor(Color.parseColor("#1F3A93"))
        st.build().show()
    }
    /**
     * Uses the device's default zone and locale with a zero-padded 24-hour clock, so 9:05:03 pm
     * renders as 21:05:03.
     */
    fun date():String{
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val simpleDateFormat = SimpleDateFormat(pattern)

        return simpleDateFormat.format(Date())
    }
    fun reset(){
        val dialog=Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.d_reset)
        dialog.setCanceledOnTouchOutside(false)
        val txtName = dialog.findViewById<EditText>(R.id.txtName)
        val btn = dialog.findViewById<Button>(R.id.btn)
        btn.setOnClickListener {
            if(txtName.length() > 4 && txtName.text.toString().contains("@")){
                // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes
                // in the email. The date needs only plain quotes because its pattern yields
                // digits, dashes, spaces and colons.
                var req = "{\n" +
                        "  \"service_action\": \"RESET_PASS\",\n" +
                        "  \"email_address\": "+JSONObject.quote(txtName.getText().toString())+",\n" +
                        "  \"request_date\": \""+date()+"\"\n" +
                        "}"
                req = encryption.Encrypt(getString(R.string.key), req)
                // The encrypted text is appended straight after the url resource and followed by
                // the os_type parameter, so the resource must end where the payload belongs.
                val request = StringRequest(Request.Method.GET, getString(R.string.url) + req + "&os_type=android", Response.Listener { res ->
                    Log.d("uziidaa", res)
                    val obj = JSONObject(encryption.Decrypt(getString(R.string.key), res))
                    errorToast(obj.getString("message"))
                    // The server message is shown either way, and the form closes only when
                    // successful is the integer 1.
                    if(obj.getInt("successful") == 1){dialog.dismiss()}

                },  Response.ErrorListener { err -> errorToast("Алдаа: " + err.toString())})

                APP.getInstance().addToRequestQueue(request)
            }else{errorToast("Та бүртгэлтэй хаягаа зөв оруулна уу")}
        }

        dialog.show()
    }
    fun login(){
        mDialog.show()
        var req: String = "{\"service_action\": \"DO_LOGIN\", \"email_address\": "+ JSONObject.quote(findViewById<EditText>(R.id.txtName).text.toString())+", \"password\": "+JSONObject.quote(findViewById<EditText>(R.id.txtPass).text.toString())+", \"request_date\": \""+date()+"\" }"
        req = encryption.Encrypt(getString(R.string.key), req)
        val request = StringRequest(Request.Method.GET, getString(R.string.url) + req + "&os_type=android", object : Response.Listener<String> {
            override fun onResponse(response: String) {
                mDialog.dismiss()
                try {
                    val json = JSONObject(encryption.Decrypt(getString(R.string.key), response))
                    // getString turns a numeric 1 into "1", so both a string and a number match
                    // here.
                    if(json.getString("successful") == "1"){
                        app.id = json.get("user_id").toString()
                        // Takes the first letter of the last name, a dot, then the first name:
                        // lastname "Ab" and firstname "Cd" give "A.Cd". An empty last name gives
                        // ".Cd".
                        app.name = json.getString("lastname").take(1)+ "." + json.getString("firstname")
                        app.email = json.getString("email")
                        app.number = json.getString("mobile")
                        // The fields are read when the reply arrives, so text edited during
                        // loading is what gets stored. commit writes synchronously.
                        edit.putString("email",findViewById<EditText>(R.id.txtName).text.toString()).commit()
                        edit.putString("pass",findViewById<EditText>(R.id.txtPass).text.toString()).commit()
                        startActivity(Intent(this@Alogin, Amain::class.java))
                        finish()
                    }else{errorToast(json.getString("message"))}
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }, object : Response.ErrorListener {
            // Unlike reset, a network failure here shows no toast and is only logged.
            override fun onErrorResponse(error: VolleyError) {
                mDialog.dismiss()
                Log.d("uziidaa", error.toString())
            }
        })
        APP.getInstance().addToRequestQueue(request)
    }
    /**
     * Does nothing unless some view currently holds focus, because the window token comes from
     * that view.
     */
    protected fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val	imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
