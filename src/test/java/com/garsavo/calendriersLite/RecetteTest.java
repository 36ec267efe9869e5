/*
 * Checks the day screen, which totals the year file lines stamped with today's date. Lines with
 * another stamp, such as 40.0, are ignored. An empty file raises a dialog, while a missing file
 * shows nothing.
 */
package com.garsavo.calendriersLite;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.*;

public class RecetteTest extends ScreenTestBase {

    @Test
    public void showsTodaysTakings() throws Exception {
        // Three lines match today: 30 + 12,5 + 7.5 = 50, and 50 / 3 gives an average of 16,67. The
        // comma amount counts too.
        write(year, "Jean Dupont%30%" + today, "Anne Roy%12,5%" + today, "Paul Martin%99%40.0",
                "Marie Curie%7.5%" + today);
        show(R.id.navigation_day);
        Calendar c = Calendar.getInstance();
        assertEquals(String.format("Le %02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)), text(R.id.titre));
        assertEquals(figures(3, "50,00", "16,67", "30,00", "7,50"), text(R.id.Liste));
    }

    @Test
    public void noSaleToday() throws Exception {
        // With no year file, the day screen shows no figures and no dialog.
        show(R.id.navigation_home);
        show(R.id.navigation_day);
        assertEquals("", text(R.id.Liste));
        assertEquals("", dialog());

        write(year);
        show(R.id.navigation_day);
        assertTrue(dialog().contains(year + ".log a une taille nulle"));
        press("OK");

        // A file whose only line is from another day gives zero figures.
        write(year, "Jean Dupont%30%40.0");
        show(R.id.navigation_day);
        assertEquals(figures(0, "0,00", "0,00", "0,00", "0,00"), text(R.id.Liste));
    }

    @Test
    public void highestAndLowestComeFromTodaysLinesAlone() throws Exception {
        write(year, "Jean Dupont%10%" + today, "Anne Roy%20%" + today, "Paul Martin%30%" + today);
        show(R.id.navigation_day);
        assertEquals(figures(3, "60,00", "20,00", "30,00", "10,00"), text(R.id.Liste));
        // Rewriting the file with two lines drops the 30 maximum, which shows the figures are
        // recomputed on each display.
        write(year, "Jean Dupont%10%" + today, "Anne Roy%20%" + today);
        show(R.id.navigation_day);
        assertEquals(figures(2, "30,00", "15,00", "20,00", "10,00"), text(R.id.Liste));
    }
}
