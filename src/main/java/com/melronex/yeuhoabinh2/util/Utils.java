/*
 * Static helpers store and load string arrays in the "preferencename" SharedPreferences file,
 * using the key name_size for the length and name_i for each element. An optional pass uses jsoup
 * to turn links into onclick calls before storing. Instance helpers read text assets, plain or
 * gzip, into a single string, and a static helper parses a query string into a map.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {


    public static boolean saveArrayC(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The length is written alongside the elements. Keys from an earlier, longer array stay in
        // place, but loadArray reads only up to the new size. commit writes synchronously and
        // returns whether it succeeded.
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }
    public static boolean saveArrayConvert(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, convertAHref(array[i]));
        return editor.commit();
    }

    public static String[] loadArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", 0);
        // A missing size yields an empty array; a missing element yields null at its index.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }

    // chuyển url thành onclick
    private static String convertAHref(String str) {
        Document document = Jsoup.parse(str);
        // Only anchors with class "a" get an onclick calling openMolUrl with their href;
        // afterwards every anchor loses its href. The body's inner HTML is returned as jsoup
        // serializes it.
        Elements elements = document.select("a.a");
        for (Element element : elements) {
            element.attr("onclick", "openMolUrl('" + element.select("a").attr("href") + "')");
        }
        document.select("a").removeAttr("href");
        return document.body().html();
    }

    public static Map<String, String> getQueryMap(String query) {
        // Each pair must contain "=" followed by a value. Text after a second "=" is dropped,
        // values are not URL-decoded, and a repeated name keeps its last value; for example,
        // "a=1&b=2" gives a→1 and b→2.
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }
    /**
     * Lines are joined with no separator, so line breaks are lost. An IOException, such as a
     * missing asset, returns whatever was read so far, often "".
     */
    public String ReadFromfile(String str_file, Context context) {
        String ss = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(str_file), "UTF-8"));
            String mLine = reader.readLine();
            while (mLine != null) {
                ss = ss.concat(mLine);
                mLine = reader.readLine();
            }
        } catch (IOException e) {
            // do nothing
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return ss;
    }

    /**
     * Same joining and error handling as ReadFromfile, but the asset is read through a
     * GZIPInputStream.
     */
    public String ReadFromfileGzip(String str_file, Context context) {
        String ss = "";
        BufferedReader reader = null;
        InputStream fileInputStream = null;
        try {
            fileInputStream = context.getAssets().open(str_file);
            GZIPInputStream gZIPInputStream = new GZIPInputStream(fileInputStream);
            reader = new BufferedReader(new InputStreamReader( gZIPInputStream, "utf8"));


            String line = reader.readLine();
            while (line != null) {
                ss = ss.concat(line);
                line = reader.readLine();
            }

        } catch (IOException e) {
            // do nothing
        } finally {
            // Closing the reader also closes the streams under it; the raw stream is closed
            // directly only when the reader was never built.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        return ss;
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
