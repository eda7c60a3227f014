/*
 * Shows the end-of-quiz summary: for each answer option it counts how many questions had that
 * option chosen, then shows the counts as a list and as a pie chart. onCreateView connects the
 * views and header text, then calls countAnswers. countAnswers fills results, gives them to the
 * list adapter and then calls setData, which builds the chart from the same results. Rows and
 * slices share one colour list by index, so option i is drawn with colors[i] in both places.
 */
package mn.quiz.quiz.frag

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF

import mn.quiz.quiz.Aquiz
import mn.quiz.quiz.R
import mn.quiz.quiz.adap.AdapResult
import mn.quiz.quiz.model.ManswerResult

class Fresult : Fmodel() {
    lateinit var list: RecyclerView
    lateinit var adapter: AdapResult

    internal lateinit var main: Aquiz

    lateinit var chart: PieChart

    /**
     * Empty list for the first adapter, so the list has something to bind until countAnswers
     * replaces that adapter with one over results.
     */
    var data = ArrayList<ManswerResult>()

    /**
     * One entry per answer option of the first question, in option order; index y here stands for
     * option y of every question.
     */
    lateinit var results: ArrayList<ManswerResult>;
    /**
     * Hex strings that setData parses with Color.parseColor; there are eight, so rows can take a
     * colour only for indexes 0 to 7.
     */
    lateinit var colors: ArrayList<String>;

    lateinit var txtTitle: TextView;
    lateinit var txtName: TextView;
    lateinit var txtDate: TextView;
    lateinit var txtBottom: TextView;
    lateinit var txtCount: TextView;

    lateinit var btnOK: Button;
    lateinit var btnNew: Button;

    lateinit var dialogSanamj: Dialog;

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent; the fragment system attaches the returned view.
        var v = inflater!!.inflate(R.layout.f_result, null);
        main = activity as Aquiz;
        list = v.findViewById(R.id.list);
        list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        adapter = AdapResult(data);

        chart = v.findViewById(R.id.chart);

        // Colors must be filled before countAnswers runs, because each row takes the color at its
        // index.
        results = ArrayList();
        colors = ArrayList();
        colors.add("#35c2d1");
        colors.add("#d9508a");
        colors.add("#fe9507");
        colors.add("#fef778");
        colors.add("#6aa786");
        colors.add("#DCC6E0");
        colors.add("#DADFE1");
        colors.add("#E74C3C");

        txtTitle = v.findViewById(R.id.txtTitle);
        txtName = v.findViewById(R.id.txtName);
        txtDate = v.findViewById(R.id.txtDate);
        txtBottom = v.findViewById(R.id.txtBottom);
        txtCount = v.findViewById(R.id.txtCount);
        btnOK = v.findViewById(R.id.btnOK);
        btnNew = v.findViewById(R.id.btnNew);

        btnNew.setOnClickListener {
            dialogMSG("Та үр дүнгээ харахгүйгээр гарахдаа итгэлтэй байна уу?");
        }

        btnOK.setOnClickListener {
            main.setFragment(FseeResult(), 4, 1);
        }

        txtTitle.text = pref.getString("title", "");
        txtName.text = app.name;
        txtDate.text = date().substring(0, 10);
        txtBottom.text = pref.getString("title", "").capitalize() + " тестийн үр дүн";
        txtCount.text = main.data.size.toString();

        // Hides the host activity's progress widgets and sets its title bar to the results
        // heading.
        main.progress.visibility = View.GONE;
        main.txtToo.visibility = View.GONE;
        main.findViewById<TextView>(R.id.txtTitle).text = "ТЕСТИЙН ҮР ДҮН";

        countAnswers();

        return v;
    }

    /**
     * Builds the per-option tallies, shows them in the list and then draws the chart; it runs once
     * from onCreateView, so results starts empty.
     */
    fun countAnswers() {
        var x = 0;
        // Option labels come from the first question alone, so main.data must not be empty and no
        // question may have more options than the first question or more than eight.
        var sanalnumber = main.data.get(0).answers.size;
        while (x < sanalnumber) {
            results.add(ManswerResult(main.data.get(0).answers.get(x).answer, 0, colors.get(x), 0));
            x++
        }

        x = 0;
        sanalnumber = main.data.size;
        while (x < sanalnumber) {
            var y = 0;
            while (y < main.data.get(x).answers.size) {
                if (main.data.get(x).answers.get(y).chosen) {
                    results.get(y).count++;
                    // Integer percent of all questions, recomputed after every increment; e.g.
                    // option 0 chosen in 3 of 7 questions gives 300 / 7 = 42.
                    results.get(y).percent = (results.get(y).count * 100) / main.data.size
                }
                y++;
            }
            x++;
        }
        // A new adapter over results replaces the one built on the empty data list.
        adapter = AdapResult(results);
        list.adapter = adapter;
        adapter.notifyDataSetChanged();

        setData()
    }

    private fun setData() {

        // With percent values on, each slice shows its count as a share of the sum of all counts,
        // not of the question count; e.g. counts 3, 1 and 0 give 75 % and 25 %.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5f, 10f, 5f, 5f);

        chart.setDragDecelerationFrictionCoef(0.95f);


        chart.setCenterTextTypeface(Typeface.DEFAULT);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0f);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        var l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        chart.setEntryLabelColor(Color.BLACK);
        chart.setEntryLabelTextSize(12f);

        var entries = ArrayList<PieEntry>();

        for (i in 0 until results.size) {
            // The slice size is the raw count; the integer percent is passed as the entry's extra
            // data object, not as a label.
            entries.add(
                PieEntry(
                    results.get(i).count.toFloat(),
                    results.get(i).percent.toFloat()
                )
            );
        }

        var dataSet = PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(MPPointF(0f, 40f));
        dataSet.setSelectionShift(5f);

        // All eight colours are passed, and the data set assigns them by slice index, so slice i
        // gets the same colour as list row i.
        var cc = ArrayList<Int>();
        for (i in 0 until colors.size) {
            cc.add(Color.parseColor(colors.get(i)));
        }
        dataSet.setColors(cc);

        // This local variable hides the data field, which still holds the adapter's first empty
        // list.
        var data = PieData(dataSet);

        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);

        chart.invalidate();


    }

    /**
     * Builds a heading as a SpannableString, laying size, style and colour spans over fixed
     * offsets counted from the start and from the end of the text.
     */
    fun generateCenterSpannableText(): SpannableString {

        var s = SpannableString("Үр дүн");
        s.setSpan(RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(StyleSpan(Typeface.NORMAL), 14, s.length - 15, 0);
        s.setSpan(ForegroundColorSpan(Color.GRAY), 14, s.length - 15, 0);
        s.setSpan(RelativeSizeSpan(0.8f), 14, s.length - 15, 0);
        s.setSpan(StyleSpan(Typeface.ITALIC), s.length - 14, s.length, 0);
        s.setSpan(ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length - 14, s.length, 0);

        return s;
    }

    /**
     * Shows str in a full-width dialog; confirming closes the dialog and finishes the whole
     * activity, not only this fragment.
     */
    fun seeResult(str: String) {
        dialogSanamj = Dialog(activity);
        dialogSanamj.setContentView(R.layout.d_result);
        // The animation style is set before show so that it applies when the dialog opens.
        dialogSanamj.getWindow().getAttributes().windowAnimations = (R.style.DialogAnimation);
        dialogSanamj.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialogSanamj.findViewById<Button>(R.id.btnOK).setOnClickListener {
            dialogSanamj.dismiss()
            activity.finish();
        }
        dialogSanamj.findViewById<TextView>(R.id.txt).text = str;

        dialogSanamj.show();
    }
}
