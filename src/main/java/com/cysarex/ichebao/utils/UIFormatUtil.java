/*
 * Formatting helpers that turn nullable model values into display strings or write them into
 * TextViews. A missing value shows as empty text.
 */
package com.cysarex.ichebao.utils;

import android.widget.TextView;

import com.cysarex.ichebao.model.Violation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UIFormatUtil {

    public static String getRMB(Double d) {
        if (d != null) {
            return String.format("￥%.2f", d);
        } else {
            return "";
        }
    }

    public static String getPlate(String s) {
        // Inserts a middle dot after the first two characters, so 京A12345 becomes 京A·12345. Null
        // input, or input of two characters or fewer, gives an empty string.
        return (s != null && s.length() > 2) ? s.substring(0, 2) + "·" + s.substring(2) : "";
    }

    public static void setTripInfo(TextView textView, float f) {
        // Zero and negatives show "0", values under 100 keep one decimal (12.34 becomes 12.3), and
        // larger values are rounded to a whole number (123.6 becomes 124).
        if (f <= 0) {
            textView.setText("0");
        } else {
            if (f < 100) {
                textView.setText(String.format("%.1f", f));
            } else {
                textView.setText(String.format("%.0f", f));
            }
        }
    }

    public static String getNumberString(int i) {
        return String.format("%d", i);
    }

    public static String getVioDetail(Violation violation) {
        StringBuilder violationDetailStringBuilder = new StringBuilder();
        violationDetailStringBuilder.append(violation.reason);
        // The code suffix is appended only for a non-empty code. A null reason is appended as the
        // text "null".
        if (violation.code != null && !violation.code.isEmpty()) {
            violationDetailStringBuilder.append("(违法代码：")
                    .append(violation.code)
                    .append(")");
        }
        return violationDetailStringBuilder.toString();
    }

    public static void setText(TextView v, String text) {
        v.setText(text == null ? "" : text);
    }

    public static void setMonthDay(TextView v, Date date) {
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            v.setText(sdf.format(date));
        } else {
            v.setText("");
        }
    }

}
