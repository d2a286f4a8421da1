/*
 * Turns a Weather record into display output: a text line that joins the weather text with a
 * car-wash note, and a mipmap icon id chosen from the weatherDay code. getWeatherDrawableId calls
 * dayOrNightDescription to pick a night or day icon for codes 0 and 1, based on the hour of the
 * given Date.
 */
package com.cysarex.ichebao.utils;

import android.text.TextUtils;

import com.cysarex.ichebao.R;
import com.cysarex.ichebao.model.Weather;

import java.util.Calendar;
import java.util.Date;

public class WeatherUtil {


    /**
     * Returns "" for a null weather. Otherwise it returns the weather text, skipped if null or
     * empty, then a space and one of two notes. Only xcFlag == 1 gives "适宜洗车"; every other value,
     * 0 or negative included, gives "不适宜洗车". Example: empty weather text with xcFlag 1 yields "
     * 适宜洗车", with a leading space.
     */
    public static String getWeatherDesc(Weather weather){
        if(weather == null){
            return "";
        }

        String desc = "";
        if(!TextUtils.isEmpty(weather.weather)){
            desc = desc + weather.weather;
        }
        if(weather.xcFlag == 1){
            return desc + " 适宜洗车";

        }else {
            return desc + " 不适宜洗车";
        }

    }

    /**
     * weather must not be null, because weatherDay is read directly. A null date makes
     * dayOrNightDescription return null, so codes 0 and 1 fall through to their day icons. Any
     * code not listed, for example 32 or a negative value, maps to weather_unknow.
     */
    public static int getWeatherDrawableId(Weather weather,Date date){
        switch (weather.weatherDay){
            case 0:
                // dayOrNightDescription may run twice here, and each call works out the label
                // again from date.
                if("晚上".equals(dayOrNightDescription(date))){
                    return R.mipmap.weathernight_0;
                }else if("白天".equals(dayOrNightDescription(date))){
                    return R.mipmap.weatherday_0;
                }
                return R.mipmap.weatherday_0;

            case 1:
                if("晚上".equals(dayOrNightDescription(date))){
                    return R.mipmap.weathernight_1;
                }else if("白天".equals(dayOrNightDescription(date))){
                    return R.mipmap.weatherday_1;
                }
                return R.mipmap.weatherday_1;

            case 2:
                return R.mipmap.weatherday_2;

            case 3:
            case 4:
            case 5:
                return R.mipmap.weatherday_3;

            case 6:
                return R.mipmap.weatherday_6;

            case 7:
            case 19:
                return R.mipmap.weatherday_7;

            case 8:
            case 21:
                return R.mipmap.weatherday_8;

            case 9:
            case 10:
            case 11:
            case 12:
            case 22:
            case 23:
            case 24:
            case 25:
                return R.mipmap.weatherday_9;

            case 13:
            case 14:
                return R.mipmap.weatherday_13;

            case 15:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
                return R.mipmap.weatherday_15;

            case 18:
            case 20:
            case 29:
            case 30:
            case 31:
                return R.mipmap.weatherday_18;
            // Code 53 shares the icon used for 18, 20 and 29 to 31.
            case 53:
                return R.mipmap.weatherday_18;
            default:
                return R.mipmap.weather_unknow;
        }
    }

    /**
     * Labels the hour of date in the default time zone: hours 0 to 5 and 18 to 23 give "晚上", and
     * hours 6 to 17 give "白天". Example: 17:59 is daytime and 18:00 is night. A null date returns
     * null, not a label.
     */
    public static String dayOrNightDescription(Date date) {
        if(date == null){
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if((hour >= 0) && (hour < 6)){
            return "晚上";
        }

        if((hour >= 6) && (hour < 18)){
            return "白天";
        }

        if((hour >= 18) && (hour <= 24)){
            return "晚上";
        }

        return "";
    }

}
