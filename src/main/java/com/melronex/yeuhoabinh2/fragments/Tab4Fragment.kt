/*
 * Reads a solar birth date and time from a local HTML page, converts it with CanChi into a lunar
 * date and can-chi pillars, and shows a weighted total. The page loads from the asset folder named
 * by TAG and calls submitForm through the "Android" bridge. The bridge keeps the entered values in
 * its fields and shows an interstitial ad. doIt reads those fields, so it needs submitForm to have
 * run first. It sums the weights with getCanXuong, builds an HTML summary, picks a result page
 * named after the total and hands the page to loadDataWebView.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.urlCurrent
import com.melronex.yeuhoabinh2.util.CanChi
import com.melronex.yeuhoabinh2.util.Config
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale

class Tab4Fragment : BaseFragment(){

    /**
     * TAG names the asset folder and the result-page prefix, and it is the tag passed to
     * loadFullHtml and loadDataWebView.
     */
    val TAG= "tab4"
    val pre= "${TAG}/mol/"

    // Sums the weights of the lunar birth year, month, day and hour.
    fun getCanXuong(c : CanChi):BigDecimal{
        // cans and canXuong are parallel arrays of 60 entries, so a year name's weight sits at the
        // same index.
        val cans= arrayOf("Giáp Tý","Bính Tý","Mậu Tý","Canh Tý","Nhâm Tý","Ất Sửu","Đinh Sửu","Kỷ Sửu"
        , "Tân Sửu" ,"Quý Sửu" ,"Bính Dần" ,"Mậu Dần" ,"Canh Dần" ,"Nhâm Dần" ,"Giáp Dần", "Đinh Mão",
           "Kỷ Mão" ,"Tân Mão" ,"Quý Mão",  "Ất Mão" ,"Mậu Thìn",  "Canh Thìn", "Nhâm Thìn", "Giáp Thìn", "Bính Thìn", "Kỷ Tị",
            "Tân Tị" ,"Quý Tị" ,"Ất Tị", "Đinh Tị" ,"Canh Ngọ",  "Nhâm ngọ",  "Giáp Ngọ",  "Bính Ngọ",  "Mậu Ngọ",  "Tân Mùi", "Quý Mùi",  "Ất Mùi" ,"Đinh Mùi", "Kỷ Mùi",
            "Nhâm Thân" ,"Giáp Thân" ,"Bính Thân" ,"Mậu Thân" ,"Canh Thân" ,"Quý Dậu" ,"Ất Dậu" ,"Đinh Dậu", "Kỷ Dậu" ,"Tân Dậu",
            "Giáp Tuất", "Bính Tuất" ,"Mậu Tuất", "Canh Tuất", "Nhâm Tuất" ,"Ất Hợi", "Đinh Hợi", "Kỷ Hợi", "Tân Hợi", "Quý Hợi"
        )
        val canXuong= arrayOf("1.2","1.6","1.5",  "0.7" ,"0.5", "0.9"  ,"0.8",  "0.8", "0.7" ,"0.5" ,"0.6",  "0.8" ,"0.9" ,"0.9", "1.2"
            ,"0.7",    "1.9"    ,"1.2"    ,"1.2",    "0.8"    ,"1.2"    ,"1.2"    ,"1", "0.8" ,"0.8" ,"0.5" ,"0.6",  "0.7",
        "0.7"   , "0.6",    "0.9"  , "0.8"  , "1.5"   , "1.3" ,   "1.9" ,   "0.8" ,  "0.7"  ,  "0.6",    "0.5" , "0.6"
        , "0.7"    , "0.5",    "0.5"  ,  "1.4" ,   "0.8" ,  "0.8"  ,  "1.5"  ,  "1.4"   , "0.5" ,   "1.6"   , "0.5"  
             , "0.6" ,   "1.4",    "0.9",   "1",    "0.9",    "1.6",    "0.9",    "1.7"  ,  "0.7")

        // thangs is indexed by lunar month minus one and ngays by lunar day minus one, while
        // canhus and hus are parallel by hour branch.
        var thangs= arrayOf("0.6","0.7","1.8", "0.9" , "0.5", "1.6", "0.9","1.5", "1.8"   , "1.8", "0.9","0.5")
        var ngays= arrayOf("0.5", "1",   "0.8" ,  "1.5"  ,  "1.5" ,   "1.5"   , "0.8", "1.6"  , "0.8", "1.6", "0.9", "1.7", "0.8",
            "1.7", "1.0", "0.8", "0.9", "1.8" ,  "0.5"  , "1.5"   , "1.0"  , "0.9"  ,   "0.8"  , "0.9", "1.5",
            "1.8", "0.7",   "0.8"   ,"1.6",   "0.6")

        var canhus= arrayOf("Tý" ,"Sửu", "Dần","Mão","Thìn", "Tị", "Ngọ", "Mùi", "Thân" , "Dậu" , "Tuất" , "Hợi")

        var hus= arrayOf("1.6", "0.6" , "0.7", "1.0",   "0.9" , "1.6", "1.0" ,"0.8" , "0.8" , "0.9", "0.6" ,"0.6")
        // Every weight is built from a decimal string, so the sum is exact. Each month weight has
        // one decimal place, so the total always has scale one. Example: Giáp Tý, month 1, day 1,
        // hour Tý gives 1.2 + 0.6 + 0.5 + 1.6 = 3.9.
        var ketQua= BigDecimal.ZERO

        println(c.canChiNam)
        for (i in cans.indices) {
            // The comparison ignores case, so an entry such as "Nhâm ngọ" still matches. The loop
            // stops at the first match.
            if(cans[i].lowercase(Locale.getDefault())==c.canChiNam.lowercase(Locale.getDefault())){
                println("Y${canXuong[i]}")
                ketQua= ketQua.add(BigDecimal(canXuong[i]))
                break
            }
        }
        println("M= ${thangs[c.l.lunar.month-1]}")
        ketQua= ketQua.add(BigDecimal(thangs[c.l.lunar.month-1]))
        println("D= ${ngays[c.l.lunar.day-1]}")
        ketQua= ketQua.add(BigDecimal(ngays[c.l.lunar.day-1]))
        println(c.canChiGio)

        for (i in canhus.indices) {
            if(canhus[i].lowercase(Locale.getDefault())==c.chiGio.lowercase(Locale.getDefault())){
                println("H= ${hus[i]}")
                ketQua= ketQua.add(BigDecimal(hus[i]))
                break
            }
        }
        return ketQua
    }
    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        var year=""
        var month=""
        var day=""
        var gio=""
        var phut=""
        @JavascriptInterface
        fun submitForm(day: String, month: String, year: String, gio : String, phut : String) {
            // Hyphens are stripped from each value before it is stored for doIt.
            this.day= day.replace("-","")
            this.month=month.replace("-","")
            this.year= year.replace("-","")
            this.gio= gio.replace("-","")
            this.phut=phut.replace("-","")
            
            showInterstitialAds()
        }

        override fun doIt() {
            // Each field must hold an integer string here; the initial empty values would make
            // toInt throw NumberFormatException.
            val c= CanChi(year.toInt(),month.toInt(),day.toInt(),gio.toInt(),phut.toInt())
            var l= c.getL()
             
            val map= HashMap<String,String>()
            var ketQua= getCanXuong(c).toPlainString()
            var result="<p><span class=\"title1\">Thông tin của bạn</span><br>" +
                    "- Ngày Sinh Dương Lịch: $day/$month/$year <br>" +
                    "- Ngày Sinh Âm Lịch: ${l.lunar.day}/${l.lunar.month}/${l.lunar.year}<br>" +
                    "- Tứ Trụ: năm ${c.canChiNam}, tháng ${c.canChiThang}, ngày ${c.canChiNgay}, giờ ${c.canChiGio}<br>" +
                    "- Tổng lượng $ketQua</p>"
            // Each entry pairs a key with the text given for it, and the summary goes in under
            // "###1" and again inside "#head".
            map.put("###1",result)
            
            map.put("../images/menubg.jpg","images/menubg.jpg")
            map.put("#head", " <center><h1>\nKẾT QUẢ</h1></center>Phép \"Cân Xương Tính Số\" lấy giờ ngày tháng năm sinh (Âm Lịch) phối chuẩn với nhau, mỗi can chi, ngày tháng được định lượng theo kiểu \"vàng\" tức là lượng chỉ. " +
                    "Cộng lại số lượng chỉ sau khi quy đổi ra sẽ được số cuối cùng. " +
                    "Phương pháp này xem chung cho cả Nam lẫn Nữ. Mục đích của phương pháp này chủ yếu là xem chữ \"Phú\" và chỉ mang một giá trị tham khảo nhất định.<br><br>$result"
            )

            // The total with its dot removed picks the page, so 3.9 becomes "tab4/mol/hl39".
            val s= Config().loadFullHtml(activity,"${pre}hl${
                ketQua.trim().replace(".",
                    ""
                )
            }",true,map,null,TAG)

            loadDataWebView(TAG,s)
        }
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView is set up before the first page is loaded.
        initWebview()
        urlCurrent="file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        // A new bridge object is exposed under the name "Android" each time the view is created,
        // so the page script can call submitForm.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(),"Android")


    }

    companion object {
        /**
         * Stores the instance number under ARGS_INSTANCE in the new fragment's arguments.
         */
        fun newInstance(instance : Int): Tab4Fragment {
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            val fragment = Tab4Fragment()
            fragment.arguments = args
            return fragment
        }
    }
}
