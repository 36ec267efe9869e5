/*
 * Shows today's date and a summary of today's calendar sales. onCreateView stores the current date
 * in static fields, then calls updateIntro. updateIntro picks a yearly log file, reads only
 * today's lines through readFile, counts them with combien, and sums their amounts into somme and
 * a total. It then writes the count, total, average, maximum and minimum to the text view. The
 * date fields must be set before updateIntro or readFile run, and an empty log file shows an alert
 * dialog instead.
 */
package com.garsavo.calendriersLite;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Calendar;

public class recette_fragment extends Fragment {

    private static int currentMonth = -1;
    private static int currentDay = -1 ;
    private static int currentYear = -1;
    /**
     * Holds up to 700 of today's amounts; unused slots stay 0, which minimun and maximun read as
     * "no sale".
     */
    public static double somme[] = new double[700];
    private static final DecimalFormat df = new DecimalFormat("0.00");
    public static TextView liste_display;
    public static Context context;


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recette_fragment, container, false);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the title adds 1 while the log filter uses the raw
        // value.
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        TextView titre_java = (TextView) rootView.findViewById(R.id.titre);
        String currentDayDisplay;
        String currentMonthDisplay;

        // Pads to two digits, e.g. day 7 becomes "07".
        if(currentDay < 10){
            currentDayDisplay = "0" + currentDay;
        }else{
            currentDayDisplay = Integer.toString(currentDay);
        }

        if(currentMonth+1 < 10){
            currentMonthDisplay = "0" + (currentMonth+1);
        }else{
            currentMonthDisplay = Integer.toString(currentMonth+1);
        }
        titre_java.setText("Le " + currentDayDisplay + "/" + currentMonthDisplay + "/" + currentYear);

        liste_display = (TextView) rootView.findViewById(R.id.Liste);
        context = getActivity();
        // Runs only after the date fields are set, because the file choice and the day filter both
        // read them.
        updateIntro(liste_display, context);
        return rootView;
    }

    public static void updateIntro(TextView textView2update, Context cont){

        File file2use;
        // November and December sales are read from next year's log file.
        if (currentMonth == Calendar.NOVEMBER || currentMonth == Calendar.DECEMBER){
            // E.g. in November of year Y the file read is bdd + (Y+1) + ".log".
            file2use = new File(MainActivity.bdd + (currentYear+1) +".log");
        }else{
            file2use = new File(MainActivity.bdd + currentYear +".log");//use current year log files
        }

        if(file2use.exists()){//check if log file exists

            if(!(file2use.length() == 0)) {//if there is data
                try {

                    // Rebuilds the same path as file2use from bdd and the file name.
                    String data[] = readFile(MainActivity.bdd + file2use.getName());//read data
                    int nbClient = combien(data);//how much client?
                    String Display = "";//set display message. start empty

                    double Total = 0;
                    // A fresh array keeps amounts from an earlier call out of the minimum and
                    // maximum.
                    somme = new double[700];//only today's lines count

                    for (int i = 0; i < nbClient; i++) {
                        String test[] = data[i].split("%");
                        // Field 1 is the amount; the comma is swapped for a dot so "12,50" parses
                        // as 12.5.
                        somme[i] = Double.parseDouble(test[1].replace(",", "."));
                        Total = Total + somme[i];
                    }

                    Display = Display + " - Nombre de Calendriers Vendus: " + nbClient + "\n";
                    Display = Display + " - Recette: " + df.format(Total) + " €\n";
                    // When no line matches today, Total / 0 is NaN, and the replace turns any
                    // "NaN" text into 0,00.
                    Display = Display + " - Moyenne: " + df.format(Total / nbClient).replace("NaN", "0,00") + " €\n";
                    Display = Display + " - Le Plus Cher: " + df.format(maximun(somme)) + " €\n";
                    Display = Display + " - Le Moins Cher: " + df.format(minimun(somme)) + " €\n";

                    textView2update.setText(Display);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else {
                MessageBox(file2use.getName() + " a une taille nulle\n Impossible d'afficher la recette du jour", "Erreur", R.drawable.moins, cont);//warn user
            }
        }
    }

    /**
     * Returns 0 if slot 0 is empty and slot 0 if it is the only sale. Otherwise it scans every
     * slot, skips zeros and starts from 150000, e.g. {3.5, 2, 0, …} gives 2.
     */
    private static double minimun(double[] som){
        double min = 150000;
        if(som[0] == 0){
            min = 0;
        } else {
            if (som[0] != 0 && som[1] == 0) {
                min = som[0];
            } else {
                for (int i = 0; i < som.length; i++) {
                    if (som[i] < min && som[i] != 0) {
                        min = som[i];
                    }
                }
            }
        }
        return min;
    }

    /**
     * Uses the same guards as minimun, then scans for the largest value; empty slots cannot win
     * because max starts at 0.
     */
    private static double maximun(double[] som) {
        double max = 0;
        if(som[0] == 0){
            max = 0;
        } else {
            if (som[0] != 0 && som[1] == 0) {
                max = som[0];
            } else {
                for (int i = 0; i < som.length; i++) {
                    if (som[i] > max) {
                        max = som[i];
                    }
                }
            }
        }
        return max;
    }

    /**
     * Counts entries up to the first null, which works because readFile packs matches from index
     * 0.
     */
    private static int combien(String[] s) {
        int i = 0;
        while (s[i] != null)//While there is data
        {
            i++;//we count
        }

        return i;
    }

    private static String[] readFile(String filename) throws Exception
    {


        String[] records = new String[700];
        int i =0;
        // The log is decoded as windows-1252.
        BufferedReader reader = new BufferedReader( new InputStreamReader(new FileInputStream(filename),"windows-1252"));

        String line = null;
        try {
            while ((line = reader.readLine()) != null)
            {
                String test[] = line.split("%");
                // Field 2 must equal "day.month" with an unpadded day and a zero-based month, e.g.
                // 5 March matches "5.2".
                if(test[2].equals(currentDay + "." + currentMonth)) {//Only take into account current day
                    records[i] = line;
                    i++;
                }
            }
        } finally {
            // The finally block closes the reader even when split or indexing throws.
            reader.close();
        }
        return records;
    }

    private static void MessageBox(String what, String Title, int Icone, Context cont){//Local message Box to notify user.
        AlertDialog.Builder boite = new AlertDialog.Builder(cont);//setup object
        boite.setTitle(Title); //set title
        boite.setIcon(Icone);//set icon
        boite.setMessage(what);//set text
        // The OK listener is empty; the button just dismisses the dialog.
        boite.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        boite.show();//Display object
    }
}
