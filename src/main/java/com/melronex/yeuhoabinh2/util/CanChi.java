/*
 * Converts a solar date and time to the Vietnamese lunar date and to the year, month, day and hour
 * pillars, each a stem from CAN and a branch from CHI. The constructor does all the work once.
 * jdFromDate gives the day number, and solarToLunar finds the new moon that opens the month and
 * the month-11 starts of the lunar years around it. The pillars are then picked by modular indexes
 * from the lunar year and month and the day number. newMoonDay and sunLongitude supply the
 * astronomy the lunar steps rest on, both shifted by TIME_ZONE, and the results sit in final
 * fields that never change after construction.
 */
package com.melronex.yeuhoabinh2.util;

/**
 * The Vietnamese lunar date (time zone UTC+7) and the four pillars of a solar date and time.
 * Stems and branches are joined by one space, e.g. "Giáp Tý".
 */
public class CanChi {
    private static final String[] CAN = {"Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý"};
    private static final String[] CHI = {"Tý", "Sửu", "Dần", "Mão", "Thìn", "Tị", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi"};
    /**
     * Hours added to universal time in newMoonDay and sunLongitude, so new moons and solar terms
     * fall on days of UTC+7.
     */
    private static final double TIME_ZONE = 7.0;

    /**
     * A plain day, month and year; in the lunar date solarToLunar builds, a leap month carries the
     * same number as the month before it and no field marks it as leap.
     */
    public static class Ngay {
        public final int day;
        public final int month;
        public final int year;

        Ngay(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }
    }

    /** The converted date. */
    public static class Lich {
        public final Ngay lunar;

        Lich(Ngay lunar) {
            this.lunar = lunar;
        }
    }

    private final Lich l;
    public final String canNam;
    public final String canGio;
    public final String chiGio;
    public final String canChiNam;
    public final String canChiThang;
    public final String canChiNgay;
    public final String canChiGio;

    public CanChi(int year, int month, int day, int gio, int phut) {
        int jd = jdFromDate(day, month, year);
        Ngay lunar = solarToLunar(jd, year);
        l = new Lich(lunar);

        // For lunar year 2024, (2024 + 6) % 10 = 0 gives Giáp and (2024 + 8) % 12 = 4 gives Thìn,
        // so canChiNam is Giáp Thìn.
        canNam = CAN[(lunar.year + 6) % 10];
        canChiNam = canNam + " " + CHI[(lunar.year + 8) % 12];
        // The month stem steps once per month counted over all years, and month 1 always takes
        // branch Dần: for lunar 1/2024, (24288 + 1 + 3) % 10 = 2 gives Bính and (1 + 1) % 12 = 2
        // gives Dần.
        canChiThang = CAN[(lunar.year * 12 + lunar.month + 3) % 10] + " " + CHI[(lunar.month + 1) % 12];
        // The day pillar cycles with the day number alone: 10/2/2024 has jd 2460351, so (jd + 9) %
        // 10 = 0 gives Giáp and (jd + 1) % 12 = 4 gives Thìn.
        int canNgay = (jd + 9) % 10;
        canChiNgay = CAN[canNgay] + " " + CHI[(jd + 1) % 12];
        // Tý runs from 23:00 to 00:59, Sửu from 01:00 to 02:59, and so on.
        int hour = ((gio + 1) / 2) % 12;
        // For gio 8, (9 / 2) % 12 = 4 gives Thìn; for gio 23, 24 / 2 = 12 wraps to 0, Tý, while
        // the day pillar stays that of the calendar date.
        chiGio = CHI[hour];
        // The hour stem starts from the day stem, and stems 0 and 5 both open the day at Giáp Tý:
        // for a Giáp day at hour Thìn, (0 * 2 + 4) % 10 = 4 gives Mậu.
        canGio = CAN[(canNgay % 5 * 2 + hour) % 10];
        canChiGio = canGio + " " + chiGio;
    }

    public Lich getL() {
        return l;
    }

    /**
     * Julian day number of a Gregorian date. January and February count as months 10 and 11 of the
     * year before (a = 1), so a leap day falls at the end of the counted year. For 10/2/2024, a =
     * 1, y = 6823 and m = 11, and the sum comes to 2460351. Results below the cutoff are
     * recomputed with the Julian-calendar rule, which drops the century terms.
     */
    static int jdFromDate(int dd, int mm, int yy) {
        int a = (14 - mm) / 12;
        int y = yy + 4800 - a;
        int m = mm + 12 * a - 3;
        int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
        if (jd < 2299161) {
            jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
        }
        return jd;
    }

    /** The day of the k-th new moon since 1900-01-01, in the local time zone. */
    private static int newMoonDay(int k) {
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        double dr = Math.PI / 180;
        double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
        jd1 += 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
        double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
        double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
        double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
        double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m)
                - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr) - 0.0004 * Math.sin(dr * 3 * mpr)
                + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr)) - 0.0074 * Math.sin(dr * (m - mpr))
                + 0.0004 * Math.sin(dr * (2 * f + m)) - 0.0004 * Math.sin(dr * (2 * f - m))
                - 0.0006 * Math.sin(dr * (2 * f + mpr)) + 0.0010 * Math.sin(dr * (2 * f - mpr))
                + 0.0005 * Math.sin(dr * (2 * mpr + m));
        double deltat = t < -11
                ? 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
                : -0.000278 + 0.000265 * t + 0.000262 * t2;
        // Adding 0.5 and flooring turns the local moment into the day number it falls on, in the
        // same numbering as jdFromDate.
        return (int) Math.floor(jd1 + c1 - deltat + 0.5 + TIME_ZONE / 24);
    }

    /** The sun's longitude at the start of the day, as one of 12 sectors of 30 degrees. */
    private static int sunLongitude(int jdn) {
        double t = (jdn - 2451545.5 - TIME_ZONE / 24) / 36525;
        double t2 = t * t;
        double dr = Math.PI / 180;
        double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
        double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
        double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m)
                + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
        double l = (l0 + dl) * dr;
        // Wraps the angle into [0, 2π), so the sector below is always 0 to 11; 275 degrees, for
        // example, gives sector 9.
        l = l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
        return (int) Math.floor(l / Math.PI * 6);
    }

    /** The first day of the lunar month that holds the winter solstice of year yy. */
    private static int lunarMonth11(int yy) {
        int off = jdFromDate(31, 12, yy) - 2415021;
        int k = (int) Math.floor(off / 29.530588853);
        int nm = newMoonDay(k);
        // Sector 9 or more at this new moon means the solstice is already past, so the month that
        // holds it began one new moon earlier.
        return sunLongitude(nm) >= 9 ? newMoonDay(k - 1) : nm;
    }

    /** The offset after month 11 of the leap month: the first month with no major solar term. */
    private static int leapMonthOffset(int a11) {
        int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
        int last;
        int i = 1;
        // Walks forward from the month after month 11. When two new moons in a row share a sun
        // sector, the month between them has no sector change, and the loop stops with i one past
        // that month; hence the return of i - 1. The cap of 14 ends the walk if no repeat turns
        // up.
        int arc = sunLongitude(newMoonDay(k + i));
        do {
            last = arc;
            i++;
            arc = sunLongitude(newMoonDay(k + i));
        } while (arc != last && i < 14);
        return i - 1;
    }

    private static Ngay solarToLunar(int dayNumber, int yy) {
        // k estimates how many new moons have passed; if new moon k + 1 is still after the date,
        // the month began at new moon k.
        int k = (int) Math.floor((dayNumber - 2415021.076998695) / 29.530588853);
        int monthStart = newMoonDay(k + 1);
        if (monthStart > dayNumber) {
            monthStart = newMoonDay(k);
        }
        int a11 = lunarMonth11(yy);
        int b11 = a11;
        int lunarYear;
        // A date before the month-11 start of yy is counted from the month 11 of yy - 1; otherwise
        // it lies past it and is counted from yy's month 11 toward yy + 1's.
        if (a11 >= monthStart) {
            lunarYear = yy;
            a11 = lunarMonth11(yy - 1);
        } else {
            lunarYear = yy + 1;
            b11 = lunarMonth11(yy + 1);
        }
        int lunarDay = dayNumber - monthStart + 1;
        // Dividing by 29 and flooring counts whole months since month 11, since n months of about
        // 29.53 days each stay below (n + 1) * 29 days for any n up to 13.
        int diff = (int) Math.floor((monthStart - a11) / 29.0);
        int lunarMonth = diff + 11;
        // More than 365 days between the two month-11 starts means 13 months, so one is leap; from
        // the leap month on, the number drops by one, which gives the leap month the number of the
        // month before it.
        if (b11 - a11 > 365) {
            int leapMonthDiff = leapMonthOffset(a11);
            if (diff >= leapMonthDiff) {
                lunarMonth = diff + 10;
            }
        }
        if (lunarMonth > 12) {
            lunarMonth -= 12;
        }
        // Months 11 and 12 just after a11 still belong to the earlier lunar year, so its label
        // steps back; diff < 4 keeps this to those first months.
        if (lunarMonth >= 11 && diff < 4) {
            lunarYear -= 1;
        }
        return new Ngay(lunarDay, lunarMonth, lunarYear);
    }
}
