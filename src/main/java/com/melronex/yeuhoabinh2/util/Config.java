/*
 * Builds the HTML shown for a reading. loadDataFromUrl turns query parameters into a two-digit
 * score via calLove, picks the asset named by the reading type and score, and passes it with a
 * heading to loadFullHtml. loadFullHtml loads the body, applies placeholder entries, inserts ads
 * through the inherited insertAds and wraps the result in the result.html template. The two
 * loadBodyHtml variants return a body without the template: one from a file, and one assembled
 * from three numbered image-and-text blocks.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R;

import java.util.HashMap;
import java.util.Map;

public class Config extends BaseConfig {
    private static final String TAG = "BaseConfig";

    /**
     * Indexed by tittle_tab; the chosen title appears in the heading and also feeds the score.
     */
    private final String[] titles = new String[]{"Duyên phận", "Tâm đầu ý hợp", "Tương lai"};


    public String loadDataFromUrl(String url, Context context) {
        if (url==null)
            return "";
        // The query must carry kieuboi, nam and nu. A "+" in a name becomes a space, and any
        // kieuboi other than yeu or nang keeps title index 0.
        Uri uri = Uri.parse(url);
        String filename = "mol/mol";
        String kieuboi = uri.getQueryParameter("kieuboi");
        String nam = uri.getQueryParameter("nam");
        String nu = uri.getQueryParameter("nu");
        nam = nam.replace("+", " ");
        nu = nu.replace("+", " ");
        int tittle_tab = 0;
        if (kieuboi.equals("yeu"))
            tittle_tab = 1;
        else if (kieuboi.equals("nang"))
            tittle_tab = 2;

        String num = calLove(nam, nu, tittle_tab);


        // The asset name joins the type and the score; for example, kieuboi yeu with score 56
        // gives mol/molyeu56.
        filename = filename + kieuboi + num;
        HashMap<String, String> stringHashMap = new HashMap<String, String>();

        // Names are HTML-encoded before going into the heading; loadFullHtml prepends #head and
        // appends #end.
        stringHashMap.put("#head", "<h2>Kết quả:</h2>" + "<h2>Nam: "+TextUtils.htmlEncode(nam)+" - Nữ: "+TextUtils.htmlEncode(nu)+"</h2> <break />" +
                "<h2>" + titles[tittle_tab] + "</h2><br />" + "<font size=\"5\" color=\"red\"><b>" + num + "%</b></font><br /><br />");
        stringHashMap.put("#end", "<br />");
        return loadFullHtml(context, filename, true, stringHashMap, null,null);
    }

    private String calLove(String nam, String nu, int tittle_tab) {

        // The score depends on both names and the title, with all whitespace removed and the text
        // lowercased.
        String str = "Nam"+nam+titles[tittle_tab]+"Nữ"+nu;
        str = str.replaceAll("\\s+","").toLowerCase();

        if( str.length() > 0) {
            String ln = "";
            // Each character becomes its decimal code, all concatenated: "ab" gives "9798".
            for (int i = 0; i < str.length(); i++) {
                ln += (int) str.charAt(i);
            }
            // sum neighbouring digits until at most two digits remain
            while (ln.length() > 2) {
                String tmp = "";
                for (int i = 0; i < ln.length() - 1; i++) {
                    int n = Integer.parseInt(String.valueOf(ln.charAt(i))) + Integer.parseInt(String.valueOf(ln.charAt(i + 1)));
                    // A sum of 10 or more is folded by subtracting 9, so each digit stays single
                    // and each pass is one digit shorter: "9798" gives 16→7, 16→7, 17→8 = "778",
                    // then 14→5, 15→6 = "56".
                    if (n >= 10) {
                        n = n - 9;
                    }
                    tmp += String.valueOf(n);
                }
                ln = tmp;
            }
            return ln;
        }else {
            return "0";
        }
    }


    /**
     * A null or empty bd is read from the asset filename, gzip or plain; a given bd is used as is.
     * The template is result.html, or prefix/result.html when prefix is non-empty.
     */
    public String loadFullHtml(Context context, String filename, boolean isGZip, HashMap<String, String> stringHashMap, String bd, String prefix) {
        logFirebase(context, filename);

        String rs;
        if(bd==null || bd.length()==0) {

            Log.d(TAG, "filenames = " + filename);
            if (isGZip)
                bd = new Utils().ReadFromfileGzip(filename, context);
            else
                bd = new Utils().ReadFromfile(filename, context);
            Log.d(TAG, "body = " + bd);
            Log.d(TAG, "body length: " + bd.length());
        }
        String result_html = "result.html";


        if(prefix!=null && !prefix.isEmpty())
            result_html=prefix+"/"+result_html;
        result_html = new Utils().ReadFromfile(result_html, context);
        Log.d(TAG, "result = " + result_html);


        // A body that is blank after trimming is replaced by the page_not_found string and gets no
        // placeholders or ads.
        if (bd.trim().length() == 0)
            bd = context.getString(R.string.page_not_found);
        else {
            // #head and #end are wrapped around the body, and any other key is replaced literally
            // wherever it occurs. Entries run in HashMap iteration order, which is unspecified.
            for (Map.Entry<String, String> entry : stringHashMap.entrySet()) {
                if (entry.getKey().equals("#head")) {
                    bd = entry.getValue() + bd;
                } else if (entry.getKey().equals("#end")) {
                    bd = bd + entry.getValue();
                } else {
                    bd = bd.replace(entry.getKey(), entry.getValue());
                }
            }
            bd = insertAds(bd, context);
        }


        // Every "###" in the template receives the body, not just the first.
        rs = result_html.replace("###", bd);

        Log.d(TAG, "rs.length() = " + rs.length());
        return rs;
    }


    /**
     * Unlike loadFullHtml, this applies placeholders before the blank check, so a non-empty #head
     * or #end keeps the body from becoming page_not_found.
     */
    public String loadBodyHtml(Context context, String filename, boolean isGZip, HashMap<String, String> stringHashMap, String bd) {
        logFirebase(context, filename);

        if(bd==null || bd.length()==0) {
            Log.d(TAG, "filenames = " + filename);
            if (isGZip)
                bd = new Utils().ReadFromfileGzip(filename, context);
            else
                bd = new Utils().ReadFromfile(filename, context);
            Log.d(TAG, "body = " + bd);
            Log.d(TAG, "body length: " + bd.length());
        }

        for (Map.Entry<String, String> entry : stringHashMap.entrySet()) {
            if (entry.getKey().equals("#head")) {
                bd = entry.getValue() + bd;
            } else if (entry.getKey().equals("#end")) {
                bd = bd + entry.getValue();
            } else {
                bd = bd.replace(entry.getKey(), entry.getValue());
            }
        }
        if (bd.trim().length() == 0)
            bd = context.getString(R.string.page_not_found);
        else {
            bd = insertAds(bd, context);
        }
        Log.d(TAG, "bd= "+bd);

        return bd;
    }


    /**
     * With isGZip, filename is not read. listRand must hold at least three ids; each id gives an
     * image tab3/images/<id>.jpg and text from the gzip asset tab3/mol/mol_<id>. A link that calls
     * reload() follows the three blocks.
     */
    public String loadBodyHtml(Context context, String filename, boolean isGZip, String[] listRand) {
        logFirebase(context, filename);
        String bd = "";
        if (isGZip) {
            String html_content = "<center><div><img src=\"file:///android_asset/tab3/images/#1.jpg\"><br/>#2<br/></div><center>";

            bd += html_content.replace("#1", listRand[0]).replace("#2", new Utils().ReadFromfileGzip("tab3/mol/mol_" + listRand[0], context))
                    +html_content.replace("#1", listRand[1]).replace("#2", new Utils().ReadFromfileGzip("tab3/mol/mol_" + listRand[1], context))
                    +html_content.replace("#1", listRand[2]).replace("#2", new Utils().ReadFromfileGzip("tab3/mol/mol_" + listRand[2], context));

            bd += "                    <a onclick=\"reload();\" class=\"link_block_lag\">XEM TIẾP CHO NGƯỜI KHÁC</a>\n";
        } else {
            bd = new Utils().ReadFromfile(filename, context);
        }

        System.out.println("body = "+bd);
        // Relative image paths are rewritten to point into the tab3/images asset folder.
        bd= bd.replace("<img src=\"images/", "<img src=\"file:///android_asset/tab3/images/");
        if (bd.trim().length() == 0)
            bd = context.getString(R.string.page_not_found);
        else {
            bd = insertAds(bd, context);
        }

        return bd;
    }

}
