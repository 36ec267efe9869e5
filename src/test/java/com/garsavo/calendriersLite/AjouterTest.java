/*
 * Drives the add screen through ScreenTestBase. Each test types lines of the form name and
 * address, colon, amount into create_data and submits them by button or by Enter. It then checks
 * the year file lines, the dialogs and the on-screen fields. Entries are stored as
 * name%amount%date, which is why a percent sign or an extra colon is rejected. Other tests cover
 * the name suggestions drawn from stored entries and the ten-client cap with its store prompt.
 */
package com.garsavo.calendriersLite;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AjouterTest extends ScreenTestBase {

    private void type(String data) {
        ((AutoCompleteTextView) activity.findViewById(R.id.create_data)).setText(data);
    }

    @Test
    public void addsSalesToTheYearFile() throws Exception {
        show(R.id.navigation_add);
        // Two entries go in one submit; the comma decimal 12,5 is stored as 12.5, and each line
        // gets the today stamp from ScreenTestBase.
        type("Jean Dupont:12,5\nMarie Curie 3 rue Haute:150");
        click(R.id.create_button);
        assertEquals(Arrays.asList("Jean Dupont%12.5%" + today, "Marie Curie 3 rue Haute%150%" + today), lines(year));
        assertTrue(dialog().contains("Résultat"));
        assertTrue(dialog().contains("Jean Dupont:12,5 a été ajoutée."));
        assertTrue(dialog().contains("Marie Curie 3 rue Haute:150 a été ajoutée."));
        // The result dialog must be dismissed first; a second dialog then appears for the 150
        // entry.
        press("OK");
        assertTrue(dialog().contains("Eh beh ! C'est un bon Client Mr ou Mme Marie !"));
        assertEquals("", text(R.id.create_data));
        assertEquals("Dernier Client Ajouté:\nMarie Curie 3 rue Haute: 150 €", text(R.id.dernierClient));

        type("Paul Martin:8");
        // Enter in the field submits as well, appending a third line instead of replacing the
        // file.
        activity.findViewById(R.id.create_data).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Paul Martin%8%" + today, lines(year).get(2));
        assertEquals("Dernier Client Ajouté:\nPaul Martin: 8 €", text(R.id.dernierClient));
    }

    @Test
    public void badLinesAreReportedAndNotWritten() throws Exception {
        show(R.id.navigation_add);
        click(R.id.create_button);
        assertTrue(dialog().contains("Vous devez entrer au moins une ligne"));

        // Five lines, each breaking one rule: no colon, a percent sign, two colons, no space in
        // the name, and a non-numeric amount.
        type("Jean Dupont 12\nJean%Dupont:12\nJean Dupont:12:3\nJean:12\nJean Dupont:douze");
        click(R.id.create_button);
        String errors = dialog();
        assertTrue(errors.contains("Erreur"));
        assertTrue(errors.contains("Il manque \":\" dans Jean Dupont 12"));
        assertTrue(errors.contains("\"%\" est un caractère interdit dans Jean%Dupont:12"));
        assertTrue(errors.contains("Il y a plus de 1 : dans Jean Dupont"));
        assertTrue(errors.contains("Il faut au moins un espace dans Jean"));
        assertTrue(errors.contains("douze n'est pas une somme"));
        // When every line is rejected, the year file is never created.
        assertFalse(yearFile(year).exists());

        // With one bad line and one good line, the good one is written and the bad one is listed
        // in the result dialog.
        type("Jean:12\nPaul Martin:8");
        click(R.id.create_button);
        assertTrue(dialog().contains("Résultat"));
        assertTrue(dialog().contains("Il faut au moins un espace dans Jean"));
        assertEquals(Arrays.asList("Paul Martin%8%" + today), lines(year));
    }

    @Test
    public void aFailedWriteIsNotReportedAsAdded() throws Exception {
        // A directory at the year file's path makes the write fail, so the error dialog names the
        // entry and the field keeps the typed text.
        yearFile(year).mkdirs();
        show(R.id.navigation_add);
        type("Jean Dupont:12");
        click(R.id.create_button);
        assertTrue(dialog().contains("Erreur"));
        assertTrue(dialog().contains("Jean Dupont:12 n'a pas pu être enregistrée."));
        assertEquals("Jean Dupont:12", text(R.id.create_data));
    }

    @Test
    public void offersKnownNamesOfThisAndEarlierYears() throws Exception {
        // Suggestions come from this year and the previous one: duplicates collapse, names are
        // sorted, and each ends with a colon ready for the amount.
        write(year - 1, "Paul Martin%8%3.1", "Jean Dupont%5%4.1");
        write(year, "Jean Dupont%12.5%1.0", "Anne Roy%20%2.0", "Jean Dupont%3%2.0");
        show(R.id.navigation_add);
        assertEquals(Arrays.asList("Anne Roy:", "Jean Dupont:", "Paul Martin:"), items(((AutoCompleteTextView) activity.findViewById(R.id.create_data)).getAdapter()));
        assertEquals(1, ((AutoCompleteTextView) activity.findViewById(R.id.create_data)).getThreshold());
    }

    @Test
    public void liteLimitOfTenClients() throws Exception {
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) ten[i] = "Client " + i + "%5%1.0";
        // Ten distinct clients already fill the year file, so the eleventh entry is refused and
        // not written.
        write(year, ten);
        show(R.id.navigation_add);
        type("Jean Dupont:12");
        click(R.id.create_button);
        assertEquals(10, lines(year).size());
        assertTrue(dialog().contains("Limite de la version Lite atteinte (10 clients)."));
        press("Oui");
        // Oui opens the full version's store page through an ACTION_VIEW intent.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.garsavo.calendriers", store.getDataString());

        // Once Robolectric resolves no activities, the same choice ends in an error toast.
        shadowOf(app).checkActivities(true);
        type("Jean Dupont:12");
        click(R.id.create_button);
        press("Oui");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ne peut pas être ouverte sur votre appareil"));

        type("Jean Dupont:12");
        click(R.id.create_button);
        // Non only closes the prompt, leaving no dialog and still ten lines.
        press("Non");
        assertEquals("", dialog());
        assertEquals(10, lines(year).size());
    }
}
