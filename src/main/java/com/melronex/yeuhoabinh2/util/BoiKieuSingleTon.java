/*
 * Holds one shared map from zero-based line number to line text, read from the gzip asset
 * tab3/mol/data on the first getInstance call, plus small string and index helpers. Only the
 * Context given on that first call is used to load the data; later calls return the same instance
 * and ignore their Context.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class BoiKieuSingleTon {

    private static  BoiKieuSingleTon instance =null;

    private HashMap<Integer ,String> data;

    private BoiKieuSingleTon(){

    }

    public static BoiKieuSingleTon getInstance(Context context){
        if(instance==null){
            instance = new BoiKieuSingleTon();
            instance.setData(instance.ReadFromfileGzipLineByLine("tab3/mol/data", context));

        }
        return instance;
    }

    public HashMap<Integer, String> getData() {
        return data;
    }

    private void setData(HashMap<Integer, String> data) {
        this.data = data;
    }
    public String removeHeadNumber(String s){
        // Trims, drops every comma, period and digit, then trims again: " 12. Abc, d" becomes "12
        // Abc d" after removing punctuation, then " Abc d", then "Abc d".
        return   s.trim().replace(",","").replace(".","").replaceAll("\\d","").trim();
    }
    public int getLine(int line,int currentline,int size){

        int maxx = size-1-currentline;
        if(line > maxx){

            return  maxx;
        }else{
            return line;
        }
    }
    /**
     * Keys count up from 0 in file order. An IOException stops reading and returns the lines
     * gathered so far, possibly none.
     */
    public HashMap<Integer, String> ReadFromfileGzipLineByLine(String str_file, Context context) {
        HashMap<Integer, String> ss = new HashMap<Integer, String>();
        BufferedReader reader = null;
        try {
            InputStream fileInputStream = context.getAssets().open(str_file);
            GZIPInputStream gZIPInputStream = new GZIPInputStream(fileInputStream);
            reader = new BufferedReader(new InputStreamReader( gZIPInputStream, "utf8"));
            int br =0;
            String line = reader.readLine();
            while (line != null) {
                ss.put(br++,line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            // do nothing
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        return ss;
    }
}
