/*
 * Runs the app's main screen, where a bottom navigation bar swaps one of four fragments into the
 * content area through displayView, starting on the home fragment. On creation it also makes sure
 * the data folder on external storage exists. On Android 6.0 and later it asks for write
 * permission first, and a refusal shows a dialog whose OK button asks again, so the request
 * repeats until it is granted. The options menu sends an email or shares a text through a chooser,
 * and shows a toast when no app can handle either. The fragments read the folder path from the
 * public bdd constant.
 */
package com.garsavo.calendriersLite;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

public class MainActivity extends AppCompatActivity {

	/**
	 * Position codes taken by displayView; the navigation listener maps each bottom-bar item to
	 * one of them.
	 */
	public static final int ACCUEIL = 0;
	public static final int AJOUTER = 1;
	public static final int RECETTE = 2;
	public static final int STATS = 3;

	private BottomNavigationView navigation;

	/**
	 * Built once when the class loads. bdd is the folder that holds the yearly log files;
	 * packageFolder starts and ends with a slash, so plain concatenation gives a valid folder path
	 * that file names can be appended to.
	 */
	public static final String sdcardFolder = Environment.getExternalStorageDirectory().getPath();
	public static final String packageFolder = "/Android/data/com.garsavo.calendriers/";
	public static final String bdd = sdcardFolder + packageFolder;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Must come after setContentView, because it looks up the navigation view in the inflated
		// layout.
		getItems();	//Récupérer les boutons


		showIcon(R.mipmap.ic_launcher);
		displayView(ACCUEIL);

		createFolderIfNecessary();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		switch (id) {
			case R.id.contact:
				// startActivity throws when no app handles mailto; the catch turns that into a
				// toast instead of a crash.
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@mail.example?subject=Recette%20Calendriers%20Lite"));
					startActivity(browserIntent);
				}catch(Exception ex){
					Toast.makeText(this, "Aucun compte de messagerie détecté, Impossible d'envoyer un email", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.share:
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Suivi Betting");
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Bonjour,\r\n"+ "\r\n" + "Ami facteur, pour gérer la recette de tes calendriersl, tu trouveras une application (Recette Calendriers Lite) à cette adresse. Tu as juste à la télécharger puis l'installer:\r\n" + "https://play.google.com/store/apps/details?id=com.garsavo.calendriersLite");
					startActivity(Intent.createChooser(sendIntent, "Faire connaitre recette Calendriers"));
				}catch(Exception ex) {
					Toast.makeText(this, "Impossible de partager, aucune application disponible", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}


	/**
	 * Below Android 6.0 write access is granted at install, so the folder is created at once.
	 * Otherwise it is created only when the runtime permission is held, either now or later in
	 * onRequestPermissionsResult under request code 1.
	 */
	private void createFolderIfNecessary(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) createFolder();
			else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}else createFolder();
	}

	/**
	 * Request code 1 is the one used by createFolderIfNecessary and msgBox. An empty grantResults,
	 * as when the request is cancelled, counts as a refusal and shows the error dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) createFolder();
				else msgBox(getString(R.string.error), getString(R.string.errorMarshmallow), R.drawable.del);
				return;
		}
	}

	/**
	 * The dialog can only be closed with OK. When the title is the error string, OK requests the
	 * write permission again with code 1, so another refusal brings the same dialog back.
	 */
	private void msgBox(String title, String message, int imgId){
		try {
			AlertDialog.Builder window = new AlertDialog.Builder(this);
			window.setCancelable(false);
			window.setTitle(title);
			window.setIcon(imgId);
			window.setMessage(message);
			window.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					if (title.equals(getString(R.string.error))) ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			});
			AlertDialog dialog = window.create();
			dialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void createFolder(){
		File folder = new File(bdd);
		// mkdirs also creates missing parent folders; its boolean result is ignored, so a failure
		// goes unnoticed here.
		if (!folder.isDirectory() || !folder.exists()) try{folder.mkdirs();}catch (Exception Ex){Ex.printStackTrace();}
	}

	private void getItems(){
		navigation = (BottomNavigationView) findViewById(R.id.navigation);
		// A null tint list keeps the item icons in their own colors instead of tinting them.
		navigation.setItemIconTintList(null);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
	}

	private void showIcon(int i){
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setIcon(i);
	}

	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
			= new BottomNavigationView.OnNavigationItemSelectedListener() {

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			// Returning false for an unknown id tells the bar not to show that item as selected.
			boolean result = true;
			switch (item.getItemId()) {
				case R.id.navigation_home:
					displayView(ACCUEIL);
					break;
				case R.id.navigation_add:
					displayView(AJOUTER);
					break;
				case R.id.navigation_day:
					displayView(RECETTE);
					break;
				case R.id.navigation_stats:
					displayView(STATS);
					break;
				default:
					result = false;
			}
			return result;
		}

	};

	/**
	 * Each call builds a new fragment instance, so a tab's screen state is not kept when the user
	 * leaves it and comes back. commitAllowingStateLoss lets the swap run even after the activity
	 * state was saved, at the cost that the swap may be lost on restore.
	 */
	public void displayView(int positionHere) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (positionHere) {
			case ACCUEIL:
				fragment = new accueil_fragment();
				break;
			case AJOUTER:
				fragment = new ajouter_fragment();
				break;
			case RECETTE:
				fragment = new recette_fragment();
				break;
			case STATS:
				fragment = new stats_fragment();
				break;
			// Only the four positions above produce a fragment to show.
			default:
				break;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content, fragment);
		ft.commitAllowingStateLoss();

	}
}
