/*
 * Robolectric tests of the splash, login, password reset, registration and info screens, run
 * against the QuizServer that AppTest starts. Each test drives real activities by typing into
 * fields and clicking. It then pumps the main looper until the Volley reply arrives and checks the
 * next started activity, the latest toast, open dialogs or stored values. registerOnServer seeds
 * an account where a test needs one.
 */
package mn.quiz.quiz

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.time.Duration
import mn.quiz.quiz.util.SPSecure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    @Test
    fun splashShowsHalfWideSquareLogoThenLogin() {
        // The logo must be a square half the screen wide, and Alogin must start after a delay of
        // more than 1400 ms and at most 1500 ms.
        val splash = start(Asplash::class.java)
        val logo = splash.findViewById<ImageView>(R.id.img).layoutParams
        val width = splash.resources.displayMetrics.widthPixels
        assertEquals(width / 2, logo.width)
        assertEquals(width / 2, logo.height)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // At 1400 ms nothing has started yet; 100 ms more makes 1500 ms, by which point Alogin has
        // started and the splash is finishing.
        assertNull(opened(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(Alogin::class.java.name, opened(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginStoresTheUserAndOpensTheQuizList() {
        // The seeded account yields id "1", name "D.Bat" and number "99112233" in APP after login.
        registerOnServer("bat@mail.mn", "secret")
        val login = start(Alogin::class.java)
        type(login, R.id.txtName, "bat@mail.mn")
        type(login, R.id.txtPass, "secret")
        login.findViewById<Button>(R.id.btn).performClick()
        // Login waits for the server's reply, so the start of Amain is awaited rather than read at
        // once.
        assertEquals(Amain::class.java.name, waitForStart(login))
        assertEquals("1", app.id)
        assertEquals("D.Bat", app.name)
        assertEquals("99112233", app.number)
        // A second login screen arrives filled with the same e-mail and password, which shows
        // login keeps both.
        val again = start(Alogin::class.java)
        assertEquals("bat@mail.mn", again.findViewById<EditText>(R.id.txtName).text.toString())
        assertEquals("secret", again.findViewById<EditText>(R.id.txtPass).text.toString())
    }

    @Test
    fun loginNeedsBothFieldsAndTheRightPassword() {
        registerOnServer("bat@mail.mn", "secret")
        val login = start(Alogin::class.java)
        type(login, R.id.txtName, "bat@mail.mn")
        // With the password empty, the toast is already shown when the click returns, so the check
        // runs without a request.
        login.findViewById<Button>(R.id.btn).performClick()
        assertEquals("Та нэр нууц үгээ оруулна уу", ShadowToast.getTextOfLatestToast())
        type(login, R.id.txtPass, "wrong")
        login.findViewById<Button>(R.id.btn).performClick()
        // The wrong-password message comes from the server reply, so the test waits for the toast
        // text to change first.
        waitFor { ShadowToast.getTextOfLatestToast() != "Та нэр нууц үгээ оруулна уу" }
        assertEquals("И-мэйл хаяг эсвэл нууц үг буруу байна.", ShadowToast.getTextOfLatestToast())
        assertNull(opened(login))
    }

    /**
     * Opens the reset dialog through txtReset, types the address and submits it. It returns the
     * dialog so the caller can check whether it closed.
     */
    private fun resetWith(login: Alogin, address: String): Dialog {
        login.findViewById<TextView>(R.id.txtReset).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.txtName).setText(address)
        dialog.findViewById<Button>(R.id.btn).performClick()
        return dialog
    }

    @Test
    fun resetAnswersWithTheServersMessageAndCloses() {
        registerOnServer("bat@mail.mn", "secret")
        val dialog = resetWith(start(Alogin::class.java), "bat@mail.mn")
        // A known address closes the dialog once the server answers, and the toast carries the
        // address.
        waitFor { !dialog.isShowing }
        assertEquals("Нууц үг сэргээх заавар bat@mail.mn хаяг руу илгээгдлээ.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetChecksTheAddressThenKeepsTheDialogForAnUnknownOne() {
        val login = start(Alogin::class.java)
        // "a@b" is refused before any request, so its toast can be checked at once.
        resetWith(login, "a@b")
        assertEquals("Та бүртгэлтэй хаягаа зөв оруулна уу", ShadowToast.getTextOfLatestToast())
        val dialog = resetWith(login, "nobody@mail.mn")
        waitFor { ShadowToast.getTextOfLatestToast() == "Бүртгэлгүй хаяг байна." }
        // An address the server does not know shows its message while the dialog stays open.
        assertTrue(dialog.isShowing)
    }

    /**
     * Checks that txtRegister starts Aregister, then fills and submits a fresh Aregister. repass
     * defaults to the same value as the password.
     */
    private fun fillRegister(number: String, repass: String = "secret"): Aregister {
        val login = start(Alogin::class.java)
        login.findViewById<TextView>(R.id.txtRegister).performClick()
        assertEquals(Aregister::class.java.name, opened(login))
        // Robolectric records the started intent without launching it, so the screen is started
        // here by hand.
        val register = start(Aregister::class.java)
        listOf(R.id.txtMail to "bat@mail.mn", R.id.txtPass to "secret", R.id.txtRepass to repass, R.id.txtName to "Bat",
                R.id.txtOvog to "Dorj", R.id.txtNumber to number).forEach { (id, text) -> type(register, id, text) }
        register.findViewById<Button>(R.id.btnRegister).performClick()
        return register
    }

    @Test
    fun registerStoresTheAccountAndOpensLoginFilledIn() {
        // An eight-digit number passes the field checks and the server accepts the address.
        val register = fillRegister("99112233")
        assertEquals(Alogin::class.java.name, waitForStart(register))
        assertEquals("Та амжилттай бүртгүүллээ. Та нэвтрэх хэсгээр нэвтэрнэ үү.", ShadowToast.getTextOfLatestToast())
        val login = start(Alogin::class.java)
        assertEquals("bat@mail.mn", login.findViewById<EditText>(R.id.txtName).text.toString())
        // Registration stores the password under "pass" in the encrypted preferences.
        assertEquals("secret", SPSecure(app).getString("pass", ""))
    }

    @Test
    fun registerChecksTheFieldsAndATakenAddress() {
        // A seven-digit number is refused locally, so its toast appears without waiting.
        val short = fillRegister("9911223")
        assertEquals("Та дээрх талбаруудыг үнэн зөв бөглөнө үү.", ShadowToast.getTextOfLatestToast())
        // The same address seeded with another password makes the next registration meet a taken
        // address.
        registerOnServer("bat@mail.mn", "other")
        val taken = fillRegister("99112233")
        waitFor { ShadowToast.getTextOfLatestToast() == "Энэ хаягаар бүртгэл үүссэн байна." }
        assertNull(opened(taken))
        // A repeated password that differs is refused with the same field message as the short
        // number.
        fillRegister("99112233", repass = "secret2")
        assertEquals("Та дээрх талбаруудыг үнэн зөв бөглөнө үү.", ShadowToast.getTextOfLatestToast())
        // Back on the first registration screen starts Alogin.
        short.findViewById<Button>(R.id.btnBack).performClick()
        assertEquals(Alogin::class.java.name, opened(short))
    }

    @Test
    fun infoDialogsShowTheirPageAndClose() {
        val login = start(Alogin::class.java)
        // webHudulmur opens a full-width dialog whose WebView loads that page, and imgBack closes
        // it.
        login.findViewById<LinearLayout>(R.id.webHudulmur).performClick()
        val web = ShadowDialog.getLatestDialog()
        assertEquals("http://ubbirj.ub.gov.mn/", shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        assertEquals(android.view.WindowManager.LayoutParams.MATCH_PARENT, web.window!!.attributes.width)
        web.findViewById<Button>(R.id.imgBack).performClick()
        assertFalse(web.isShowing)
        // webSudlal opens a second dialog that imgBack also closes.
        login.findViewById<LinearLayout>(R.id.webSudlal).performClick()
        val intro = ShadowDialog.getLatestDialog()
        assertTrue(intro.isShowing)
        intro.findViewById<Button>(R.id.imgBack).performClick()
        assertFalse(intro.isShowing)
    }
}
