/*
 * Drives SplashActivity under Robolectric on data that each test seeds, and checks what the start
 * screen shows and writes back. The screen covers the group list and its order, the settings and
 * usage counters stored in the database, the load-failure and update dialogs, the exit dialog, and
 * the footer links. Each test seeds groups and OtherInfo values through the base-class helpers and
 * starts the splash. It then clicks views or dialog buttons and reads the next started intent, a
 * stored preference or a database value. Values put into the GamesCache preferences before
 * startSplash are what the activity reads at start, so they must be committed first.
 */
package azlo.solutions.kidsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The helpers used below, such as group, put, read, startSplash, next, idle, waitFor and text,
 * come from KidsAppTestBase.
 */
public class SplashActivityTest extends KidsAppTestBase {

    @Test
    public void startSignsInListsGroupsByPlayCountAndWritesSettings() throws Exception {
        // Songs is seeded at index 0 and Animals at index 1, with no played counts in the data.
        group(0, "Songs", "s1", "s2");
        group(1, "Animals", "a1");
        // Committing synchronously before the activity starts is what lets a play count of 3 for
        // Animals put it ahead of Songs in the list.
        RuntimeEnvironment.getApplication().getSharedPreferences("GamesCache", 0).edit()
                .putInt("GroupVideoPlayedCountAnimals", 3).commit();
        SplashActivity splash = startSplash();

        assertEquals(View.VISIBLE, splash.mainLayout.getVisibility());
        assertTrue(FirebaseAuth.getInstance().c.c());
        // Animals comes first because it has 3 plays against 0, so the list is ordered by play
        // count rather than by seeded index.
        assertEquals("Animals", KidsAppUtils.shownGroups.get(0).get("Group_Name"));
        assertEquals("Songs", KidsAppUtils.shownGroups.get(1).get("Group_Name"));
        // The test itself puts none of these three OtherInfo entries, so 25, the exit text and
        // version 1 are the values found after one start.
        assertEquals(25, (int) read("OtherInfo/RecentlyWatchedLimit").getValue(Integer.class));
        assertEquals("Thank you !", read("OtherInfo/ExitMessage").getValue(String.class));
        assertEquals(1, (int) read("OtherInfo/AppVersion").getValue(Integer.class));
        String date = KidsAppUtils.getDateLabel(), client = KidsAppUtils.getClientId();
        // One start counts 1 under today's date label and 1 under this client's id.
        assertEquals(1, (int) read("Usage/" + date).getValue(Integer.class));
        assertEquals(1, (int) read("Usage_Client/" + client).getValue(Integer.class));
        assertEquals(100, (int) read("X10_Client_Ads_Setting/" + client).getValue(Integer.class));
        // The header image comes from the storage stand-in (a 320 x 120 picture).
        waitFor(() -> splash.mainImage.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) splash.mainImage.getDrawable()).getBitmap().getWidth() == 320);
        assertEquals(320, ((BitmapDrawable) splash.mainImage.getDrawable()).getBitmap().getWidth());
        // First use opens the feature screen once.
        next(splash, FeatureActivity.class);
        assertFalse(KidsAppUtils.prefs.getBoolean("AppFirstTimeUse", true));

        // List positions are one ahead of shownGroups, so position 1 opens the first shown group,
        // Animals. GrpIndex carries its seeded index "1", not its place in the sorted list.
        splash.mainList.performItemClick(null, 1, 0);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals("Animals", intent.getStringExtra("Group_Name"));
        assertEquals("1", intent.getStringExtra("GrpIndex"));
    }

    @Test
    public void moreGroupsWidensTheListByFive() {
        // With 16 groups, the list starts at 10. Each tap on moreGroupsText adds up to 5, giving
        // 10, then 15, then 16, and the link hides once every group is shown.
        for (int i = 0; i < 16; i++) {
            group(i, "Group " + i, "v" + i);
        }
        SplashActivity splash = startSplash();
        assertEquals(10, KidsAppUtils.shownGroups.size());
        splash.moreGroupsText.performClick();
        assertEquals(15, KidsAppUtils.shownGroups.size());
        assertEquals(View.VISIBLE, splash.moreGroupsText.getVisibility());
        splash.moreGroupsText.performClick();
        assertEquals(16, KidsAppUtils.shownGroups.size());
        assertEquals(View.GONE, splash.moreGroupsText.getVisibility());
    }

    @Test
    public void databaseErrorShowsUnableToLoadAndRetryRestarts() throws Exception {
        // A database file that doesn't exist makes loading fail, so no main layout appears.
        useDatabaseFile("no-such-file.json");
        SplashActivity splash = startSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(dialog).contains("Unable To Load."));
        assertEquals(View.GONE, splash.mainLayout.getVisibility());
        // Retry starts a fresh SplashActivity rather than reloading inside this one.
        clickButton(dialog, "Retry");
        next(splash, SplashActivity.class);
    }

    @Test
    public void noGroupsEndInUnableToLoadAfterEightyTicks() {
        // No groups are seeded. After 13 s of looper time there is no dialog yet, and by 15 s the
        // unable-to-load dialog has appeared, so the give-up point lies in between.
        SplashActivity splash = startSplash();
        idle(13000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(2000);
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).contains("Unable To Load."));
        assertEquals(View.GONE, splash.mainLayout.getVisibility());
    }

    @Test
    public void updatePromptCancelCountsUpAndGoesOn() {
        serverVersionDiffers("A new version#is here");
        SplashActivity splash = startSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While the update prompt is up, the main layout stays hidden.
        assertEquals(View.GONE, splash.mainLayout.getVisibility());
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Cancel stores one more in UpdateCancelCount and, once the looper runs, shows the main
        // list.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertEquals(1, KidsAppUtils.prefs.getInt("UpdateCancelCount", 0));
        assertEquals(View.VISIBLE, splash.mainLayout.getVisibility());
    }

    @Test
    public void updatePromptAfterFiveCancelsOnlyUpdates() {
        serverVersionDiffers("A new version");
        // A stored count of 6 cancels turns the prompt into its forced form, with no Cancel button
        // and "Update Now" as its only choice.
        RuntimeEnvironment.getApplication().getSharedPreferences("GamesCache", 0).edit()
                .putInt("UpdateCancelCount", 6).commit();
        SplashActivity splash = startSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Update Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Intents started during startup are dropped here, so the next one read comes from the
        // Update Now click.
        shadowOf(splash).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=azlo.solutions.kidsapp",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void differingVersionWithoutTextOpensTheMainList() {
        // An empty new-version text skips the prompt even though the server version differs.
        serverVersionDiffers("");
        SplashActivity splash = startSplash();
        assertEquals(View.VISIBLE, splash.mainLayout.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOnTheMainListAsksBeforeExit() {
        group(0, "Songs", "s1");
        // The '#' in the exit message shows up as a line break, giving "Bye\nSee you" in the
        // dialog text.
        put("OtherInfo/ExitMessage", "Bye#See you");
        SplashActivity splash = startSplash();
        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This test seeds neither ShowAppShareOption nor OtherApps, and the rate and share entries
        // stay hidden; the next test seeds both and uses them.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDlgRateUs).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDlgShare).getVisibility());
        assertEquals("Bye\nSee you\nExit\n", text(dialog));
        dialog.findViewById(R.id.tvExit).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitDialogSharesAndRates() {
        group(0, "Songs", "s1");
        // With ShowAppShareOption 0 and an OtherApps package, the exit dialog offers rate and
        // share. Rate opens the store page of the OtherApps package, not of this app.
        put("OtherInfo/ShowAppShareOption", 0);
        put("OtherInfo/OtherApps", "com.example.other");
        SplashActivity splash = startSplash();
        splash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(splash).clearNextStartedActivities();
        dialog.findViewById(R.id.tvDlgRateUs).performClick();
        assertEquals("market://details?id=com.example.other", shadowOf(splash).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.tvDlgShare).performClick();
        // Share from the exit dialog sends ACTION_SEND directly, records 1 under X20 for this
        // client, and finishes the activity.
        assertEquals(Intent.ACTION_SEND, shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(1, (int) read("X20_App_Sharing_OnExitStats/" + KidsAppUtils.getClientId()).getValue(Integer.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStorePage() {
        group(0, "Songs", "s1");
        put("OtherInfo/ShowAppShareOption", 0);
        put("OtherInfo/OtherApps", "com.example.other");
        SplashActivity splash = startSplash();
        // Handlers are registered only for the web store URLs. With checkActivities on,
        // Robolectric throws when an intent has no handler, so the market: link fails and the code
        // must fall back to the web page.
        String page = "http://play.google.com/store/apps/details?id=";
        for (String id : new String[]{"com.example.kidsapp", "com.example.other"}) {
            shadowOf(splash.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(page + id)), new ResolveInfo());
        }
        shadowOf(splash.getApplication()).checkActivities(true);
        shadowOf(splash).clearNextStartedActivities();
        splash.rateUsText.performClick();
        // The footer rate link uses this app's package, while the exit dialog's rate below uses
        // the OtherApps package.
        assertEquals(page + "com.example.kidsapp", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRateUs).performClick();
        assertEquals(page + "com.example.other", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void footerLinksShareRateAndOpenFeatureAndHistory() {
        group(0, "Songs", "s1");
        put("OtherInfo/ShowAppShareOption", 0);
        put("OtherInfo/FeatureText1", "New#videos");
        put("OtherInfo/FeatureText6", "Enjoy");
        SplashActivity splash = startSplash();
        shadowOf(splash).clearNextStartedActivities();
        assertEquals(View.VISIBLE, splash.shareText.getVisibility());
        splash.shareText.performClick();
        // The footer share goes through a chooser, unlike the exit dialog's plain ACTION_SEND, and
        // is counted under X21 instead of X20.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(splash).getNextStartedActivity().getAction());
        assertEquals(1, (int) read("X21_App_Sharing_FromFooterStats/" + KidsAppUtils.getClientId()).getValue(Integer.class));
        splash.rateUsText.performClick();
        assertEquals("market://details?id=com.example.kidsapp", shadowOf(splash).getNextStartedActivity().getDataString());
        splash.feedbackText.performClick();
        FeatureActivity feature = next(splash, FeatureActivity.class);
        // FeatureText1's '#' becomes a newline in FeatureActivity, while FeatureText6 is shown
        // unchanged.
        assertEquals("New\nvideos", feature.textOneView.getText().toString());
        assertEquals("Enjoy", feature.textSixView.getText().toString());
        // feedbackText opens FeatureActivity and footerText opens HistoryActivity.
        splash.footerText.performClick();
        next(splash, HistoryActivity.class);
    }

    /** The server names version 2 (this install is 1) with the given new-version text. */
    static void serverVersionDiffers(String newVersionText) {
        // One group is seeded as well, so the main list has content once the prompt is passed or
        // skipped.
        group(0, "Songs", "s1");
        put("OtherInfo/AppVersion", 2);
        put("OtherInfo/NewVersionText", newVersionText);
    }

    static void clickButton(Dialog dialog, String label) {
        // Searches the dialog's touchable views for a Button whose text equals label exactly,
        // comparing against its CharSequence text. It clicks the first match only.
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
                view.performClick();
                return;
            }
        }
        // A label that matches no button fails the calling test.
        throw new AssertionError("No button " + label);
    }
}
