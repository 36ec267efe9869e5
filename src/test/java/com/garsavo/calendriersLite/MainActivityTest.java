/*
 * Checks the shell around the screens in MainActivity. It covers the start-up storage permission
 * request and the creation of the MainActivity.bdd folder. It also checks which fragment each
 * bottom navigation item puts into R.id.content, and the contact and share menu items. Intents are
 * read back from Robolectric's record of started activities. After checkActivities(true) no intent
 * resolves, which drives the toast fallbacks.
 */
package com.garsavo.calendriersLite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ScreenTestBase {

    /**
     * Returns the class of the fragment now hosted in R.id.content, the container each navigation
     * item replaces.
     */
    private Class<?> shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass();
    }

    @Test
    public void startShowsHomeScreenAndCreatesFolder() {
        show(R.id.navigation_home);
        assertEquals(accueil_fragment.class, shown());
        // The home fragment's root view is a single TextView holding the app title.
        assertEquals("Recette Calendriers Lite", ((TextView) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView()).getText().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        assertTrue(new File(MainActivity.bdd).isDirectory());
    }

    @Test
    public void refusedPermissionShowsErrorAndAsksAgain() {
        // The activity is started directly instead of through show(), so no permission has been
        // granted and the activity asks for it.
        activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, first.requestedPermissions);
        // Answering request code 1 with a refusal brings up the error dialog.
        activity.onRequestPermissionsResult(1, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialog().contains(activity.getString(R.string.errorMarshmallow)));
        assertTrue(dialog().contains(activity.getString(R.string.error)));
        press("OK");
        // OK requests again, which Robolectric records as a new request object; the folder stays
        // missing while access is refused.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(new File(MainActivity.bdd).exists());
    }

    @Test
    public void navigationShowsEachScreen() {
        show(R.id.navigation_add);
        assertEquals(ajouter_fragment.class, shown());
        show(R.id.navigation_day);
        assertEquals(recette_fragment.class, shown());
        show(R.id.navigation_stats);
        assertEquals(stats_fragment.class, shown());
        show(R.id.navigation_home);
        assertEquals(accueil_fragment.class, shown());
    }

    @Test
    public void menuContactAndShare() {
        show(R.id.navigation_home);
        shadowOf(activity).clickMenuItem(R.id.contact);
        // Contact opens a mailto link through ACTION_VIEW.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        shadowOf(activity).clickMenuItem(R.id.share);
        // Share wraps an ACTION_SEND that carries the app name in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Recette Calendriers Lite"));

        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.contact);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Aucun compte de messagerie"));
        shadowOf(activity).clickMenuItem(R.id.share);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Impossible de partager"));
    }
}
