/*
 * Drives every calculator on UnitExchangeActivity through its dialog: a button click opens it, the
 * topmost window's views are walked in layout order to find its text fields, values are typed in,
 * and the dialog's first text is read as the result or hint. No confirm is pressed, so the message
 * must already follow the typed text. Each calculator gets a valid input and one out of range or
 * not a number.
 */
package com.alrovel.druler.calc;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.ui.UnitExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Each calculator of 实用计算器 — typed inputs give the result in the dialog message, out-of-range inputs the hint. */
@RunWith(RobolectricTestRunner.class)
public class CalcRangesTest {
    /**
     * Built once inside the test and reused for every calculator.
     */
    private UnitExchangeActivity activity;

    /** Taps the calculator's button, types the values into its dialog's fields and returns the message shown. */
    private String calc(int button, String... values) {
        activity.findViewById(button).performClick();
        // The last entry of the window list is the dialog just opened.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        List<TextView> texts = new ArrayList<>();
        // Depth-first collection keeps layout order, so field i gets value i and the first text
        // found is the message.
        collect(windows.get(windows.size() - 1), texts);
        List<EditText> fields = new ArrayList<>();
        for (TextView t : texts) {
            if (t instanceof EditText) fields.add((EditText) t);
        }
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        return texts.get(0).getText().toString();
    }

    /**
     * EditText is a TextView, so fields land in this same list and are picked out afterwards.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void eachCalculatorComputesAndRejectsOutOfRange() {
        activity = Robolectric.buildActivity(UnitExchangeActivity.class).setup().get();
        // a screen size from diagonal and ratio; a lone "." is no number
        assertEquals("宽：121.76cm\n高：68.49cm", calc(R.id.easy_button, "55", "1.7778"));
        assertEquals("请输入正确的参数", calc(R.id.easy_button, "55", "."));
        // diagonal inches and ratio; zero height gives an infinite ratio
        assertEquals("英寸：19.69\n宽高比:0.75", calc(R.id.math_button1, "30", "40"));
        assertEquals("英寸：11.81\n宽高比:∞", calc(R.id.math_button1, "30", "0"));
        // blood pressure by age 16-65, whole years
        assertEquals("收缩压：男 115 女 112\n舒张压：男 75 女 73", calc(R.id.math_button2, "30"));
        // 66 is one past the 16-65 range, and 30.5 is refused as not a whole year.
        assertEquals("请输入年龄(16-65岁)", calc(R.id.math_button2, "66"));
        assertEquals("请输入正确的参数", calc(R.id.math_button2, "30.5"));
        // body measurements for 110-200 cm
        assertEquals("身高：170cm\n胸围：90cm\n腰围：62cm\n臀围：96cm", calc(R.id.math_button3, "170"));
        assertEquals("请输入110cm-200cm以内的身高", calc(R.id.math_button3, "109"));
        // BMI: height 110-200 cm, weight at least 25 kg
        assertEquals("BMI指数：22.49\n标准身材\n据统计，BMI指数在22的人寿命最长，加油。", calc(R.id.math_button4, "170", "65"));
        assertEquals("BMI指数：31.14\n轻度超重身材", calc(R.id.math_button4, "170", "90"));
        assertEquals("请输入110cm-200cm以内的身高", calc(R.id.math_button4, "201", "65"));
        assertEquals("请输入大于25kg的体重", calc(R.id.math_button4, "170", "24"));
        // height from a 10-29 cm shoe
        assertEquals("鞋长：25.0cm\n身高:171.70cm", calc(R.id.math_button5, "25"));
        assertEquals("请输入鞋长(10-29cm)", calc(R.id.math_button5, "30"));
        // best viewing distance; a zero resolution gives an infinite distance
        assertEquals("最佳观影距离：188.89cm", calc(R.id.life_button3, "60", "1080"));
        assertEquals("最佳观影距离：∞cm", calc(R.id.life_button3, "60", "0"));
    }
}
