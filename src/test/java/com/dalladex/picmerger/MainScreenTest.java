/*
 * Drives the main screen through Robolectric: the storage permission check on the start button,
 * the promo slots and exit grid filled from the promo server's list or left as laid out when no
 * server runs, the privacy and developer page links, and the exit panel on back. Each test starts
 * the app with Host.startApp, which passes the splash screen and answers the permission dialog.
 * Tests that need the server start it before the app, so its list is fetched during startup.
 * settle() then waits for that background work before anything is checked.
 */
package com.dalladex.picmerger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Host {

    @Test
    public void startOpensTheChooseScreenOnceStorageMayBeUsed() {
        // grantStorage is not called yet, so the dialog answered at startup and the one answered
        // below both report each permission as denied.
        MainNewActivity main = startApp();
        main.findViewById(R.id.startButton).performClick();
        // Start asks for the permissions again instead of moving on; 51 is the request code the
        // activity passes with that request.
        assertEquals(51, shadowOf(main).getLastRequestedPermission().requestCode);
        answerPermissions(main);
        // The main looper must run before the snackbar that follows the denied result is shown.
        idle(500);
        assertTrue(main.snackbar.isShown());
        TextView text = main.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals("App Requires Storage Permissions Please Enable it", text.getText().toString());
        // The snackbar's action opens this app's details page in the system settings, addressed by
        // its package name.
        main.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dalladex.picmerger", settings.getDataString());

        // With the permissions granted, the same button skips the request and starts ChooseOption,
        // which follow asserts.
        grantStorage();
        main.findViewById(R.id.startButton).performClick();
        follow(main, ChooseOption.class);
    }

    @Test
    public void promoSlotsFillFromTheServersListAndOpenTheStore() throws Exception {
        startPromoServer();
        MainNewActivity main = startApp();
        // The list and the icons arrive through AsyncTasks. settle returns once the pool and the
        // main looper have been quiet for five polls in a row, so the slots are final before they
        // are read.
        settle();
        TextView name = main.findViewById(R.id.app_name2);
        assertEquals("Sample Green", name.getText().toString());
        ImageButton slot = main.findViewById(R.id.app_id2);
        // imageSet reports that an icon was loaded into a slot. The pixel check shows the slot's
        // bitmap is the served green icon, not the default image.
        assertTrue(main.imageSet);
        assertEquals(Color.rgb(40, 170, 60), ((BitmapDrawable) slot.getDrawable()).getBitmap().getPixel(1, 1));
        // With the server's list in place, gifLayout is collapsed to zero height.
        assertEquals(0, main.gifLayout.getLayoutParams().height);
        slot.performClick();
        assertEquals("market://details?id=com.example.samplegreen", shadowOf(main).getNextStartedActivity().getDataString());
        // the server's list fills the last slot too
        assertEquals("Sample Blue 4", ((TextView) main.findViewById(R.id.app_name15)).getText().toString());
        main.findViewById(R.id.app_id15).performClick();
        assertEquals("market://details?id=com.example.sampleblue4", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSlotTheServersShorterListLeavesEmptyOpensTheDefaultApp() throws Exception {
        // This site serves a list with only one entry, so only the first slot gets a server app.
        Path site = Files.createTempDirectory("site");
        Files.writeString(site.resolve("FirstScreenAd.json"), "{\"Category\":[{\"imageurl\":\"http://203.0.113.10/icons/red.png\","
                + "\"appname\":\"Sample Red\",\"apkid\":\"com.example.samplered\"}]}");
        promoServer = new PromoServer(Integer.getInteger("http.proxyPort"), site);
        MainNewActivity main = startApp();
        settle();
        assertEquals("Sample Red", ((TextView) main.findViewById(R.id.app_name1)).getText().toString());
        // The second slot, which the short list does not reach, keeps the app id it has by
        // default.
        main.findViewById(R.id.app_id2).performClick();
        assertEquals("market://details?id=com.example.echonatureeditor", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutThePromoServerTheSlotsAndExitGridStayAsTheyAre() throws Exception {
        MainNewActivity main = startApp();
        settle();
        // Without the server the fetch fails, so the slot keeps its placeholder string and the
        // exit grid never gets an adapter.
        assertEquals(main.getString(R.string.app_slot), ((TextView) main.findViewById(R.id.app_name1)).getText().toString());
        assertNull(((GridView) main.findViewById(R.id.gridView1)).getAdapter());
        // a slot then leads to the developer's apps
        main.findViewById(R.id.app_id1).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void privacyAndMoreAppsOpenTheirPages() {
        MainNewActivity main = startApp();
        // Both buttons start VIEW intents for fixed pages; only the prefix of the developer page
        // is checked.
        main.findViewById(R.id.privacybtn).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://203.0.113.10/privacypolicynew.php", privacy.getDataString());
        main.findViewById(R.id.more_apps).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void backShowsTheExitPanelWithTheServersApps() throws Exception {
        startPromoServer();
        MainNewActivity main = startApp();
        settle();
        // Back does not finish the activity here. It shows the exit panel, whose grid holds the
        // two apps from the served list.
        main.onBackPressed();
        View panel = main.findViewById(R.id.exit_layout_more_apps);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = main.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        // A click on position 1, with that row's view, opens the store page of the second app in
        // the list.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("market://details?id=com.example.sampleyellow", shadowOf(main).getNextStartedActivity().getDataString());

        // Cancel only hides the panel (INVISIBLE, not GONE), so a second back shows it again and
        // exit then finishes the activity.
        main.findViewById(R.id.app_cancel).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        main.onBackPressed();
        main.findViewById(R.id.app_exit).performClick();
        assertTrue(main.isFinishing());
    }
}
