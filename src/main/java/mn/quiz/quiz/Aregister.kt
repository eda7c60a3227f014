/*
 * Registration screen that checks six input fields, builds a JSON registration request from them,
 * encrypts it with a key from string resources and sends it as a GET through the request queue
 * from APP.getInstance(). The response is decrypted and parsed as JSON. On success the returned
 * email and the typed password are written through the SPSecure editor and the screen hands over
 * to Alogin. Otherwise the server's message is shown in a toast. The three lateinit fields are set
 * in onCreate, and the response callback relies on them, so register must only run after onCreate.
 */
package mn.quiz.quiz

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import android.widget.EditText
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import mn.quiz.quiz.util.Encryption
import mn.quiz.quiz.util.SPSecure
import mn.quiz.quiz.view.StyleableToast
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

class Aregister : AppCompatActivity() {
    lateinit var encryption: Encryption
    lateinit var pref: SPSecure
    lateinit var edit: SPSecure.Editor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_register)
        encryption = Encryption()
        pref = SPSecure(applicationContext)
        // One editor is taken here and reused by the response callback for both writes.
        edit = pref.edit()

        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            // Registration runs only when the email is longer than 5 characters, each password and
            // name field has at least 2, the two passwords match, and the number is exactly 8
            // characters.
            if (findViewById<EditText>(R.id.txtMail).text.toString().length > 5 &&
                    findViewById<EditText>(R.id.txtPass).text.toString().length > 1 &&
                    findViewById<EditText>(R.id.txtRepass).text.toString().length > 1 &&
                    findViewById<EditText>(R.id.txtRepass).text.toString() == findViewById<EditText>(R.id.txtPass).text.toString() &&
                    findViewById<EditText>(R.id.txtName).text.toString().length > 1 &&
                    findViewById<EditText>(R.id.txtOvog).text.toString().length > 1 &&
                    findViewById<EditText>(R.id.txtNumber).text.toString().length == 8) {
                register()
            } else {
                // The user gets one generic message and is not told which field failed the check.
                errorToast("Та дээрх талбаруудыг үнэн зөв бөглөнө үү.")
            }
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            startActivity(Intent(this, Alogin::class.java))
            // Finishing removes this screen from the back stack, so pressing back on the login
            // screen does not return here.
            finish()
        }
    }

    /**
     * This toast is used for both errors and success messages, always with the same white text on
     * a blue background.
     */
    fun errorToast(text:String){
        StyleableToast.Builder(this)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(Color.parseColor("#1F3A93"))
                .build()
                .show()
    }

    fun date():String{
        val pattern = "yyyy-MM-dd HH:mm:ss"
        // The pattern uses the 24-hour clock and the device's default locale and time zone, with
        // zero-padded fields such as 09:05:03.
        val simpleDateFormat = SimpleDateFormat(pattern)
        return simpleDateFormat.format(Date())
    }

    // escapes a value so it can sit inside a JSON string literal
    private fun esc(s: String): String {
        // JSONObject.quote returns the escaped text wrapped in double quotes, and the substring
        // drops those two quotes; for example a"b becomes a\"b.
        val quoted = JSONObject.quote(s)
        return quoted.substring(1, quoted.length - 1)
    }

    fun register(){
        // The date is not passed through esc because its pattern produces only digits, dashes, a
        // space and colons.
        val str = String.format("{\"service_action\": \"DO_REGISTER\", \"email_address\": \"%s\", \"password\": \"%s\",\"first_name\": \"%s\", \"last_name\": \"%s\", \"mobile_number\": \"%s\", \"request_date\": \"%s\" }",
                esc(findViewById<EditText>(R.id.txtMail).text.toString()), esc(findViewById<EditText>(R.id.txtPass).text.toString()), esc(findViewById<EditText>(R.id.txtName).text.toString()), esc(findViewById<EditText>(R.id.txtOvog).text.toString()), esc(findViewById<EditText>(R.id.txtNumber).text.toString()), date())
        val encrypted = encryption.Encrypt(getString(R.string.key), str)
        // The encrypted text is appended to the URL resource as it is, with no URL encoding, and
        // is followed by the os_type parameter.
        val request = StringRequest(Request.Method.GET, getString(R.string.url)+encrypted+"&os_type=android",
                Response.Listener<String> {
                    res ->
                    Log.d("uziidaa", encryption.Decrypt(getString(R.string.key),res))
                    // JSONObject and getString throw JSONException if the decrypted text is not
                    // JSON or a key is missing.
                    val obj = JSONObject(encryption.Decrypt(getString(R.string.key),res))
                    // Android's getString turns a numeric 1 into "1", so either form of the flag
                    // counts as success.
                    if(obj.getString("successful")=="1"){
                        errorToast("Та амжилттай бүртгүүллээ. Та нэвтрэх хэсгээр нэвтэрнэ үү.")
                        // Each commit writes synchronously. The email comes from the server
                        // response, but the password comes from the text field.
                        edit.putString("email", obj.getString("email_address")).commit()
                        edit.putString("pass", findViewById<EditText>(R.id.txtPass).text.toString()).commit()
                        startActivity(Intent(applicationContext, Alogin::class.java))
                        finish()
                    }else{
                        errorToast(obj.getString("message"))
                    }
                },
                Response.ErrorListener {
                    // Network errors are only logged, and the user sees no message.
                    err ->
                    Log.e("uziidaa", err.toString())
                })
        APP.getInstance().addToRequestQueue(request)
    }
}
