/*
 * Robolectric tests of the ten tabs' forms. Each test opens a tab through the drawer, casts its
 * bridge to that tab's WebAppInterface and calls submitForm with the strings the page would send.
 * It then checks the rendered result page through result. The expected texts are fixed readings
 * for fixed inputs, so the dates, pillars and sums below also pin down the conversions the tabs
 * rest on.
 */
package com.melronex.yeuhoabinh2

import com.melronex.yeuhoabinh2.fragments.Tab10Fragment
import com.melronex.yeuhoabinh2.fragments.Tab1Fragment
import com.melronex.yeuhoabinh2.fragments.Tab2Fragment
import com.melronex.yeuhoabinh2.fragments.Tab3Fragment
import com.melronex.yeuhoabinh2.fragments.Tab4Fragment
import com.melronex.yeuhoabinh2.fragments.Tab5Fragment
import com.melronex.yeuhoabinh2.fragments.Tab6Fragment
import com.melronex.yeuhoabinh2.fragments.Tab7Fragment
import com.melronex.yeuhoabinh2.fragments.Tab8Fragment
import com.melronex.yeuhoabinh2.fragments.Tab9Fragment
import com.melronex.yeuhoabinh2.util.CanChi
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each tab: the drawer opens it, its page submits the form, the result page comes from the input. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private fun result(web: android.webkit.WebView, vararg expected: String): String {
        // Idles first so the page built from the submit is in place before it is read.
        idle()
        val page = web.page()
        expected.forEach { assertTrue("$it in $page", page.contains(it)) }
        // Every result page must end with the script that sends links through Android.openMolUrl.
        assertTrue(page.contains("Android.openMolUrl(url);\n}\n</script></body>"))
        return page
    }

    @Test
    fun tab1CutsTheReadingOfTheDateFromTheBirthYear() {
        val web = startMain().openTab(R.id.nav_tab1)
        val form = web.bridge() as Tab1Fragment.WebAppInterface
        form.submitForm("18", "12", "2026", "1990")
        val page = result(web, "ngày 18/12/2026 cho người sinh năm 1990", "<p><img src=\"file:///android_asset/tab1/images/tuvi.jpg\"></p>")
        // The reading is cut to the asked date alone; the days either side must not appear.
        assertTrue(!page.contains("17/12/2026") && !page.contains("19/12/2026"))
        // The page is loaded with the tab's asset folder as its base URL.
        assertEquals("file:///android_asset/tab1/", shadowOf(web).lastLoadDataWithBaseURL.baseUrl)
        form.submitForm("21", "12", "2026", "1985")
        result(web, "ngày 21/12/2026 cho người sinh năm 1985")
    }

    @Test
    fun tab2ReadsTheSeasonAndHour() {
        val web = startMain().openTab(R.id.nav_tab2)
        val form = web.bridge() as Tab2Fragment.WebAppInterface
        form.submitForm("3", "15", "8", "1990")
        result(web, "<center><h2>Kết quả</h2></center>", "người sinh mùa hạ, giờ Mão")
        // The seasons at their borders.
        for ((date, season) in listOf("4/4" to "đông", "5/4" to "xuân", "6/7" to "xuân", "7/7" to "hạ",
                "7/10" to "hạ", "8/10" to "thu", "5/1" to "thu", "6/1" to "đông")) {
            val (day, month) = date.split("/")
            // 12 as the first argument reads as hour Tý in every case.
            form.submitForm("12", day, month, "2000")
            result(web, "người sinh mùa $season, giờ Tý")
        }
    }

    @Test
    fun tab3ShowsTheLunarDateAndFourPillars() {
        val web = startMain().openTab(R.id.nav_tab3)
        val form = web.bridge() as Tab3Fragment.WebAppInterface
        form.submitForm("10", "2", "2024", "8", "30")
        // Lunar 1/1/2024 as CanChi gives it; the lưỡng đầu kiềm pair is the year stem and the hour
        // stem, and its key adds the hour pillar with marks and spaces removed: GiapMauMauThin.
        result(web, "Ngày Sinh Âm Lịch: 1/1/2024", "năm Giáp Thìn, tháng Bính Dần, ngày Giáp Thìn, giờ Mậu Thìn",
            "Lưỡng Đầu Kiềm: Giáp Mậu", "lưỡng đầu kiềm GiapMauMauThin")
        form.submitForm("21", "1", "1985", "23", "15")
        // At 23:15 the hour is Tý, as (23 + 1) / 2 = 12 wraps to 0, with stem Bính from the Canh
        // day, and the key strips Ất, Bính and Bính Tý to AtBinhBinhTy.
        result(web, "Ngày Sinh Âm Lịch: 1/1/1985", "năm Ất Sửu, tháng Mậu Dần, ngày Canh Thân, giờ Bính Tý",
            "lưỡng đầu kiềm AtBinhBinhTy")
        // A pillar name with no data shipped.
        form.submitForm("1", "1", "2000", "0", "0")
        result(web, web.context.getString(R.string.page_not_found))
    }

    @Test
    fun tab4TotalsTheBoneWeight() {
        val web = startMain().openTab(R.id.nav_tab4)
        val form = web.bridge() as Tab4Fragment.WebAppInterface
        form.submitForm("10", "2", "2024", "8", "30")
        // Giáp Thìn 0.8, month 1 0.6, day 1 0.5, hour Thìn 0.9.
        result(web, "KẾT QUẢ</h1>", "Ngày Sinh Âm Lịch: 1/1/2024", "Tổng lượng 2.8</p>", "tổng lượng 2 lượng 8 chỉ")
        // 0.9 + 0.5 + 0.8 + 1.0 gives 3.2, written as 3 lượng 2 chỉ: the whole part, then the
        // tenths.
        form.submitForm("15", "6", "1990", "12", "0")
        // Canh Ngọ 0.9, month 5 0.5, day 23 0.8, hour Ngọ 1.0.
        result(web, "Ngày Sinh Âm Lịch: 23/5/1990", "Tổng lượng 3.2</p>", "tổng lượng 3 lượng 2 chỉ")
        // Ất Sửu 0.9, month 1 0.6, day 1 0.5; 23:00 is the hour Tý, 1.6.
        val fragment = Tab4Fragment()
        // Called on a CanChi directly so the 23:00 case is checked without the page: 0.9 + 0.6 +
        // 0.5 + 1.6 = 3.6.
        assertEquals("3.6", fragment.getCanXuong(CanChi(1985, 1, 21, 23, 15)).toPlainString())
    }

    @Test
    fun tab5PicksAPageForTheGender() {
        val web = startMain().openTab(R.id.nav_tab5)
        val form = web.bridge() as Tab5Fragment.WebAppInterface
        form.submitForm("nu")
        // The page number varies, so the regex accepts any from 1 to 59.
        assertTrue(Regex("quẻ số ([1-9]|[1-5][0-9]) cho nữ").containsMatchIn(result(web)))
        form.submitForm("nam")
        assertTrue(Regex("quẻ số ([1-9]|[1-5][0-9]) cho nam").containsMatchIn(result(web)))
    }

    @Test
    fun tab6ReadsTheSignAndGender() {
        val web = startMain().openTab(R.id.nav_tab6)
        val form = web.bridge() as Tab6Fragment.WebAppInterface
        form.submitForm("25", "3", "nam")
        result(web, "cung Bạch Dương, nam")
        // 19/1 and 20/1 lie on either side of the Ma Kết and Bảo Bình border.
        form.submitForm("19", "1", "nu")
        result(web, "cung Ma Kết, nữ")
        form.submitForm("20", "1", "nu")
        result(web, "cung Bảo Bình, nữ")
        // 31 April is no real date and gets the not-found page.
        form.submitForm("31", "4", "nu")
        result(web, web.context.getString(R.string.page_not_found))
    }

    @Test
    fun tab7ReadsTheBirthYearAndGender() {
        val web = startMain().openTab(R.id.nav_tab7)
        val form = web.bridge() as Tab7Fragment.WebAppInterface
        form.submitForm("1990", "nu")
        result(web, "nữ sinh năm 1990")
        form.submitForm("1980", "nam")
        result(web, "nam sinh năm 1980")
    }

    @Test
    fun tab8ReadsTheHouseYearForTheBirthYear() {
        val web = startMain().openTab(R.id.nav_tab8)
        val form = web.bridge() as Tab8Fragment.WebAppInterface
        // Birth year first, then the building year.
        form.submitForm("1985", "2027")
        result(web, "K\u1ebeT QU\u1ea2", "người sinh năm 1985 làm nhà năm 2027")
        form.submitForm("1990", "2026")
        result(web, "người sinh năm 1990 làm nhà năm 2026")
    }

    @Test
    fun tab9And10ShowTheirPage() {
        val main = startMain()
        val web9 = main.openTab(R.id.nav_tab9)
        (web9.bridge() as Tab9Fragment.WebAppInterface).submitForm("1990")
        result(web9, "trang luận giải tử vi năm")
        val web10 = main.openTab(R.id.nav_tab10)
        (web10.bridge() as Tab10Fragment.WebAppInterface).submitForm("1990")
        result(web10, "trang luận giải phong thủy")
    }
}
