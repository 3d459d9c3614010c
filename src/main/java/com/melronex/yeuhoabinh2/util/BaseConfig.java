/*
 * Splices ad snippets into an HTML body string. insertAds reads a slot count from the app's
 * preferences and draws one random snippet per slot from arrays stored through Utils.loadArray. It
 * splits the body with a stored regex and hands each "position#content" snippet to calcInsert,
 * which prepends or appends the content to one piece before the pieces are joined again. Snippets
 * keyed by a package name are placed only when isPackageExisted finds that package installed, or
 * when the key is all.all.all, and only the first such snippet is used.
 */
package com.melronex.yeuhoabinh2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R;

import java.util.List;
import java.util.Random;

import static com.melronex.yeuhoabinh2.SplashActivityKt.SPF_MOL_AD_CONTENT;
import static com.melronex.yeuhoabinh2.SplashActivityKt.SPF_MOL_AD_CONTENT_LENGTH;
import static com.melronex.yeuhoabinh2.SplashActivityKt.SPF_MOL_AD_REGEX;
import static com.melronex.yeuhoabinh2.SplashActivityKt.SPF_MY_PREFS_FILE;

public class BaseConfig {
    private static final String TAG = "BaseConfig";


    public static final String SEND_MESSAGE = "sample-site.example";
    public static final String URL_HOME_HEAD="file:///android_asset/index_head.jsp";
    public static final String URL_HOME_END="file:///android_asset/index_end.jsp";

    /**
     * Changes and returns the same array. head prepends to the first piece, end appends to the
     * last, and center prepends to the piece at length/2. A single digit prepends at that index,
     * and a condition containing "length" is evaluated as arithmetic. An index at or past the end
     * appends to the last piece instead. Any other condition leaves the array unchanged, and the
     * array must have at least one piece.
     */
    private String[] calcInsert(String[] as, String condition, String message) {
        if(condition.equals("head")) {
            as[0] = message+as[0];
        } else if(condition.equals("end")) {
            as[as.length-1] = as[as.length-1]+message;
        } else if(condition.equals("center")) {
            as[as.length/2] = message+as[as.length/2];
        } else if(condition.matches("\\d")) {
            int pos = Integer.parseInt(condition);
            if (pos >= as.length) {
                as[as.length - 1] = as[as.length - 1] + message;
            } else {
                as[pos] = message + as[pos];
            }
        } else if (condition.contains("length")) {
            // evaluates expressions such as "length/2+1" from left to right
            condition = condition.replace("length", String.valueOf(as.length));
            // Splitting on digit runs keeps operators aligned with numbers by index: "8/2+1" gives
            // operators ["", "/", "+"] and numbers ["8", "2", "1"], so operators[i] is the one
            // before numbers[i].
            String[] operators = condition.split("[0-9]+");
            String[] numbers = condition.split("[+-/]");
            int agregate = Integer.parseInt(numbers[0]);
            // There is no operator precedence, and division truncates: with length 8, "length/2+1"
            // becomes 8/2 = 4, then 4+1 = 5, while "length+2/2" gives (8+2)/2 = 5.
            for (int i = 1; i < numbers.length; i++) {
                switch (operators[i]) {
                    case "+":
                        agregate += Integer.parseInt(numbers[i]);
                        break;
                    case "-":
                        agregate -= Integer.parseInt(numbers[i]);
                        break;
                    case "/":
                        agregate /= Integer.parseInt(numbers[i]);
                        break;
                }
            }
            Log.d(TAG, "agregate = "+agregate);
            if (agregate >= as.length) {
                as[as.length - 1] = as[as.length - 1] + message;
            } else {
                as[agregate] = message + as[agregate];
            }
        }
        return as;
    }


    /**
     * Returns bd unchanged when the enable_ad resource is false, when no slot count is stored or
     * the count is zero, or when the stored regex is empty.
     */
    public String insertAds(String bd, Context context){
        if (!context.getResources().getBoolean(R.bool.enable_ad)) {
            return bd;
        }


        SharedPreferences settings  = context.getSharedPreferences(SPF_MY_PREFS_FILE, Context.MODE_PRIVATE);

        int size = settings.getInt(SPF_MOL_AD_CONTENT_LENGTH, -1);
        if(size<=0) {
            return bd;
        }
        String adRegex = settings.getString(SPF_MOL_AD_REGEX, "");
        Log.d(TAG, "adRegex = "+adRegex);
        // Each slot holds a random pick from its own stored array, or "" when that array is empty;
        // empty slots contain no "#" and are skipped below.
        String[] b = new String[size];
        for (int i = 0; i < size; i++) {
            String[] temp = Utils.loadArray(SPF_MOL_AD_CONTENT+i, context);
            if (temp.length > 0 ) {
                b[i] = temp[new Random().nextInt(temp.length)];
            } else {
                b[i] = "";
            }
        }

        if(adRegex.length()>0) {
            // The body is cut at every match of adRegex, and the matched text is not put back when
            // the pieces are joined, so each match disappears from the result.
            String[] as = bd.split(adRegex);
            Log.d(TAG, "as size= " + as.length);
            // Only the first installed-package snippet is placed; later ones are ignored even if
            // their package is also installed.
            boolean canUseOtherPacket = true;
            for(String s: b) {
                Log.d(TAG, "b = "+s);
                if(s.contains("#")) {
                    // The limit of 2 keeps any further "#" inside the content; a snippet ending in
                    // a bare "#" yields empty content.
                    String[] sa = s.split("#", 2);
                    String position = sa[0];
                    String content = sa[1];
                    if (position.equals("head") | position.equals("end") | position.equals("center") | position.matches("\\d")| position.contains("length")) {
                        as = calcInsert(as, position, content);
                    } else if(position.matches("^([A-Za-z]{1}[A-Za-z\\d_]*\\.)*[A-Za-z][A-Za-z\\d_]*$")) {
                        // A position shaped like a dotted package name carries a nested
                        // "position#content" in its content, so that content must itself contain
                        // "#". It is split again and placed with calcInsert.
                        Log.d(TAG, "#ad with packet: "+position);
                        boolean installed = isPackageExisted(position, context);
                        if(position.equals("all.all.all") | installed) {
                            if(canUseOtherPacket) {
                                String[] t = content.split("#", 2);
                                as = calcInsert(as, t[0], t[1]);
                                canUseOtherPacket = false;
                            }
                        }
                    }
                }

            }

            // Rejoins the pieces in order with nothing between them.
            String a = "";
            for (String element : as) {
                a = a.concat(element);
            }
            bd = a;
            Log.d(TAG, "a = "+a);
        }

        return bd;
    }

    /**
     * Scans every installed application's package name for an exact, case-sensitive match.
     */
    public boolean isPackageExisted(String targetPackage, Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages;
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }


    protected void logFirebase(Context context, String analyticsMol) {
        boolean isNull = false;
        isNull |= (context == null);
        isNull |= (analyticsMol == null);
        if(isNull)
            return;
    }
}
