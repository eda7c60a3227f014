/*
 * Robolectric tests of the quiz list, taking a quiz, the local result and the server result
 * screens, against AppTest's server. openFirstQuiz goes from the list to a started Aquiz. answer
 * taps one position per question and waits for each new Fquiz page. sendReport and serverResult go
 * on to FseeResult. The checks cover texts, the stored preferences, the JSON that Fquiz records,
 * the chart entries, the loading dialog and which activity finishes.
 */
package mn.quiz.quiz

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import mn.quiz.quiz.frag.Fmain
import mn.quiz.quiz.frag.Fquiz
import mn.quiz.quiz.frag.Fresult
import mn.quiz.quiz.frag.FseeResult
import mn.quiz.quiz.util.SPSecure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class QuizTest : AppTest() {
    /** Opens the first quiz from the list, as a logged-in user taps it. */
    private fun openFirstQuiz(): Aquiz {
        // The list request carries user_id "1", the user the server's quizzes belong to.
        app.id = "1"
        val main = start(Amain::class.java)
        val list = (main.supportFragmentManager.findFragmentById(R.id.main) as Fmain).list
        // Row 1 being bound means at least two quizzes arrived and the list is drawn.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        row(list, 0).performClick()
        assertEquals(Aquiz::class.java.name, opened(main))
        // The tap only records the intent, so a fresh Aquiz is started; it reads the quiz that the
        // tap stored.
        return start(Aquiz::class.java)
    }

    /** Answers each question with the answer at the given position. */
    private fun answer(quiz: Aquiz, vararg choices: Int) {
        var shown: Fragment? = null
        for (choice in choices) {
            // Waiting for a page other than the last one tapped keeps a round from tapping the old
            // page again. Being laid out means its answer list can bind rows.
            waitFor { quiz.supportFragmentManager.findFragmentById(R.id.quiz).let { it is Fquiz && it !== shown && it.view?.isLaidOut == true } }
            shown = quiz.supportFragmentManager.findFragmentById(R.id.quiz)
            val page = shown!!.view!!
            waitFor { page.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(choice) != null }
            row(page.findViewById(R.id.list), choice).performClick()
        }
        // After the final answer, the result fragment replaces the last page.
        waitFor { quiz.supportFragmentManager.findFragmentById(R.id.quiz) is Fresult }
    }

    @Test
    fun quizListShowsTheServersQuizzesAndATapStoresOne() {
        app.name = "D.Bat"
        val main = start(Amain::class.java)
        assertEquals("Холбогдсон: D.Bat", main.findViewById<TextView>(R.id.txtName).text.toString())
        val list = (main.supportFragmentManager.findFragmentById(R.id.main) as Fmain).list
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Стресс", text(row(list, 1), R.id.txt))
        // The second quiz shows its question count of 4.
        assertEquals("4", text(row(list, 1), R.id.txtCount))
        row(list, 1).performClick()
        assertEquals(Aquiz::class.java.name, opened(main))
        val pref = SPSecure(app)
        // Tapping row 1 stores quiz "2" with its title, colour and instruction.
        assertEquals(listOf("2", "Стресс", "#d9508a", "Сүүлийн нэг сарын байдлаа бодож хариулна уу."),
                listOf("quiz", "title", "color", "instruction").map { pref.getString(it, "") })
        main.findViewById<ImageView>(R.id.exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun quizListShowsAnErrorWhenTheServerIsDown() {
        // With the server stopped, Fmain's error listener shows a toast beginning with "Алдаа: ".
        server.stop()
        start(Amain::class.java)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Алдаа: ") == true }
    }

    @Test
    fun takingAQuizRecordsEachAnswerAndMovesOn() {
        val quiz = openFirstQuiz()
        val warning = ShadowDialog.getLatestDialog()
        assertEquals("Асуулт бүрт өөрт хамгийн тохирох хариултыг сонгоно уу.", warning.findViewById<TextView>(R.id.txt).text.toString())
        warning.findViewById<Button>(R.id.btnOK).performClick()
        // Nineteen characters is the length of the "yyyy-MM-dd HH:mm:ss" form, so OK stored a
        // start time in that form.
        assertEquals(19, SPSecure(app).getString("start_date", "").length)
        waitFor { quiz.supportFragmentManager.findFragmentById(R.id.quiz)?.view?.isLaidOut == true }
        val page = quiz.supportFragmentManager.findFragmentById(R.id.quiz)!!.view!!
        assertEquals("Та ажилдаа дуртай юу?", text(page, R.id.txt))
        // The counter starts at 0 out of 3 questions.
        assertEquals("Асуулт0/3", quiz.txtToo.text.toString())
        answer(quiz, 1, 0, 2)
        // Choices 1, 0 and 2 pick answers 112, 121 and 133 of questions 11, 12 and 13. Their
        // points of 1, 2 and 0 land in resultList in tap order.
        assertEquals("""[{"question_id":"11","answer_id":"112","correct":1},{"question_id":"12","answer_id":"121","correct":2},""" +
                """{"question_id":"13","answer_id":"133","correct":0}]""", quiz.resultList.toString())
        // In the first question only the answer at position 1 remains chosen.
        assertEquals(listOf(false, true, false), quiz.data[0].answers.map { it.chosen })
        assertEquals(3, quiz.progress.progress)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt).text.contains("дууслаа"))
        quiz.findViewById<ImageView>(R.id.back).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun cancellingTheWarningClosesTheQuiz() {
        val quiz = openFirstQuiz()
        // Cancel on the opening warning closes the quiz.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCancel).performClick()
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun ownResultCountsEachAnswerOverTheQuestions() {
        val quiz = openFirstQuiz()
        // Choices 0, 0 and 2 give two answers at position 0 and one at position 2 over three
        // questions.
        answer(quiz, 0, 0, 2)
        val result = quiz.supportFragmentManager.findFragmentById(R.id.quiz) as Fresult
        waitFor { result.list.findViewHolderForAdapterPosition(2) != null }
        assertEquals("Ажлын сэтгэл ханамж", text(result.view!!, R.id.txtTitle))
        // Two of three prints as 66% and one of three as 33%, so shares are cut down, not rounded.
        assertEquals(listOf("Тийм 2 66%", "Заримдаа 0 0%", "Үгүй 1 33%"), (0..2).map {
            row(result.list, it).let { r -> "${text(r, R.id.txt)} ${text(r, R.id.txtCount)} ${text(r, R.id.txtPercent)}" } })
        // The local chart holds the counts 2, 0 and 1, not percentages.
        assertEquals(listOf(2f, 0f, 1f), result.chart.data.dataSet.entries.map { it.value })
        assertEquals(Color.parseColor("#35c2d1"), result.chart.data.dataSet.colors[0])
        result.view!!.findViewById<Button>(R.id.btnNew).performClick()
        val ask = ShadowDialog.getLatestDialog()
        // Leaving the result screen asks first; OK then closes the quiz.
        assertEquals("Та үр дүнгээ харахгүйгээр гарахдаа итгэлтэй байна уу?", ask.findViewById<TextView>(R.id.txt).text.toString())
        ask.findViewById<Button>(R.id.btnOK).performClick()
        assertTrue(quiz.isFinishing)
    }

    private fun sendReport(vararg choices: Int): FseeResult {
        val quiz = openFirstQuiz()
        answer(quiz, *choices)
        // The result page must exist before the btnOK that sends the report is pressed.
        waitFor { quiz.supportFragmentManager.findFragmentById(R.id.quiz)?.view != null }
        quiz.findViewById<Button>(R.id.btnOK).performClick()
        waitFor { quiz.supportFragmentManager.findFragmentById(R.id.quiz) is FseeResult }
        return quiz.supportFragmentManager.findFragmentById(R.id.quiz) as FseeResult
    }

    private fun serverResult(vararg choices: Int): FseeResult {
        registerOnServer("bat@mail.mn", "secret")
        // A seeded account lets the server answer; the txt field filling up marks that the reply
        // arrived.
        return sendReport(*choices).also { result -> waitFor { result.txt.text.isNotEmpty() } }
    }

    @Test
    fun serverResultShowsTheBandAndTheSharesOfTheAnswers() {
        val result = serverResult(0, 0, 1)
        assertEquals("Сэтгэл ханамж өндөр", result.txt.text.toString())
        assertEquals("Та ажилдаа сэтгэл хангалуун байна.", result.txtTailbar.text.toString())
        assertEquals(View.VISIBLE, result.containerTailbar.visibility)
        // Choices 0, 0 and 1 give the server chart the shares 66, 33 and 0, unlike the counts on
        // the local chart.
        assertEquals(listOf(66f, 33f, 0f), result.chart.data.dataSet.entries.map { it.value })
        waitFor { result.list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("Заримдаа", text(row(result.list, 1), R.id.txt))
        result.btnOK.performClick()
        assertTrue(result.activity.isFinishing)
    }

    @Test
    fun serverResultHidesANullExplanation() {
        val result = serverResult(0, 1, 2)
        assertEquals("Сэтгэл ханамж дунд", result.txt.text.toString())
        // A null explanation from the server hides the whole explanation block.
        assertEquals(View.GONE, result.containerTailbar.visibility)
    }

    @Test
    fun serverResultStopsAskingWhenTheServerKeepsRefusing() {
        // Without a seeded account the server answers that the user is not found, and the loading
        // dialog must end up dismissed.
        val result = sendReport(0, 0, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "Алдаа: Хэрэглэгч олдсонгүй." }
        assertFalse(result.mDialog.isShowing)
    }

    @Test
    fun quizStaysOpenWhenTheServerHasNoSuchQuiz() {
        // The server knows no quiz "9", so Aquiz logs the server's message under "uziidaa" and
        // adds no page.
        SPSecure(app).edit().putString("quiz", "9").commit()
        val quiz = start(Aquiz::class.java)
        waitFor { ShadowLog.getLogsForTag("uziidaa").any { it.msg.contains("Тест олдсонгүй.") } }
        assertNull(quiz.supportFragmentManager.findFragmentById(R.id.quiz))
    }
}
