/*
 * Checks, under Robolectric and with the app's bundled assets, several things: how Config builds
 * result and body pages from a query or an asset path, how BoiKieuSingleTon and Utils handle text
 * lines, stored arrays and queries, and how CanChi turns a solar date and time into lunar dates
 * and stem-branch pillars.
 */
package com.melronex.yeuhoabinh2.util

import android.content.Context
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The public calls no screen reaches, and the lunar calendar the tabs rest on. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun loveScorePageShowsNamesTitleAndScore() {
        // The query is percent-decoded, so "+" gives a space and %26 gives "&", which the page
        // then escapes as &amp;.
        val page = Config().loadDataFromUrl("file:///android_asset/result.html?kieuboi=yeu&nam=Minh&nu=Lan+%26+Anh", context)
        assertTrue(page, page.contains("<h2>Nam: Minh - Nữ: Lan &amp; Anh</h2> <break /><h2>Tâm đầu ý hợp</h2>"))
        assertTrue(page.contains("<b>31%</b>") && page.contains("Lời bình cho điểm 31%"))
        // No data ships for that score, so the page says so.
        val missing = Config().loadDataFromUrl("x://y?kieuboi=yeu&nam=A&nu=B", context)
        assertTrue(missing.contains(context.getString(R.string.page_not_found)))

        // The score folds the digits of the names' character codes, per kieuboi title.
        for ((kieuboi, score, title) in listOf(Triple("duyen", "73", "Duyên phận"), Triple("yeu", "68", "Tâm đầu ý hợp"), Triple("nang", "74", "Tương lai"))) {
            // %E1%BA%A5 and %C3%A0 are the UTF-8 bytes of "ấ" and "à", so the names decode to Tuấn
            // Anh and Thu Hà.
            val result = Config().loadDataFromUrl("x://y?kieuboi=$kieuboi&nam=Tu%E1%BA%A5n+Anh&nu=Thu+H%C3%A0", context)
            assertTrue(result, result.contains("<h2>Nam: Tuấn Anh - Nữ: Thu Hà</h2> <break /><h2>$title</h2>"))
            assertTrue(result.contains("<b>$score%</b>"))
            assertTrue(result.contains("Lời bình cho điểm $score%"))
            assertTrue(result.trimEnd().endsWith("<br /></div></body></html>"))
        }
    }

    @Test
    fun bodyOnlyPagesInBothForms() {
        // With this map, the asset's #head mark becomes the heading and each "năm" becomes "NĂM",
        // while "nam" is left as it is, so the match is exact.
        val body = Config().loadBodyHtml(context, "tab7/mol/hl1990nam", true, hashMapOf("#head" to "<h1>Đầu</h1>", "năm" to "NĂM"), null)
        assertTrue(body.startsWith("<h1>Đầu</h1><p>Đây là trang luận giải nam sinh NĂM 1990.</p>"))
        // A missing asset yields the page_not_found text alone.
        assertEquals(context.getString(R.string.page_not_found), Config().loadBodyHtml(context, "tab7/mol/none", true, hashMapOf(), null))

        // With no path, each array key picks a picture under tab3/images and its text.
        val list = Config().loadBodyHtml(context, null, true, arrayOf("chuot", "trau", "ho"))
        for ((x, chi) in listOf("chuot" to "Tý", "trau" to "Sửu", "ho" to "Dần")) {
            assertTrue(list.contains("<img src=\"file:///android_asset/tab3/images/$x.jpg\"><br/><p>Người tuổi $chi:"))
            // A JPEG file starts with the byte 0xFF, so this checks that each picture ships as
            // one.
            assertTrue(context.assets.open("tab3/images/$x.jpg").use { it.read() == 0xFF })
        }
        assertTrue(list.contains("<a onclick=\"reload();\""))
    }

    @Test
    fun lineDataByIndex() {
        val lines = BoiKieuSingleTon.getInstance(context)
        assertEquals("1. Dòng dữ liệu thứ 1 của tuổi Tý.", lines.data[0])
        assertEquals(12, lines.data.size)
        // Every digit goes, along with the ". " after the head number and the last full stop,
        // which leaves two spaces where the inner 1 was.
        assertEquals("Dòng dữ liệu thứ  của tuổi Tý", lines.removeHeadNumber(lines.data[0]))
        assertEquals(3, lines.getLine(3, 2, 10))
        assertEquals(7, lines.getLine(9, 2, 10))
    }

    @Test
    fun storedArraysAndQueries() {
        val stored = arrayOf("<a class=\"a\" href=\"https://sample-site.example\">x</a>", "b")
        Utils.saveArrayC(stored, "list", context)
        assertArrayEquals(stored, Utils.loadArray("list", context))
        Utils.saveArrayConvert(stored, "links", context)
        // saveArrayConvert turns each link's href into an onclick call of openMolUrl with the same
        // address, keeping the class and the text.
        assertEquals("<a class=\"a\" onclick=\"openMolUrl('https://sample-site.example')\">x</a>", Utils.loadArray("links", context)[0])
        // A key never saved reads as an empty array, not null.
        assertEquals(0, Utils.loadArray("none", context).size)
        // Each pair splits at "=", and text after a second "=" is dropped, so b=x=y gives x.
        assertEquals(mapOf("a" to "1", "b" to "x"), Utils.getQueryMap("a=1&b=x=y"))
    }

    @Test
    fun lunarNewYearsInVietnam() {
        // The arguments are year, month, day, hour and minute; 10 February 2024 was Tết, the first
        // day of Giáp Thìn.
        val tet2024 = CanChi(2024, 2, 10, 8, 30)
        assertEquals(listOf(1, 1, 2024), tet2024.l.lunar.let { listOf(it.day, it.month, it.year) })
        assertEquals("Giáp Thìn", tet2024.canChiNam)
        // China's new year of Ất Sửu fell a month later, on 20 February 1985.
        val tet1985 = CanChi(1985, 1, 21, 12, 0)
        assertEquals(listOf(1, 1, 1985), tet1985.l.lunar.let { listOf(it.day, it.month, it.year) })
        assertEquals("Ất Sửu", tet1985.canChiNam)
        val eve = CanChi(1985, 1, 20, 12, 0).l.lunar
        assertEquals(listOf(30, 12, 1984), listOf(eve.day, eve.month, eve.year))
        // 2023 had a leap month 2, from 22/3 to 19/4, so 20/4/2023 is 1/3.
        assertEquals(listOf(1, 2), CanChi(2023, 3, 22, 0, 0).l.lunar.let { listOf(it.day, it.month) })
        assertEquals(listOf(1, 3), CanChi(2023, 4, 20, 0, 0).l.lunar.let { listOf(it.day, it.month) })
    }

    @Test
    fun dayAndHourPillars() {
        // 1 January 2000 falls in lunar month 11 of Kỷ Mão, and a Kỷ year gives month 11 the
        // pillar Bính Tý; the year stem is still Kỷ.
        val newYear2000 = CanChi(2000, 1, 1, 0, 0)
        assertEquals("Mậu Ngọ", newYear2000.canChiNgay)
        assertEquals("Bính Tý", newYear2000.canChiThang)
        // Mậu days start the hours at Nhâm Tý; Sửu starts at 01:00.
        assertEquals("Nhâm Tý", newYear2000.canChiGio)
        assertEquals("Quý Sửu", CanChi(2000, 1, 1, 1, 0).canChiGio)
        // 23:00 starts Tý again but keeps this day's stem, so it gives the same Nhâm Tý as
        // midnight.
        assertEquals("Nhâm Tý", CanChi(2000, 1, 1, 23, 0).canChiGio)
        assertEquals("Hợi", CanChi(2000, 1, 1, 22, 59).chiGio)
        assertEquals("Nhâm", newYear2000.canGio)
        assertEquals("Kỷ", newYear2000.canNam)
        // Encode drops the tone and vowel marks and turns Đ into D, keeping spaces and case.
        assertEquals("GiapTy Dinh", Vietnamese.Encode("GiápTý Đinh"))
    }
}
