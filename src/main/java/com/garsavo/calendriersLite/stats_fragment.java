/*
 * Shows sales statistics per year, read from "<year>.log" files in the folder MainActivity.bdd,
 * and lets the user search, sort, edit and delete entries. Each log line holds fields split by
 * "%": name, amount, then any remaining text. updateIntro loads the chosen year into the parallel
 * arrays personne and somme, capped at 10 lines by combien, and writes the count, total, average,
 * highest and lowest amounts. searchKeyword filters those arrays into search_result rows of the
 * form "name: amount €" and may sort them; displayResult then lists the first rows in a ListView
 * stretched to fit them. Editing and deleting rewrite the year file through temp.log, then reload
 * the statistics and rerun the last search, so updateIntro must run before any search.
 */
package com.garsavo.calendriersLite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Main GUI of Statistic
 */
public class stats_fragment extends Fragment {
    /**
     * Number of log lines loaded by the last updateIntro, never above 10; every loop over personne
     * and somme stops here.
     */
    private int nbClient = 0;
    private final DecimalFormat df = new DecimalFormat("0.00");
    /**
     * search_result holds the display rows, reset to "" before each search so sorting never meets
     * null; anneesPresentes holds the year names found by getYears.
     */
    private String[] search_result = new String[700], anneesPresentes = new String[40];
    /**
     * personne and somme are parallel: slot i holds the name and the amount of log line i of the
     * shown year.
     */
    private final String[] personne = new String[700];
    private double[] somme = new double[700];
    /**
     * Text of the last search, shared by the refresh after edit or delete and by sortDialog; the
     * year button clears it.
     */
    public static String search_word = "";
    /**
     * file2use is the year file that edits and deletes rewrite; sortMethod is the last sort
     * picked; year2display is the year whose statistics are shown.
     */
    private String file2use, sortMethod = "sort_by_time", year2display = "";
    private TextView titre_stats_java, search_title_java, liste_display;
    /**
     * Layout of the open edit dialog; editEntry reads the new name and amount from it.
     */
    private View promptsView;
    private File[] annees;
    private File appRep;
    private LinearLayout resultTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stats_fragment, container, false);
        Calendar mydate = Calendar.getInstance();
        int annee_courante = mydate.get(Calendar.YEAR);
        int mois_courant = mydate.get(Calendar.MONTH);
        // The sort icon only opens the dialog; the dialog reruns the search itself.
        final ImageView sortPic = (ImageView) rootView.findViewById(R.id.sortPic);
        sortPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortDialog();
            }
        });
        resultTitle = (LinearLayout) rootView.findViewById(R.id.resultTitle);
        // From November on, the next year's file is shown: in November 2023 the default is "2024".
        if (mois_courant == Calendar.NOVEMBER || mois_courant == Calendar.DECEMBER) {
            year2display = Integer.toString(annee_courante + 1);
        } else {
            year2display = Integer.toString(annee_courante);
        }
        final EditText search_java = (EditText) rootView.findViewById(R.id.search);
        liste_display = (TextView) rootView.findViewById(R.id.Liste);
        titre_stats_java = (TextView) rootView.findViewById(R.id.titre_stats);
        // Enter in the search field runs the same steps as the search button: reload the year,
        // show the result header, hide the keyboard, and list matches in file order with their
        // count in the title.
        search_java.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent Event) {
                if (Event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (!search_java.getText().toString().equals("")) {
                                // Kept in a field so the refresh after an edit or delete can
                                // rewrite this title later.
                                search_title_java = (TextView) getActivity().findViewById(R.id.search_title);
                                search_word = search_java.getText().toString();
                                updateIntro(liste_display, titre_stats_java);
                                showResultTitle(resultTitle, true);
                                cacherClavier(search_java);
                                search_title_java.setText("Résultat de la Recherche ( " + displayResult(searchKeyword(search_word, "sort_by_time")) + " ):");
                            } else {
                                MessageBox("Veuillez entrer le nom ou l'adresse d'une personne ou même un montant", "Erreur", R.drawable.moins);
                            }
                            break;
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });
        // Fills the summary for the default year before the user picks anything.
        updateIntro(liste_display, titre_stats_java);
        Button see_button_java = (Button) rootView.findViewById(R.id.see_button);
        // The handler branches on the clicked view's id, so this button runs only the see_button
        // case.
        see_button_java.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search_title_java = (TextView) getActivity().findViewById(R.id.search_title);
                switch (v.getId()) {
                    case R.id.search_button:
                        EditText search_java = (EditText) getActivity().findViewById(R.id.search);
                        if (!search_java.getText().toString().equals("")) {
                            search_word = search_java.getText().toString();
                            updateIntro(liste_display, titre_stats_java);
                            showResultTitle(resultTitle, true);
                            cacherClavier(search_java);
                            search_title_java.setText("Résultat de la Recherche ( " + displayResult(searchKeyword(search_word, "sort_by_time")) + " ):");
                        } else {
                            MessageBox("Veuillez entrer le nom ou l'adresse d'une personne ou même un montant", "Erreur", R.drawable.moins);
                        }
                        break;
                    case R.id.see_button:
                        Spinner choose_year_java = (Spinner) getActivity().findViewById(R.id.choose_year);
                        try {
                            // With an empty spinner getSelectedItem returns null, so toString
                            // throws and the catch reports that no archives exist.
                            year2display = choose_year_java.getSelectedItem().toString();
                            updateIntro(liste_display, titre_stats_java);
                            showResultTitle(resultTitle, false);
                            // Zero rows empties the list; clearing search_word stops the sort
                            // dialog from rerunning an old search.
                            displayResult(0);
                            search_word = "";
                        } catch (Exception E) {
                            MessageBox("Vous n'avez pas d'archives présentes sur votre appareil", "Erreur", R.drawable.moins);
                        }
                        break;
                }
            }
        });

        // The spinner is filled only when the data folder lists at least one file.
        if (getYears()) {
            displayYears(rootView);
        }
        Button search_button_java = (Button) rootView.findViewById(R.id.search_button);
        // Same handler as the see button; for this button only the search_button case runs.
        search_button_java.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                search_title_java = (TextView) getActivity().findViewById(R.id.search_title);
                switch (v.getId()) {
                    case R.id.search_button:
                        EditText search_java = (EditText) getActivity().findViewById(R.id.search);
                        if (!search_java.getText().toString().equals("")) {
                            search_word = search_java.getText().toString();
                            updateIntro(liste_display, titre_stats_java);
                            showResultTitle(resultTitle, true);
                            cacherClavier(search_java);
                            search_title_java.setText("Résultat de la Recherche ( " + displayResult(searchKeyword(search_word, "sort_by_time")) + " ):");
                        } else {
                            MessageBox("Veuillez entrer le nom ou l'adresse d'une personne ou même un montant", "Erreur", R.drawable.moins);
                        }
                        break;
                    case R.id.see_button:
                        Spinner choose_year_java = (Spinner) getActivity().findViewById(R.id.choose_year);
                        try {
                            year2display = choose_year_java.getSelectedItem().toString();
                            updateIntro(liste_display, titre_stats_java);
                            showResultTitle(resultTitle, false);
                            displayResult(0);
                            search_word = "";
                        } catch (Exception E) {
                            MessageBox("Vous n'avez pas d'archives présentes sur votre appareil", "Erreur", R.drawable.moins);
                        }
                        break;
                }
            }
        });
        ListView search_result_view_java = (ListView) rootView.findViewById(R.id.search_result_view);
        // A row opens the edit dialog only when the shown year is the current sales year. Example:
        // in March 2024 with "2023" shown, the archive error appears; in November 2024 only "2025"
        // is editable.
        search_result_view_java.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                           @Override
                                                           public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                                               Calendar mydate = Calendar.getInstance();
                                                               int annee_courante = mydate.get(Calendar.YEAR);
                                                               int mois_courant = mydate.get(Calendar.MONTH);
                                                               boolean allowed = false;
                                                               if (mois_courant == Calendar.NOVEMBER || mois_courant == Calendar.DECEMBER) {
                                                                   // file2use is set even when editing is refused;
                                                                   // every edit or delete works on the current sales
                                                                   // year file.
                                                                   file2use = Integer.toString(annee_courante + 1);
                                                                   if (Integer.toString(annee_courante + 1).equals(year2display)) {
                                                                       allowed = true;
                                                                   }
                                                               } else {
                                                                   file2use = Integer.toString(annee_courante);
                                                                   if (Integer.toString(annee_courante).equals(year2display)) {
                                                                       allowed = true;
                                                                   }
                                                               }
                                                               if (allowed) {
                                                                   LayoutInflater li = LayoutInflater.from(getActivity());
                                                                   promptsView = li.inflate(R.layout.edit_form, null);
                                                                   AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                                                   alertDialogBuilder.setView(promptsView);
                                                                   alertDialogBuilder.setTitle("Modifier ou supprimer une entrée");
                                                                   alertDialogBuilder.setIcon(R.drawable.interrogation);
                                                                   final EditText data0_java = (EditText) promptsView.findViewById(R.id.data0);
                                                                   // The name part is everything before the first ":",
                                                                   // so "x y: 12,50 €" gives "x y"; checkData rejects
                                                                   // ":" in names to keep this split exact.
                                                                   final String data0 = search_result[position].substring(0, search_result[position].indexOf(":"));
                                                                   data0_java.setText(data0);
                                                                   final EditText data1_java = (EditText) promptsView.findViewById(R.id.data1);
                                                                   final String data1;
                                                                   // Whole amounts drop ",00": "x y: 15,00 €" gives
                                                                   // "15". That string is contained in both "15" and
                                                                   // "15.0" stored forms. Otherwise the comma becomes a
                                                                   // dot and a last 0 is dropped: "x y: 12,50 €" gives
                                                                   // "12.5", contained in both "12.5" and "12.50".
                                                                   if (search_result[position].substring(search_result[position].indexOf("€") - 3).equals("00 €")) {
                                                                       data1 = search_result[position].substring(search_result[position].indexOf(":") + 2, search_result[position].indexOf(","));
                                                                   } else {
                                                                       data1 = (search_result[position].substring(search_result[position].indexOf(":") + 2, search_result[position].indexOf("€") - 1)).replace(",", ".").replaceAll("0$", "");
                                                                   }
                                                                   // The amount is shown with a comma again, as the
                                                                   // user typed it.
                                                                   data1_java.setText(data1.replace(".", ","));
                                                                   // "Annuler" sits on the positive button, "Modifier"
                                                                   // on the negative and "Supprimer" on the neutral;
                                                                   // any of the three closes the dialog.
                                                                   alertDialogBuilder.setCancelable(false).setPositiveButton("Annuler", new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                           dialog.dismiss();
                                                                       }
                                                                   }).setNegativeButton("Modifier", new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                           try {
                                                                               // data0 and data1 are the keys that find the old
                                                                               // line; the new values come from the dialog fields.
                                                                               editEntry(data0, data1);
                                                                           } catch (Exception e) {
                                                                               e.printStackTrace();
                                                                           }
                                                                       }
                                                                   }).setNeutralButton("Supprimer", new DialogInterface.OnClickListener() {
                                                                       public void onClick(DialogInterface dialog, int id) {
                                                                           confirmationDelete(data0, data1, data0_java);
                                                                       }
                                                                   });
                                                                   AlertDialog alertDialog = alertDialogBuilder.create();
                                                                   alertDialog.show();
                                                               } else {
                                                                   MessageBox("On ne peut pas modifier les années archivées", "Erreur", R.drawable.moins);
                                                               }
                                                           }
                                                       }
        );
        return rootView;
    }

    /**
     * INVISIBLE keeps the header's space in the layout, so the list below does not move.
     */
    private void showResultTitle(LinearLayout result_title, boolean State) {
        if (State) {
            result_title.setVisibility(View.VISIBLE);
        } else {
            result_title.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets the user pick a sort for the current results and reruns the last search with it.
     */
    private void sortDialog() {
        String[] choice = {"Nom", "Somme", "Ordre Chronologique"};
        // Item 0 is preselected, but the choice listener fires only on a tap, so the default is
        // set here to match it.
        sortMethod = "sort_by_name";
        AlertDialog.Builder sortDialog = new AlertDialog.Builder(getActivity());
        sortDialog.setIcon(R.mipmap.ic_action_sort_by_size);
        sortDialog.setTitle("Trier par");
        sortDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        // The title count is left as it is, because the same filter gives the same number of rows.
        sortDialog.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!search_word.equals("")) {
                    displayResult(searchKeyword(search_word, sortMethod));
                }
            }
        });
        // A choice tapped before "Annuler" still stays in sortMethod and is used by later
        // refreshes.
        sortDialog.setSingleChoiceItems(choice, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        sortMethod = "sort_by_name";
                        break;
                    case 1:
                        sortMethod = "sort_by_somme";
                        break;
                    case 2:
                        sortMethod = "sort_by_time";
                        break;
                }
            }
        });
        sortDialog.show();
    }

    /**
     * Shows a message with one OK button, which only closes the dialog.
     */
    private void MessageBox(String what, String Title, int Icone) {
        AlertDialog.Builder boite = new AlertDialog.Builder(getActivity());
        boite.setTitle(Title);
        boite.setIcon(Icone);
        boite.setMessage(what);
        boite.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        boite.show();
    }

    /**
     * Writes the year title, then rebuilds personne and somme from the year file and writes the
     * summary. A missing file changes only the title, an empty file shows an error, and a parse
     * failure leaves the previous summary text in place.
     */
    private void updateIntro(TextView textView2update, TextView titre2update) {
        titre2update.setText("Statistiques de l'année: " + year2display);
        File yearFile = new File(MainActivity.bdd + year2display + ".log");
        String Display;
        double Total = 0;
        if (yearFile.exists()) {
            if (yearFile.length() != 0) {
                try {
                    String data[];
                    data = readFile(MainActivity.bdd + year2display + ".log");
                    // combien returns the number of lines read, capped at 10 for this version.
                    nbClient = combien(data);
                    somme = new double[700];// only the shown year's lines count
                    Display = "";
                    for (int i = 0; i < nbClient; i++) {
                        // Example: "x y%12,5%z" gives the name "x y" and the amount 12.5, because
                        // a comma is accepted as the decimal mark.
                        String data2[] = data[i].split("%");
                        personne[i] = data2[0];
                        somme[i] = Double.parseDouble(data2[1].replace(",", "."));
                        Total += somme[i];
                    }
                    Display += " - " + "Nombre de Calendriers Vendus: " + nbClient + "\n";
                    Display += " - " + "Recette: " + df.format(Total) + " €" + "\n";
                    // The average is the total divided by nbClient; a "NaN" text from the division
                    // is shown as 0,00.
                    Display += " - " + "Moyenne: " + ((df.format(Total / nbClient)).replace("NaN", "0,00")) + " €" + "\n";
                    // maximun and minimun scan all 700 slots, treating 0 as an unused slot.
                    Display += " - " + "Le Plus Cher: " + df.format(maximun(somme)) + " €" + "\n";
                    Display += " - " + "Le Moins Cher: " + df.format(minimun(somme)) + " €" + "\n";
                    textView2update.setText(Display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MessageBox(year2display + ".log a une taille nulle" + "\n Impossible d'afficher la recette", "Erreur", R.drawable.moins);
            }
        }
    }

    private void cacherClavier(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Copies matching entries into search_result in file order and returns how many matched.
     * "tous" matches every entry; any other text matches a name case-insensitively or the amount's
     * Double.toString text. Example: amount 12.5 gives "12.5", so "2.5" matches but "12,5" does
     * not.
     */
    private int searchKeyword(String what, String sorting) {
        int index = 0;
        rest_search_result();
        for (int i = 0; i < nbClient; i++) {
            if (what.equals("tous")) {
                search_result[index] = personne[i] + ": " + df.format(somme[i]) + " €";
                index++;
            } else if (personne[i].toLowerCase().contains(what.toLowerCase()) || Double.toString(somme[i]).contains(what)) {
                search_result[index] = personne[i] + ": " + df.format(somme[i]) + " €";
                index++;
            }
        }
        switch (sorting) {
            case "sort_by_name":
                // All 700 slots are sorted, and the empty slots come first, so matches end up at
                // the bottom. Example: 3 matches land in slots 697 to 699, getRange returns 697,
                // and reArrange moves them to slots 0 to 2.
                Arrays.sort(search_result, String.CASE_INSENSITIVE_ORDER);
                int range = getRange(search_result);
                // no result at all: nothing to move to the front
                if (range >= 0) {
                    search_result = reArrange(search_result, range);
                }
                break;
            case "sort_by_somme":
                // trier puts the highest amount first.
                search_result = trier(search_result);
                break;
            case "sort_by_time":
                break;
        }
        return index;
    }

    /**
     * Returns the index of the first non-empty slot, or -1 when every slot is "".
     */
    private int getRange(String[] data) {
        int result = -1;
        for (int i = 0; i < data.length; i++) {
            if (!(data[i].equals(""))) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Shifts the array left by rData in place and fills the freed tail with "". Example: length
     * 700, rData 697: slots 697 to 699 move to 0 to 2, and slots 3 to 699 become "".
     */
    private String[] reArrange(String[] data, int rData) {
        for (int i = 0; i < data.length; i++) {
            if (i < data.length - rData) {
                data[i] = data[rData + i];
            } else {
                data[i] = "";
            }
        }
        return data;
    }

    /**
     * Sorts rows by amount, highest first, in place. Each amount is parsed from the text between
     * ": " and " €" with the comma turned into a dot, and blank rows count as 0.0 so they sink
     * below every positive amount.
     */
    private String[] trier(String[] data) {
        Double[] somme = new Double[data.length];
        for (int i = 0; i < data.length; i++) {
            somme[i] = 0.0;
            if (!(data[i].equals(""))) {
                somme[i] = Double.parseDouble((data[i].substring(data[i].indexOf(":") + 2, data[i].indexOf(" €"))).replace(",", "."));
            }
        }
        String tmp;
        Double tmpSom;
        // Each step swaps slot i and slot i+1 if they are out of order, then carries slot i back
        // toward the front. Example: amounts 5, 20, 10 become 20, 5, 10 and then 20, 10, 5.
        for (int i = 0; i < data.length; i++) {
            if (i != data.length - 1) {
                if (somme[i] < somme[i + 1]) {
                    tmp = data[i];
                    data[i] = data[i + 1];
                    data[i + 1] = tmp;
                    tmpSom = somme[i];
                    somme[i] = somme[i + 1];
                    somme[i + 1] = tmpSom;
                }
                for (int j = i; j > 0; j--) {
                    if (somme[j] > somme[j - 1]) {
                        tmp = data[j - 1];
                        data[j - 1] = data[j];
                        data[j] = tmp;
                        tmpSom = somme[j - 1];
                        somme[j - 1] = somme[j];
                        somme[j] = tmpSom;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Lists the first nbResult rows numbered "#1 - …" and returns nbResult, so callers can put the
     * count in the title.
     */
    private int displayResult(int nbResult) {
        String search_result_display[] = new String[nbResult];
        for (int i = 0; i < nbResult; i++) {
            search_result_display[i] = "#" + (i + 1) + " - " + search_result[i];
        }
        ListView search_result_view_java = (ListView) getActivity().findViewById(R.id.search_result_view);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.my_black_listview, search_result_display);
        search_result_view_java.setAdapter(dataAdapter);
        // Sets the list's height to fit every row.
        setListViewHeightBasedOnChildren(search_result_view_java);
        return nbResult;
    }

    /**
     * Zero marks an unused slot. A zero first slot means no data and gives 0. A single entry is
     * its own minimum. Otherwise the smallest non-zero amount of all slots is taken, starting
     * from a ceiling of 150000.
     */
    private double minimun(double[] som) {
        double min = 150000;
        if (som[0] == 0) {
            min = 0;
        } else if ((som[0] != 0) && (som[1] == 0)) {
            min = som[0];
        } else {
            for (int i = 0; i < som.length; i++) {
                if (som[i] < min) {
                    if (som[i] != 0) {
                        min = som[i];
                    }
                }
            }
        }
        return min;
    }

    /**
     * Zero marks an unused slot: a zero first slot gives 0, a lone first entry is its own maximum,
     * and otherwise the largest value of all slots is taken.
     */
    private double maximun(double[] som) {
        double max = 0;
        if (som[0] == 0) {
            max = 0;
        } else if ((som[0] != 0) && (som[1] == 0)) {
            max = som[0];
        } else {
            for (int i = 0; i < som.length; i++) {
                if (som[i] > max) {
                    max = som[i];
                }
            }
        }
        return max;
    }

    /**
     * Tells the user that the 10-entry limit was reached and offers the full version's store page
     * through an ACTION_VIEW intent; a toast shows instead when no app can open it.
     */
    private void allerA() {
        android.app.AlertDialog.Builder boite = new android.app.AlertDialog.Builder(getActivity());
        boite.setTitle("Limite de la version Lite atteinte (10 clients).");
        boite.setIcon(R.mipmap.ic_launcher);
        boite.setMessage("Voulez-vous passer à la version complète de Recette Calendriers ?");
        boite.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garsavo.calendriers"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "https://play.google.com/store/apps/details?id=com.garsavo.calendriers" + " ne peut pas être ouverte sur votre appareil", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        boite.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        boite.setCancelable(false);
        boite.show();
    }

    /**
     * Counts the leading non-null lines; readFile fills slots from 0 with no gaps, so this is the
     * file's line count. Above 10 the upgrade dialog opens and only 10 lines are used.
     */
    private int combien(String[] s) {
        int i = 0;
        for (i = 0; s[i] != null; i++) {
        }
        //FREE VERSION LIMIT THE READING/WRITING TO 10 CLIENTS
        if (i > 10) {
            allerA();
            i = 10;
        }
        return i;
    }

    /**
     * Sets every slot to "" so the sorts, getRange and reArrange compare strings and never meet
     * null.
     */
    private void rest_search_result() {
        for (int i = 0; i < 700; i++) {
            search_result[i] = "";
        }
    }

    /**
     * Reads the whole file, decoded as windows-1252, into a 700-slot array starting at slot 0; the
     * slots after the last line stay null, which combien relies on.
     */
    private String[] readFile(String filename) throws Exception {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "windows-1252"));
        String data[] = new String[700];
        String line = "";
        int i = 0;
        while ((line = bufferedReader.readLine()) != null) {
            data[i] = line;
            i++;
        }
        bufferedReader.close();
        return data;
    }

    /**
     * Measures every row the adapter makes and sets the list's height to the sum of the rows plus
     * one divider between each pair. Example: 3 rows of 40 px with 2 px dividers give 124 px.
     */
    private static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            // Rows are measured at most at the list's current width, so long rows wrap, with no
            // height limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
            int totalHeight = 0;
            View view = null;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                // One view is reused for every row, so the layout params set on the first row
                // apply to all measurements.
                view = listAdapter.getView(i, view, listView);
                if (i == 0)
                    view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Collects the ".log" names that validYear accepts, without their extension, into
     * anneesPresentes. A missing folder makes listFiles return null, so .length throws, the catch
     * leaves the count at 0, and the method returns false. It returns true whenever the folder has
     * any file, even if none is a year file.
     */
    private boolean getYears() {
        boolean result = false;
        String Name;
        int nbAnnees = 0;
        try {
            appRep = new File(MainActivity.bdd);
            annees = appRep.listFiles();
            nbAnnees = annees.length;
        } catch (Exception E) {
        }
        anneesPresentes = new String[40];
        int i = 0;
        if (nbAnnees != 0) {
            for (File file : annees) {
                Name = file.getName();
                if (Name.endsWith(".log")) {
                    if (validYear(Name)) {
                        anneesPresentes[i] = Name.substring(0, Name.lastIndexOf('.'));
                        i++;
                    }
                }
            }
        }
        if (nbAnnees != 0) result = true;
        return result;
    }

    /**
     * Strips ".log" and accepts whole numbers from 1951 to 2099; names that do not parse, such as
     * "temp.log", are rejected.
     */
    private boolean validYear(String n) {
        boolean valid = false;
        try {
            int year = Integer.parseInt(n.replace(".log", ""));
            if ((1950 < year) && (year < 2100)) {
                valid = true;
            }
        } catch (Exception e) {
        }
        return valid;
    }

    /**
     * Fills the year spinner, newest first. Years of four digits sort the same as text and as
     * numbers, so sorting then reversing puts "2025" before "2024", and the newest year is
     * selected by default.
     */
    private void displayYears(View rootView) {
        Spinner choose_year_java = (Spinner) rootView.findViewById(R.id.choose_year);
        List<String> list = new ArrayList<String>();
        ArrayAdapter<String> dataAdapter;
        for (int k = anneesPresentes.length - 1; k > -1; k--) {
            if (anneesPresentes[k] != null) {
                list.add(anneesPresentes[k]);
            }
        }
        Collections.sort(list);
        Collections.reverse(list);
        dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.my_black_spinner, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        choose_year_java.setAdapter(dataAdapter);
    }

    /**
     * Hides the keyboard and asks for confirmation. On "Oui" it deletes the entry and, if a line
     * was removed, reloads the statistics and reruns the last search with the last sort; otherwise
     * it shows an error.
     */
    private void confirmationDelete(final String d0, final String d1, EditText d0_j) {
        cacherClavier(d0_j);
        AlertDialog.Builder boite = new AlertDialog.Builder(getActivity());
        boite.setTitle("Confirmation");
        boite.setIcon(R.drawable.interrogation);
        boite.setMessage("Voulez-vous supprimer cette entrée de la base de données de l'appareil ?");
        boite.setNegativeButton("Non", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        boite.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (deleteEntry(d0, d1)) {
                        updateIntro(liste_display, titre_stats_java);
                        showResultTitle(resultTitle, true);
                        search_title_java.setText("Résultat de la Recherche ( " + displayResult(searchKeyword(search_word, sortMethod)) + " ):");
                    } else {
                        MessageBox("Un problème est survenu dans la suppression de l'entrée.", "Résultat", R.drawable.moins);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        boite.show();
    }

    /**
     * Copies every line of the file2use year file that does not contain both d0 and d1 into
     * temp.log, drops every line that does, and returns true if at least one line was dropped. The
     * reader is closed before the original is deleted and temp.log is renamed in its place.
     */
    private boolean deleteEntry(String d0, String d1) throws Exception {
        boolean result = false;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(MainActivity.bdd + file2use + ".log"), "windows-1252"));
        String tempLine;
        while ((tempLine = bufferedReader.readLine()) != null) {
            if (tempLine.contains(d0) && tempLine.contains(d1)) {
                result = true;
            } else {
                ecrireTempFile(tempLine);
            }
        }
        bufferedReader.close();
        File del = new File(MainActivity.bdd + file2use + ".log");
        del.delete();
        File temp = new File(MainActivity.bdd + "temp.log");
        temp.renameTo(del);
        return result;
    }

    /**
     * Appends one line with a CRLF ending to temp.log in windows-1252, opening and closing the
     * file for each line; an IOException is only printed.
     */
    private void ecrireTempFile(String line) {
        BufferedWriter wFile;
        try {
            wFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(MainActivity.bdd + "temp.log", true), "windows-1252"));
            wFile.append(line);
            wFile.append("\r\n");
            wFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the dialog fields with checkData, then rewrites the year file through temp.log. Each
     * line that contains both d0 and d1 becomes "new name%new amount%rest", where rest is the text
     * after the line's last "%". Example: "x y%12.5%z" edited to "13,00" gives "x y%13.00%z".
     */
    private void editEntry(String d0, String d1) throws Exception {
        EditText data0_java = (EditText) promptsView.findViewById(R.id.data0);
        EditText data1_java = (EditText) promptsView.findViewById(R.id.data1);
        boolean result = false;
        if (checkData(data0_java.getText().toString(), data1_java.getText().toString())) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(MainActivity.bdd + file2use + ".log"), "windows-1252"));
            String tempLine, d2;
            while ((tempLine = bufferedReader.readLine()) != null) {
                if (tempLine.contains(d0) && tempLine.contains(d1)) {
                    d2 = tempLine.substring(tempLine.lastIndexOf("%") + 1);
                    ecrireTempFile(data0_java.getText().toString() + "%" + data1_java.getText().toString().replace(",", ".") + "%" + d2);
                    result = true;
                } else {
                    ecrireTempFile(tempLine);
                }
            }
            bufferedReader.close();
            File del = new File(MainActivity.bdd + file2use + ".log");
            del.delete();
            File temp = new File(MainActivity.bdd + "temp.log");
            temp.renameTo(del);
        }
        // The statistics and the results refresh only when at least one line was replaced; a
        // failed check leaves the file untouched.
        if (result) {
            updateIntro(liste_display, titre_stats_java);
            showResultTitle(resultTitle, true);
            search_title_java.setText("Résultat de la Recherche ( " + displayResult(searchKeyword(search_word, sortMethod)) + " ):");
        }
        cacherClavier(data0_java);
    }

    /**
     * Checks run in order, and the first failure shows its message and returns false. The name
     * must be non-empty, contain no ":" (rows are split at the first ":") and no "%" (the log's
     * field separator), and contain a space. The amount must be non-empty and parse as a number
     * once any comma becomes a dot.
     */
    private boolean checkData(String data0, String data1) {
        boolean result = false;
        if (!(data0.equals(""))) {
            if (!(data0.contains(":"))) {
                if (!(data0.contains("%"))) {
                    if (data0.contains(" ")) {
                        if (!(data1.equals(""))) {
                            String s = data1;
                            if (data1.contains(",")) {
                                s = data1.replace(",", ".");
                            }
                            try {
                                Double.parseDouble(s);
                                result = true;
                            } catch (Exception e) {
                                MessageBox("La somme n'en est pas une.", "Erreur", R.drawable.moins);
                            }
                        } else {
                            MessageBox("La somme est vide.", "Erreur", R.drawable.moins);
                        }
                    } else {
                        MessageBox("Le nom et l'adresse doivent contenir au moins un espace.", "Erreur", R.drawable.moins);
                    }
                } else {
                    MessageBox("Le nom et l'adresse ne doivent pas contenir \"%\".", "Erreur", R.drawable.moins);
                }
            } else {
                MessageBox("Le nom et l'adresse ne doivent pas contenir \":\".", "Erreur", R.drawable.moins);
            }
        } else {
            MessageBox("Le champs nom et adresse est vide.", "Erreur", R.drawable.moins);
        }
        return result;
    }
}
