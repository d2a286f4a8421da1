/*
 * Shows violation records in item_violation rows. The ListAdapter base passes each row view and
 * Violation to setItem, which fills the reason, money, points, detail, time, place and a processed
 * status. Times arrive as strings in "yyyy-MM-dd'T'HH:mm:ss" form and are reformatted to minute
 * precision; strings that cannot be parsed are shown as received.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.Violation;
import com.cysarex.ichebao.utils.UIFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ViolationAdapter extends ListAdapter<Violation> {


    /**
     * Both colours are parsed once per adapter instead of on every row.
     */
    private int cleanedColor = Color.parseColor("#666666");
    private int unCleanedColor = Color.parseColor("#e33c44");

    public ViolationAdapter(Context context, List<Violation> items) {
        super(context, items, R.layout.item_violation);
    }


    @Override
    protected void setItem(View convertView, Violation item, int position) {
        // Child views are looked up by id through getChildView on every setItem call.
        TextView tvReason = (TextView) getChildView(convertView, R.id.tv_reason);
        TextView tvPunishMoney = (TextView) getChildView(convertView, R.id.tv_punish_money);
        TextView tvPunishPoint = (TextView) getChildView(convertView, R.id.tv_punish_point);
        TextView tvDetail = (TextView) getChildView(convertView, R.id.tv_detail);
        TextView tvTime = (TextView) getChildView(convertView, R.id.tv_time);
        TextView tvArea = (TextView) getChildView(convertView, R.id.tv_area);
        TextView tvStatus = (TextView) getChildView(convertView, R.id.tv_status);

        tvReason.setText(item.kindDesc);
        tvPunishMoney.setText(UIFormatUtil.getNumberString(item.money));
        tvPunishPoint.setText(UIFormatUtil.getNumberString(item.points));
        tvDetail.setText(UIFormatUtil.getVioDetail(item));
        tvTime.setText(getVioTimeStr(item));
        tvArea.setText(item.city + " " + item.area);

        // Only cleaned equal to 0 counts as unprocessed and uses unCleanedColor; any other value
        // shows as processed with cleanedColor.
        if (item.cleaned == 0) {
            tvStatus.setText("未处理");
            tvStatus.setTextColor(unCleanedColor);
        } else {
            tvStatus.setText("已处理");
            tvStatus.setTextColor(cleanedColor);
        }
    }

    private String getVioTimeStr(Violation vio) {


        // Parsing and formatting both use UTC, so the clock time is unchanged: the "T" becomes a
        // space and the seconds are dropped. New formatters are built on every call.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        toFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String happenTime = vio.happenTime;
        try {
            Date date = fromFormat.parse(happenTime);
            return toFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return happenTime;
        }
    }

}
