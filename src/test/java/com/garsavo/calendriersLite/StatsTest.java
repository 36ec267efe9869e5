/*
 * Exercises the statistics screen against year files written by ScreenTestBase. It covers the year
 * summary, the year spinner for archives, search, sorting the result list, editing or deleting an
 * entry through its dialog, and the ten-client cap. Helpers fill the search field, pick a spinner
 * year, open a result by position and choose a sort option. Each click helper lets the looper run,
 * so the screen is updated before assertions.
 */
package com.garsavo.calendriersLite;

import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class StatsTest extends ScreenTestBase {

    private void search(String word) {
        ((EditText) activity.findViewById(R.id.search)).setText(word);
        // Clicking the button runs the search; results land in search_result_view.
        click(R.id.search_button);
    }

    private List<Object> results() {
        return items(((ListView) activity.findViewById(R.id.search_result_view)).getAdapter());
    }

    /**
     * The position serves as both the index and the id passed to the item click listener.
     */
    private void open(int result) {
        ((ListView) activity.findViewById(R.id.search_result_view)).performItemClick(null, result, result);
    }

    private void see(int archive) {
        ((Spinner) activity.findViewById(R.id.choose_year)).setSelection(archive);
        click(R.id.see_button);
    }

    private void sortBy(int choice) {
        click(R.id.sortPic);
        assertTrue(dialog().contains("Trier par"));
        ((AlertDialog) top()).getListView().performItemClick(null, choice, choice);
        press("Valider");
    }

    @Test
    public void yearSummary() throws Exception {
        write(year, "Anne Roy%5%1.0", "Jean Dupont%40%2.0", "Paul Martin%12,5%3.0");
        show(R.id.navigation_stats);
        assertEquals("Statistiques de l'année: " + year, text(R.id.titre_stats));
        // 5 + 40 + 12,5 = 57,50, and 57,50 / 3 gives an average of 19,17.
        assertEquals(figures(3, "57,50", "19,17", "40,00", "5,00"), text(R.id.Liste));
    }

    @Test
    public void archives() throws Exception {
        show(R.id.navigation_stats);
        // No year file exists yet, so asking to see an archive reports that there are none.
        click(R.id.see_button);
        assertTrue(dialog().contains("Vous n'avez pas d'archives présentes sur votre appareil"));
        press("OK");

        write(year, "Jean Dupont%40%2.0");
        write(year - 3, "Anne Roy%5%1.0");
        write(year - 1, "Paul Martin%12.5%3.0", "Anne Roy%20%1.0");
        show(R.id.navigation_stats);
        // Only years with a file are listed, newest first, so year - 2 is absent.
        assertEquals(Arrays.asList("" + year, "" + (year - 1), "" + (year - 3)), items(((Spinner) activity.findViewById(R.id.choose_year)).getAdapter()));
        search("tous");
        // Index 1 is year - 1: 12,5 + 20 = 32,50, averaging 16,25. Showing it also hides the title
        // of the earlier search result.
        see(1);
        assertEquals("Statistiques de l'année: " + (year - 1), text(R.id.titre_stats));
        assertEquals(figures(2, "32,50", "16,25", "20,00", "12,50"), text(R.id.Liste));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.resultTitle).getVisibility());
    }

    @Test
    public void shownYearAloneGivesHighestAndLowest() throws Exception {
        write(year, "Anne Roy%50%1.0", "Jean Dupont%40%2.0", "Paul Martin%5%3.0");
        write(year - 1, "Marie Curie%20%1.0", "Luc Blanc%30%3.0");
        show(R.id.navigation_stats);
        see(1);
        // Only the shown year counts: its 30 and 20, not the current year's 50 and 5.
        assertEquals(figures(2, "50,00", "25,00", "30,00", "20,00"), text(R.id.Liste));
    }

    @Test
    public void search() throws Exception {
        write(year, "Jean Dupont%12.5%1.0", "Anne Roy 2 rue Haute%20%2.0", "Paul Dupont%8%3.0");
        show(R.id.navigation_stats);
        // The lower-case word matches Dupont, so matching ignores case; results are numbered, and
        // amounts are shown with two decimals.
        search("dupont");
        assertEquals(Arrays.asList("#1 - Jean Dupont: 12,50 €", "#2 - Paul Dupont: 8,00 €"), results());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultTitle).getVisibility());
        assertEquals("Résultat de la Recherche ( 2 ):", text(R.id.search_title));
        // Amounts match as well, written as they appear in the file.
        search("12.5");
        assertEquals(Arrays.asList("#1 - Jean Dupont: 12,50 €"), results());
        // tous lists every entry.
        search("tous");
        assertEquals("Résultat de la Recherche ( 3 ):", text(R.id.search_title));

        ((EditText) activity.findViewById(R.id.search)).setText("roy");
        // Enter in the search field runs the search just like the button.
        activity.findViewById(R.id.search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Résultat de la Recherche ( 1 ):", text(R.id.search_title));

        search("");
        // An empty word brings up a prompt instead of results.
        assertTrue(dialog().contains("Veuillez entrer le nom ou l'adresse d'une personne ou même un montant"));
    }

    @Test
    public void sort() throws Exception {
        write(year, "Jean Dupont%12.5%1.0", "Anne Roy%20%2.0", "Paul Martin%8%3.0");
        show(R.id.navigation_stats);
        search("tous");
        // Choice 1 orders entries by amount, highest first.
        sortBy(1);
        assertEquals(Arrays.asList("#1 - Anne Roy: 20,00 €", "#2 - Jean Dupont: 12,50 €", "#3 - Paul Martin: 8,00 €"), results());
        // Choice 2 keeps the file order.
        sortBy(2);
        assertEquals(Arrays.asList("#1 - Jean Dupont: 12,50 €", "#2 - Anne Roy: 20,00 €", "#3 - Paul Martin: 8,00 €"), results());
        // For these three lines, choice 0 gives the same order as choice 1.
        sortBy(0);
        assertEquals(Arrays.asList("#1 - Anne Roy: 20,00 €", "#2 - Jean Dupont: 12,50 €", "#3 - Paul Martin: 8,00 €"), results());
    }

    @Test
    public void editRewritesTheLine() throws Exception {
        write(year, "Jean Dupont%12.5%1.0", "Anne Roy%20%2.0");
        show(R.id.navigation_stats);
        search("tous");
        open(0);
        assertTrue(dialog().contains("Modifier ou supprimer une entrée"));
        // The dialog's fields hold the name and the amount, the amount with a comma decimal.
        EditText name = top().findViewById(R.id.data0), amount = top().findViewById(R.id.data1);
        assertEquals("Jean Dupont", name.getText().toString());
        assertEquals("12,5", amount.getText().toString());
        name.setText("Jean Durand");
        amount.setText("15,5");
        press("Modifier");
        // Only the edited line changes: the comma amount is stored with a dot, and the date stamp
        // 1.0 is kept.
        assertEquals(Arrays.asList("Jean Durand%15.5%1.0", "Anne Roy%20%2.0"), lines(year));
        // Figures and results refresh at once: 15,5 + 20 = 35,50.
        assertEquals(figures(2, "35,50", "17,75", "20,00", "15,50"), text(R.id.Liste));
        assertEquals(Arrays.asList("#1 - Jean Durand: 15,50 €", "#2 - Anne Roy: 20,00 €"), results());
    }

    @Test
    public void editChecksChangeNothing() throws Exception {
        write(year, "Jean Dupont%12.5%1.0");
        show(R.id.navigation_stats);
        search("tous");
        String[][] cases = {
                {"", "12", "Le champs nom et adresse est vide."},
                {"Jean:Dupont", "12", "Le nom et l'adresse ne doivent pas contenir \":\"."},
                {"Jean%Dupont", "12", "Le nom et l'adresse ne doivent pas contenir \"%\"."},
                {"Jean", "12", "Le nom et l'adresse doivent contenir au moins un espace."},
                {"Jean Dupont", "", "La somme est vide."},
                {"Jean Dupont", "douze", "La somme n'en est pas une."}};
        for (String[] c : cases) {
            // Each case reopens the entry dialog, expects its message, dismisses it and checks
            // that the line is unchanged.
            open(0);
            ((EditText) top().findViewById(R.id.data0)).setText(c[0]);
            ((EditText) top().findViewById(R.id.data1)).setText(c[1]);
            press("Modifier");
            assertTrue(c[2], dialog().contains(c[2]));
            press("OK");
            assertEquals(Arrays.asList("Jean Dupont%12.5%1.0"), lines(year));
        }
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        write(year, "Jean Dupont%12.5%1.0", "Anne Roy%20%2.0");
        show(R.id.navigation_stats);
        search("tous");
        open(0);
        press("Supprimer");
        assertTrue(dialog().contains("Voulez-vous supprimer cette entrée"));
        // Non on the confirmation keeps both lines.
        press("Non");
        assertEquals(2, lines(year).size());
        open(0);
        press("Supprimer");
        press("Oui");
        // Oui removes only the opened first line, and the figures and results follow.
        assertEquals(Arrays.asList("Anne Roy%20%2.0"), lines(year));
        assertEquals(figures(1, "20,00", "20,00", "20,00", "20,00"), text(R.id.Liste));
        assertEquals(Arrays.asList("#1 - Anne Roy: 20,00 €"), results());
    }

    @Test
    public void archivedYearsCannotBeEdited() throws Exception {
        write(year, "Jean Dupont%12.5%1.0");
        write(year - 1, "Anne Roy%20%2.0");
        show(R.id.navigation_stats);
        // After switching to year - 1, the opened entries belong to an archive.
        see(1);
        search("tous");
        open(0);
        // Opening one gives a refusal instead of the edit dialog, and the file stays as written.
        assertTrue(dialog().contains("On ne peut pas modifier les années archivées"));
        assertFalse(dialog().contains("Modifier ou supprimer"));
        assertEquals(Arrays.asList("Anne Roy%20%2.0"), lines(year - 1));
    }

    @Test
    public void liteLimitCountsTenClients() throws Exception {
        String[] twelve = new String[12];
        // Names run from Client a to Client l, twelve distinct clients.
        for (int i = 0; i < 12; i++) twelve[i] = "Client " + (char) ('a' + i) + "%1%1.0";
        write(year, twelve);
        show(R.id.navigation_stats);
        // Twelve clients raise the limit prompt as soon as the screen opens.
        assertTrue(dialog().contains("Limite de la version Lite atteinte (10 clients)."));
        press("Non");
        // Only the first ten lines count: ten sales of 1 each.
        assertEquals(figures(10, "10,00", "1,00", "1,00", "1,00"), text(R.id.Liste));
        search("client");
        assertEquals(10, results().size());
        // The eleventh line, Client k, is left out of the search results as well.
        assertFalse(results().contains("#11 - Client k: 1,00 €"));
    }
}
