/*
 * Static helpers shared by the library. They compute a lookback cut-off date from the
 * "schooldays_prefs" preferences, save and restore HTTP cookies in those same preferences as
 * Base64 text of a serialized array, and provide dp conversion and colour brightness checks.
 * Cookies must be written by saveSharedPreferencesCookies for loadSharedPreferencesCookie to read
 * them back, since both use the "cookies" key and the same encoding.
 */
package com.belmelio.homeroom_library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UtilityMethods {

    /**
     * Private, so the class is used only through its static methods.
     */
    private UtilityMethods(){

    }
    /**
     * Gets the backward limit date.
     *
     * @return the backward limit date
     */
    public static Date getBackwardLimitDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("schooldays_prefs",
                Context.MODE_PRIVATE);
        // One day is added to the stored setting, so the default of 30 gives 31 days back.
        int days_back = prefs.getInt("days_back_setting", 30) + 1;
        // A setting of 99 or more gives 100 or more here and is widened to 9999 days, while a
        // setting of 98 gives exactly 99 days.
        if(days_back > 99) days_back = 9999;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, (days_back * -1));
        return cal.getTime();
    }

    public static void saveSharedPreferencesCookies(List<HttpCookie> cookies, Context context) {
        // Each HttpCookie is wrapped in a SerializableCookie so the whole array can go through
        // Java object serialization.
        SerializableCookie[] serializer = new SerializableCookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++) {
            SerializableCookie serializableCookie = new SerializableCookie(cookies.get(i));
            serializer[i] = serializableCookie;
        }
        SharedPreferences prefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        byte[] data = null;

        try {
            ObjectOutputStream objectOutput = new ObjectOutputStream(arrayOutputStream);
            objectOutput.writeObject(serializer);
            data = arrayOutputStream.toByteArray();
            objectOutput.close();
            arrayOutputStream.close();

            // Encode Cookies to store them in SharedPreferences
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
            base64OutputStream.write(data);
            base64OutputStream.close();
            byteArrayOutputStream.close();

            // Save cookies in SharedPreferences
            editor.putString("cookies", new String(byteArrayOutputStream.toByteArray()));
            // apply writes in the background. On an IOException nothing is stored and the previous
            // value stays.
            editor.apply();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<HttpCookie> loadSharedPreferencesCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);

        // The "{}" default is two bytes long, so a missing key, like an empty string, returns null
        // rather than an empty list. A saved empty array still decodes to an empty list.
        byte[] bytes = prefs.getString("cookies", "{}").getBytes();
        if (bytes.length == 0 || bytes.length == 2) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        Base64InputStream base64InputStream = new Base64InputStream(byteArrayInputStream, Base64.DEFAULT);
        List<HttpCookie> cookies = new ArrayList<>();
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(base64InputStream);
            SerializableCookie[] serializer = (SerializableCookie[]) objectInputStream.readObject();

            for (SerializableCookie serializableCookie : serializer) {
                HttpCookie cookie = serializableCookie.getCookie();
                cookies.add(cookie);
            }
            objectInputStream.close();
        }catch(Exception e){
            cookies = null;
            e.printStackTrace();
        }
        return cookies;
    }

    public static float dp_to_px(Context cntxt, int dp_value) {
        // For example, at a display density of 2.0, 16 dp gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_value, cntxt.getResources().getDisplayMetrics());
    }
    public static boolean isBrightColor(int color) {
        boolean rtnValue = false;

        // Fully transparent, the value 0, counts as bright without weighing the channels.
        if(Color.TRANSPARENT==color)
            rtnValue = true;
        else {
            int[] rgb = {Color.red(color), Color.green(color), Color.blue(color)};

            // get the sqrt( (.241 * R^2) + (.691 * G^2) + (.068 * B^2) )
            int brightness  = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1]
                    * rgb[1] * .691 + rgb[2] * rgb[2] * .068);

            // color is light
            if (brightness >= 200) {
                rtnValue = true;
            }
        }

        return rtnValue;
    }
}
