/*
 * Shared Robolectric base for the screen tests. Each test starts with no app storage folder and
 * fresh year and date stamps, then shows screens through show() and inspects them. write and lines
 * create and read the year files in windows-1252. The dialog helpers find the topmost showing
 * dialog, gather its texts and press its buttons by label. show, click and press let the main
 * looper run, so posted work is done before assertions.
 */
package com.garsavo.calendriersLite;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as Robolectric launches it, under the French locale of the app's users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public abstract class ScreenTestBase {
    /**
     * Both writing and reading the year files use this charset, so non-ASCII text round-trips.
     */
    static final Charset CP1252 = Charset.forName("windows-1252");
    Application app;
    MainActivity activity;
    /**
     * Year of the file the tests treat as current; cleanStorage sets it.
     */
    int year;
    /**
     * Date stamp in the form day.month, as written at the end of each line.
     */
    String today;

    @Before
    public void cleanStorage() {
        app = RuntimeEnvironment.getApplication();
        File folder = new File(MainActivity.bdd);
        File[] files = folder.listFiles();
        // The folder's contents are deleted before the folder itself, because File.delete does not
        // remove a non-empty directory.
        if (files != null) for (File f : files) f.delete();
        folder.delete();
        // The search word is static, so without this reset it would carry over from one test to
        // the next.
        stats_fragment.search_word = "";
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 10 is November; from then on the following year is the
        // one used.
        year = c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) >= 10 ? 1 : 0);
        // The month stays 0-based here: day 5 of month index 2 gives 5.2.
        today = c.get(Calendar.DAY_OF_MONTH) + "." + c.get(Calendar.MONTH);
    }

    /** Grants storage access, starts the app and shows the screen of a bottom navigation item. */
    void show(int navigationItem) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The activity is created once per test; later calls only switch screens.
        if (activity == null) activity = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(navigationItem);
        // Lets the fragment transaction and any posted work finish before the test looks at views.
        ShadowLooper.idleMainLooper();
    }

    File yearFile(int y) {
        return new File(MainActivity.bdd + y + ".log");
    }

    void write(int y, String... lines) throws Exception {
        new File(MainActivity.bdd).mkdirs();
        StringBuilder sb = new StringBuilder();
        // Each line ends with CRLF; passing no lines gives an empty file.
        for (String l : lines) sb.append(l).append("\r\n");
        Files.write(yearFile(y).toPath(), sb.toString().getBytes(CP1252));
    }

    List<String> lines(int y) throws Exception {
        return Files.readAllLines(yearFile(y).toPath(), CP1252);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
        return items;
    }

    /** What recette_fragment and stats_fragment show in Liste. */
    static String figures(int sold, String total, String average, String highest, String lowest) {
        return " - Nombre de Calendriers Vendus: " + sold + "\n - Recette: " + total + " €\n - Moyenne: " + average
                + " €\n - Le Plus Cher: " + highest + " €\n - Le Moins Cher: " + lowest + " €\n";
    }

    /** The dialog on top of those still showing, or null. */
    static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the most recent dialog backwards, skipping dismissed ones.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Every text that the top dialog shows: title, message, fields and buttons. */
    static String dialog() {
        return top() == null ? "" : texts(top().getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Walks the views depth-first; Button is a TextView, so button labels are included, and
        // each text is followed by a newline.
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Presses the button of the top dialog that bears this label. */
    static void press(String label) {
        press(top().getWindow().getDecorView(), label);
        ShadowLooper.idleMainLooper();
    }

    private static boolean press(View v, String label) {
        // Only the first matching button in depth-first order is clicked; the true result stops
        // the search.
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        return false;
    }
}
