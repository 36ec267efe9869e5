/*
 * Takes customer lines typed as "name:amount" and appends each valid one to the current year's log
 * file in the shared folder. The log file is chosen when the view is created. Adding, by the
 * button or the Enter key, runs recup_lignes to split the input, then check_lines to validate each
 * line and write it through add_line, then recup_dernierClient to show the last record.
 * moreThan10Lines enforces the lite limit of ten records. At start the autocomplete is filled with
 * the names from this year's log and from each earlier consecutive year's log. Records are stored
 * in windows-1252 as name%amount%day.month, with Calendar's 0-based month.
 */
package com.garsavo.calendriersLite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import java.util.Arrays;
import java.util.Calendar;

public class ajouter_fragment extends Fragment {

	/**
	 * Shared between two methods: recup_lignes fills nbLines and lines, and check_lines reads
	 * them, so recup_lignes must run first.
	 */
	private int nbLines = 0; //Nb de lignes qui ont été saisies
	private String[] lines; //Lignes pour stocker les lignes (:)
	/**
	 * Captured once in onCreateView. add_line stamps every record with these values, so a record
	 * entered after midnight keeps the date on which the view was opened.
	 */
	private int currentMonth = -1, currentDay = -1;
	private File file2use; //Fichier qui sera utilisé (yyyy.log)

	private TextView dernierClient_java; //Dernier Client Ajouté


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View V = inflater.inflate(R.layout.ajouter_fragment, container, false);
		int currentYear = -1;

		//Récupérer éléments
		final Button create_java = (Button) V.findViewById(R.id.create_button);

		//Trouver la date de reference et le fichier
		{
			Calendar calendar = Calendar.getInstance();

			currentYear = calendar.get(Calendar.YEAR);
			currentMonth = calendar.get(Calendar.MONTH);
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);

			// November and December are filed under next year's log, e.g. 15 November 2023 writes
			// to 2024.log.
			if (currentMonth == Calendar.NOVEMBER || currentMonth == Calendar.DECEMBER) {
				currentYear += 1;
			}
			 file2use = new File(MainActivity.bdd + currentYear + ".log");
		}

		//Pointeurs d'élément
		final AutoCompleteTextView create_data_java = (AutoCompleteTextView) V.findViewById(R.id.create_data);
		final ScrollView scrollViewLayout_java = (ScrollView) V.findViewById(R.id.scrollViewLayout);

		create_data_java.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Runs when the field gains focus and when it loses focus, and each time scrolls
				// the page to the bottom.
				scrollViewLayout_java.fullScroll(View.FOCUS_DOWN);
			}
		});
		create_java.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.create_button) {
					EditText create_data_java = (EditText) getActivity().findViewById(R.id.create_data);
					// For blank input recup_lignes shows its own error and returns 0, so nothing
					// else runs.
					nbLines = recup_lignes();
					if (nbLines > 0) {
						if (check_lines()) {
							//L'ajout à réussi obligatoirement
							try {
								// Reached only when at least one line was written, so the file has
								// a last line to show; a read failure only leaves the label
								// unchanged. The field is cleared only on success, so rejected
								// input stays in place for editing.
								recup_dernierClient(MainActivity.bdd + file2use.getName());
							} catch (Exception e) {
								e.printStackTrace();
							}
							create_data_java.setText("");
							cacherClavier(create_data_java);
						}
					}
				}
			}
		});

		//A la validation directe
		create_data_java.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent Event) {
				if (Event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						nbLines = recup_lignes();
						if (nbLines > 0) {
							if (check_lines()) {
								//L'ajout à réussi
								try {
									recup_dernierClient(MainActivity.bdd + file2use.getName());
								} catch (Exception e) {
									e.printStackTrace();
								}
								create_data_java.setText("");
								cacherClavier(create_data_java);
							}
						}
					}
				}
				// Returning false leaves the key event to the field's own handling as well.
				return false;
			}
		});

		//DernierClient
		dernierClient_java = (TextView) V.findViewById(R.id.dernierClient);
		// When the year file does not exist yet, the last-client label and the suggestions stay as
		// the layout defines them.
		if (file2use.exists()) {
			try {
				recup_dernierClient(MainActivity.bdd + file2use.getName());
				// Names gathered across years drop their null slots, are sorted, and get a
				// trailing colon, so picking a suggestion leaves the cursor ready for the amount;
				// for example "Jean Dupont" becomes "Jean Dupont:".
				String[] personnes = getPersonnes(MainActivity.bdd, file2use.getName());
				String[] temp = getEffective(personnes);
				Arrays.sort(temp);
				temp = add2dots(temp);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_1, temp);
				create_data_java.setAdapter(adapter);
				create_data_java.setThreshold(1);

			} catch (Exception e) {
				//erreur mais normal car dernier client n'existe pas
				dernierClient_java.setText("Dernier Client Ajouté: \r\nAucun");
			}
		}

		return V;
	}

	private String[] add2dots(String[] effectivePers) {
		String[] result = new String[effectivePers.length];
		for (int i=0; i<effectivePers.length; i++) {
			result[i] = effectivePers[i]+":";
		}
		return result;
	}

	/**
	 * Relies on the filled entries sitting at the front of the array, as getPersonnes fills them
	 * from index 0 onward. len counts them and only that prefix is copied; for example, 3 names in
	 * the 750-slot array give a 3-element array.
	 */
	private String[] getEffective(String[] pers) {
		String[] result;
		int len = 0;
		for (String per : pers) if (per != null) len++;
		result = new String[len];
		System.arraycopy(pers, 0, result, 0, len);
		return result;
	}

	/**
	 * Reads fName, then the file named one year earlier, and so on, and stops once the next
	 * earlier file is missing. For example, starting at 2024.log with 2023.log present and
	 * 2022.log absent, it reads 2024 and 2023. Each line's name, the text before the first "%", is
	 * stored once, because isIn skips names already collected.
	 */
	private String[] getPersonnes(String path, String fName) throws Exception{
		String[] recup = new String[750];
		int i=0;
		boolean stop=false;
		do{
			BufferedReader fil=new BufferedReader(new InputStreamReader(new FileInputStream(path+fName), "windows-1252"));
			String line;
			while ((line=fil.readLine())!=null){
				if (!isIn(recup, line)){
					recup[i]=line.substring(0,line.indexOf("%"));
					i++;
				}
			}
			fil.close();
			// The year is parsed from the file name, so the name must be a number followed by
			// ".log".
			int year_ = Integer.parseInt(fName.replace(".log", "")) - 1;
			fName = year_+".log";
			File fTemp = new File(path+fName);
			if (!fTemp.exists() || !fTemp.isFile()) stop = true;
		}while (!stop);
		return recup;
	}

	private boolean isIn(String[] sTab, String s){
		boolean result = false;
		// Only the name part of the record is compared; null slots never equal it.
		String s1 = s.substring(0, s.indexOf("%"));
		if (sTab.length != 0) {
			for (String aSTab : sTab) {
				if (s1.equals(aSTab)) result = true;
			}
		}
		return result;
	}

	private void cacherClavier(EditText javaVar){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(javaVar.getWindowToken(), 0);
	}

	/**
	 * Every colon becomes "%" and "%day.month" is appended; for example "Jean Dupont:12.5" entered
	 * on 3 March becomes "Jean Dupont%12.5%3.2". Append mode creates the file if it is missing.
	 * The exception is printed and then rethrown, so check_lines can report the line as not saved.
	 */
	private void add_line(String l) throws IOException{//Contrôlé, pas de % dans personnes
		try{
			BufferedWriter wFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(MainActivity.bdd + file2use.getName(), true), "windows-1252"));
			wFile.append(l.replace(":", "%") + "%" + currentDay + "." + currentMonth);
			wFile.append("\r\n");
			wFile.close();
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Loads every line but formats only the last one. It drops the final "%day.month" field and
	 * turns each remaining "%" into ": ", so "Jean Dupont%12.5%3.2" shows as "Jean Dupont: 12.5 €"
	 * on a new line. With an empty file i stays 0, the index -1 throws, and the callers catch it.
	 */
	private void recup_dernierClient(String f) throws Exception{
		String[] recup = new String[700];
		int i=0;
		BufferedReader fil=new BufferedReader(new InputStreamReader(new FileInputStream(f), "windows-1252"));
		String line;
		while ((line = fil.readLine()) != null) {
			recup[i]=line;
			i++;
		}
		fil.close();
		recup[i-1]="\n"+recup[i-1].substring(0,recup[i-1].lastIndexOf("%")).replace("%", ": ") + " €";
		dernierClient_java.setText("Dernier Client Ajouté:"+recup[i-1]);
	}

	/**
	 * Each line must pass these checks in order: not empty, contains a colon, has no "%", has
	 * exactly one colon, the amount after the colon parses as a number, and the name contains a
	 * space. Messages for all lines build up in resultat, and one dialog is shown at the end.
	 * Returns true if at least one line was written.
	 */
	private boolean check_lines(){//Lignes pas nulles, :, pas de %, un espace dans le nom, une somme et si plus de 99€, congratulation
		String resultat = "";
		boolean go=false;
		for (int i=0; i<nbLines; i++){
			if (!lines[i].equals("")){
				if (lines[i].contains(":")){
					if (!lines[i].contains("%")){
						if (!moreThan2(lines[i])){
							String[] temp = lines[i].split(":");
							try{
								// A comma is read as the decimal separator, so "12,5" gives 12.5.
								// The same conversion is applied to the line that gets written.
								Double somme = Double.parseDouble(temp[1].replace(",","."));
								if (temp[0].contains(" ")){
									try{
										if (!moreThan10Lines()) {
											add_line(lines[i].replace(",","."));
											// An amount above 99 adds a dialog that greets the
											// customer by the first word of the name.
											if (somme > 99) MessageBox("Eh beh ! C'est un bon Client Mr ou Mme " + temp[0].substring(0, temp[0].indexOf(" ")) + " !", "Exclamation", R.drawable.plus);
											go=true;
											resultat += lines[i]+" a été ajoutée.\n";
										} else resultat += "La version lite est limitée à 10 clients. Passez à la version complète.";
									}catch (Exception ex){
										// Reached when moreThan10Lines throws, as when the year
										// file does not exist yet, so the first line is written
										// without the count check. A failed write lands here too
										// and is tried once more.
										try{
											add_line(lines[i].replace(",","."));
											if (somme > 99) MessageBox("Eh beh ! C'est un bon Client Mr ou Mme " + temp[0].substring(0, temp[0].indexOf(" ")) + " !", "Exclamation", R.drawable.plus);
											go=true;
											resultat += lines[i]+" a été ajoutée.\n";
										} catch (Exception e){
											resultat += lines[i] + " n'a pas pu être enregistrée.\n";
										}
									}
								} else resultat += "Il faut au moins un espace dans " + lines[i].substring(0,lines[i].indexOf(":"));
							}catch (Exception ex){
								resultat += lines[i].substring(lines[i].indexOf(":") + 1) + " n'est pas une somme" + ".\n";
							}
						} else resultat += "Il y a plus de 1 : dans " +   lines[i].substring(0,lines[i].indexOf(":"));
					} else resultat += "\"%\" est un caractère interdit dans " + lines[i] + "\n";
				} else resultat += "Il manque \":\" dans " + lines[i] + "\n";
			} else resultat += "La ligne " + (i+1) + " est nulle.\n";
		}


		// The summary dialog shows whenever any line was added, even if other lines failed. The
		// upgrade dialog appears only when resultat is exactly one limit message.
		if (resultat.contains("a été ajoutée")) MessageBox(resultat, "Résultat", R.drawable.info);
		else {
			if (resultat.equals("La version lite est limitée à 10 clients. Passez à la version complète.")) allerA();
			else MessageBox(resultat, "Erreur", R.drawable.moins);
		}
		return go;
	}

	/**
	 * Counts the lines in the year file and returns true once there are ten or more. With nine
	 * lines i reaches 9 and the result stays false; a tenth line finds i not below 9 and sets it
	 * true. Throws if the file is missing, and check_lines then writes without this check.
	 */
	private boolean moreThan10Lines() throws Exception{
		boolean result=false;
		int i=0;
		String line;
		BufferedReader fil=new BufferedReader(new InputStreamReader(new FileInputStream(MainActivity.bdd+file2use.getName()), "windows-1252"));
		while ((line=fil.readLine())!=null){
			if (i<9) i++;
			else result=true;
		}
		fil.close();
		return result;
	}

	/**
	 * Yes opens the store page of the full version and shows a toast if no app can open it; No
	 * only closes the dialog.
	 */
	private void allerA(){
		AlertDialog.Builder boite=new AlertDialog.Builder(getActivity());
		boite.setTitle("Limite de la version Lite atteinte (10 clients).");
		boite.setIcon(R.mipmap.ic_launcher);
		boite.setMessage("Voulez-vous passer à la version complète de Recette Calendriers ?");

		boite.setPositiveButton("Oui", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.garsavo.calendriers"));

				try{
					startActivity(i);
				}catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "https://play.google.com/store/apps/details?id=com.garsavo.calendriers ne peut pas être ouverte sur votre appareil",
							Toast.LENGTH_LONG).show();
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

	private void MessageBox(String what, String Title, int Icone) {
		AlertDialog.Builder Boite=new AlertDialog.Builder(getActivity());
		Boite.setTitle(Title);
		Boite.setIcon(Icone);
		Boite.setMessage(what);

		Boite.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {}
		});
		Boite.show();
	}

	/**
	 * Counts colons one character at a time and returns true when there are two or more.
	 */
	private boolean moreThan2(String s){
		int combien = 0;
		boolean result = false;
		for (int i=0; i<s.length(); i++){
			if (s.substring(i, i+1).equals(":")) combien++;
		}
		if (combien > 1) result = true;
		return result;
	}

	private int recup_lignes(){
		EditText create_data_java_int = (EditText)getActivity().findViewById(R.id.create_data);
		int result = 0;
		try
		{
			lines = create_data_java_int.getText().toString().split("\n");
		}
		catch (Exception Ex)
		{
			MessageBox(""+Ex,"Erreur", R.drawable.moins);
		}
		for (String s : lines) if (!s.equals("")) result++;
		if (result==0) MessageBox("Vous devez entrer au moins une ligne", "Erreur", R.drawable.moins);
		else result = lines.length;
		return result;
	}

}
