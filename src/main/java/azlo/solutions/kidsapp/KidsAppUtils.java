/*
 * Keeps app-wide state in static fields and provides helpers around it: a client id created on
 * first use and kept in SharedPreferences, per-process and per-day limits for interstitial ads,
 * exit and error dialogs, share and ad counters sent to a Firebase database, and a screen-time
 * check. Callers must assign prefs before calling getClientId, loadInterstitial, showInterstitial,
 * recordAdShown or checkWatchLimit. loadInterstitial prepares an ad only after the stored click
 * counter passes adLimit, and showInterstitial then resets that counter and raises the daily
 * totals. Daily keys come from getDateLabel, so those counts start again each local day.
 */
package azlo.solutions.kidsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

public final class KidsAppUtils {
    /**
     * Shared by getClientId and fillRandomIndices.
     */
    public static Random random = new Random();
    /**
     * Cache for getClientId; an empty value means prefs has not been read yet.
     */
    public static String clientId = "";
    public static SharedPreferences prefs;
    public static boolean toddlerMode = true;

    public static boolean standalonePlayerLaunched = false;
    public static boolean adRequested = false;
    /**
     * Compared in milliseconds by checkWatchLimit, which converts the stored limit from minutes.
     */
    public static long watchTime = 0;
    public static ArrayList<HashMap<String, String>> allGroups = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> shownGroups = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> groupItems = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> watchHistory = new ArrayList<HashMap<String, String>>();
    /**
     * Filled by fillRandomIndices with distinct values in draw order.
     */
    public static ArrayList<Integer> randomIndices = new ArrayList<Integer>();


    public static String adClickCountKey = "AdClickCount";
    public static String gClickCounterKey = "CounterForGClicked";
    /**
     * The stored click counter must exceed this before loadInterstitial requests an ad; zero or
     * less turns ads off.
     */
    public static int adLimit = 100;
    /**
     * Compared with adsShownCount, which only grows, so this caps ads for the life of the process.
     */
    public static int maxAdsPerSession = 1;
    public static int recentlyWatchedLimit = 25;
    /**
     * The share and rate entries in the exit dialog stay hidden while this is greater than
     * clientUsageCount.
     */
    public static int shareOptionThreshold = 10;
    public static int clientUsageCount = 1;
    public static int latestAppVersion = 0;
    public static String splashSubTitleText = "";
    public static String exitMessage = "";
    public static String shareText = "";
    public static String newVersionText = "";
    public static String headerText = "";
    public static String headerText2 = "";
    public static String appPackageId = "";
    public static String featureImage = "";
    public static String featureText1 = "";
    public static String featureText2 = "";
    public static String featureText3 = "";
    public static String featureText4 = "";
    public static String featureText5 = "";
    public static String featureText6 = "";
    public static InterstitialAd interstitialAd = null;
    static int adsShownCount = 0;
    /**
     * Set by each exit dialog action just before onBackPressed is forwarded to the activity.
     */
    public static Boolean exitRequested = false;


    /**
     * Fills tokens with the non-empty pieces of source between delimiter characters. The tokenizer
     * starts with whitespace delimiters, but each nextToken(delimitor) call switches it to the
     * given set, so whitespace does not split pieces. For example, "a##b#" gives [a, b]. For "#",
     * hasMoreTokens is true under whitespace rules, but nextToken("#") throws; the exception is
     * caught and the list stays empty.
     */
    private static void splitTokens(String source, String delimitor, ArrayList<String> tokens) {
        tokens.clear();
        try {
            StringTokenizer st = new StringTokenizer(source);

            String currToken = "";
            while (st.hasMoreTokens()) {
                currToken = st.nextToken(delimitor);
                if (currToken.length() > 0)
                    tokens.add(currToken);
            }
        } catch (NoSuchElementException k) {
        }
    }


    /**
     * Turns each '#' into a line break and colors each non-empty line in a five-step cycle: black,
     * blue, red, magenta, then one parsed color. Only the first argument is read, and at least one
     * is required. For example, "Hi#There" becomes "Hi\nThere", with "Hi\n" black over 0..3 and
     * "There" blue over 3..8.
     */
    public static Spannable colorLines(String... ipTxt) {
        ArrayList<String> lines = new ArrayList<>();
        splitTokens(ipTxt[0], "#", lines);
        String fullTxt = ipTxt[0].replace("#", "\n");
        Spannable spannable = new SpannableString(fullTxt);
        int start = 0;
        int end;
        for (int i = 0; i < lines.size(); i++) {
            // Each line starts where its token is, so skipped empty pieces do not shift the spans.
            start = fullTxt.indexOf(lines.get(i), start);
            // The +1 pulls the newline after the line into its span.
            end = start + lines.get(i).length() + 1;
            // The last line has no trailing newline, so its end would pass the text length without
            // this clamp.
            if (end > spannable.length())
                end = spannable.length();
            switch (i % 5) {
                case 0: {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(0xFF000000);
                    spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
                case 1: {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(0xFF0000FF);
                    spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
                case 2: {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFFF0000);
                    spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
                case 3: {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFFF00FF);
                    spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
                case 4: {
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#8e4600"));
                    spannable.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                break;
            }
            // Searching from the end of this line makes a repeated line match its later copy: in
            // "ab#ab" the second "ab" is found at 3, not 0.
            start = end;
        }

        return spannable;

    }

    /**
     * Returns the cached id if there is one. Otherwise it reads the id from prefs, and if none is
     * stored it builds manufacturer-model-N plus the date label and commits that. Once stored, the
     * id stays the same across launches.
     */
    public static String getClientId() {
        if (clientId.length() > 0)
            return clientId;
        clientId = prefs.getString("Client_Id", "");
        if (clientId.length() == 0) {
            // nextInt(99) yields 0..98, so value lies in 1..99.
            int value = random.nextInt(99) + 1;
            clientId = Build.MANUFACTURER + '-' + Build.MODEL + '-' + Integer.toString(value);
            clientId = clientId + " - " + KidsAppUtils.getDateLabel();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Client_Id", clientId);
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit();
        }
        return clientId;
    }


    /**
     * Replaces randomIndices with totalItems distinct values in 0..maxValue-1 and draws again on
     * duplicates. For example, (3, 5) could yield [4, 0, 2]. maxValue must be positive for
     * nextInt, and totalItems must not exceed maxValue, or the loop cannot finish.
     */
    public static void fillRandomIndices(int totalItems, int maxValue) {
        randomIndices.clear();
        while (randomIndices.size() < totalItems) {
            int randomValue;
            do {
                randomValue = random.nextInt(maxValue);
            } while (randomValue == -1);
            if (!randomIndices.contains(randomValue))
                randomIndices.add(randomValue);
        }
    }


    public static void showErrorDialog(final Context context) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(15, 15, 15, 25);
        textView.setBackgroundColor(Color.WHITE);
        // The single '#' makes colorLines paint the first line black and the rest blue.
        String text = "Unable To Load. # \nPlease check your network connection and try again.\n";
        textView.setText(KidsAppUtils.colorLines(text));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button button = new Button(context);
        button.setText("Retry");
        button.setBackgroundColor(0xFFFFFF00);
        boolean restart = true;
        final boolean finalRestart = restart;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalRestart) {
                    // Retry returns to SplashActivity. CLEAR_TOP removes activities above an
                    // existing instance, and NEW_TASK allows starting from a context that is not
                    // an activity.
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else
                    ((Activity) context).finish();
            }
        });
        layout.addView(textView);
        layout.addView(button);
        dlg.setView(layout);
        dlg.setCancelable(true);
        dlg.show();
    }


    /**
     * While the gate is closed, each call adds one to the stored click counter. When the counter
     * exceeds a positive adLimit and this process has shown fewer than maxAdsPerSession ads, a
     * call with loadAd true starts loading an ad into interstitialAd, and a call with loadAd false
     * returns without writing prefs. For example, with adLimit 100 and a counter of 100, a call
     * stores 101; the next call with loadAd true requests an ad.
     */
    public static void loadInterstitial(final Context context, boolean loadAd) {
        int gClickCount = prefs.getInt(gClickCounterKey, 0);
        // Cleared on every call, so an earlier ad is dropped even when this call returns early.
        interstitialAd = null;
        SharedPreferences.Editor editor;
        if (adLimit > 0 && adsShownCount < maxAdsPerSession && gClickCount > adLimit) {
            if (loadAd) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
                AdRequest adRequest = new AdRequest.Builder().a(true).build();
                interstitialAd.loadAd(adRequest);
                editor = prefs.edit();
                // showInterstitial sets this flag back to true.
                editor.putBoolean("LoadNextAd", false);
            } else
                return;// do not increment gClickCount here
        } else {
            interstitialAd = null;
            editor = prefs.edit();
            editor.putInt(gClickCounterKey, ++gClickCount);
        }
        // A single commit covers either branch; the early return skips it.
        editor.commit();
    }


    /**
     * Raises this client's counter under one of two database paths, chosen by onExit. The listener
     * takes the stored value for clientId and adds one, or uses 1 when that child is missing, then
     * hands the result to the path/clientId node.
     */
    public static void recordShareStat(boolean onExit) {
        final String clientId = KidsAppUtils.getClientId();
        final String path = onExit ? "X20_App_Sharing_OnExitStats" : "X21_App_Sharing_FromFooterStats";
        SplashActivity.database.a(path).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int count = 0;
                if (dataSnapshot.hasChild(clientId)) {
                    count = dataSnapshot.child(clientId).getValue(Integer.class);
                    count++;
                } else
                    count = 1;
                SplashActivity.database.a(path + '/' + clientId).a(count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Adds one to today's local "Ads-" counter, which showInterstitial checks before doing
     * anything.
     */
    public static void recordAdShown() {
        String key = "Ads-" + KidsAppUtils.getDateLabel();
        int count = prefs.getInt(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, ++count);
        editor.commit();
    }


    /**
     * Every action sets exitRequested, dismisses the dialog and forwards onBackPressed, so context
     * must be an Activity.
     */
    public static void showExitDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        TextView tvExit = (TextView) dialog.findViewById(R.id.tvExit);
        TextView tvShare = (TextView) dialog.findViewById(R.id.tvDlgShare);
        TextView tvRate = (TextView) dialog.findViewById(R.id.tvDlgRateUs);
        // Share and rate are hidden once shareOptionThreshold exceeds clientUsageCount. The rate entry is then
        // overridden below by whether a package id is known.
        int visibility = KidsAppUtils.shareOptionThreshold > KidsAppUtils.clientUsageCount ? View.GONE : View.VISIBLE;
        tvShare.setVisibility(visibility);
        tvRate.setVisibility(visibility);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvMessage);
        tvTitle.setText(KidsAppUtils.colorLines(KidsAppUtils.exitMessage));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KidsAppUtils.exitRequested = true;
                dialog.dismiss();
                ((Activity) context).onBackPressed();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordShareStat(true);
                String message = KidsAppUtils.shareText;
                try {
                    Intent waIntent = new Intent();
                    waIntent.setAction(Intent.ACTION_SEND);
                    // Targets one fixed messaging app package. If it is not installed,
                    // startActivity throws, and the catch falls back to the system chooser.
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra(Intent.EXTRA_TEXT, message);
                    waIntent.setType("text/plain");
                    context.startActivity(waIntent);
                } catch (Exception waNotFound) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, message);
                    i.setType("text/plain");
                    Intent chooser = Intent.createChooser(i, "Share KidsApp Link");
                    context.startActivity(chooser);
                }
                // Runs after either share path, so sharing also closes the app.
                KidsAppUtils.exitRequested = true;
                dialog.dismiss();
                ((Activity) context).onBackPressed();
            }
        });
        tvRate.setVisibility(KidsAppUtils.appPackageId.length() > 0 ? View.VISIBLE : View.GONE);
        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app through the market: scheme and falls back to the web
                    // store page when no activity handles that scheme.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + KidsAppUtils.appPackageId)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + KidsAppUtils.appPackageId)));
                }
                KidsAppUtils.exitRequested = true;
                dialog.dismiss();
                ((Activity) context).onBackPressed();
            }
        });
        dialog.show();
    }


    /**
     * Does nothing once more than 10 ads are counted today or when no ad was prepared. Inside the
     * guarded branch it counts the ad for this process, zeroes the click counter so
     * loadInterstitial starts counting again, sets LoadNextAd, and raises today's Usage_Daily_Ads
     * total in the database.
     */
    public static void showInterstitial() {
        String key = "Ads-" + KidsAppUtils.getDateLabel();
        int count = prefs.getInt(key, 0);
        if (count > 10)
            return;
        if (interstitialAd == null)
            return;
        if (interstitialAd.a.a()) {
            interstitialAd.a.b();
            adsShownCount++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(gClickCounterKey, 0);//reset for next
            editor.putBoolean("LoadNextAd", true);
            editor.commit();
            final String dateKey = KidsAppUtils.getDateLabel();
            SplashActivity.database.a("Usage_Daily_Ads").a(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    int count = 0;
                    if (dataSnapshot.hasChild(dateKey)) {
                        // The same pattern as recordShareStat: the stored value plus one, or 1 for
                        // a new day.
                        count = dataSnapshot.child(dateKey).getValue(Integer.class);
                        count++;
                    } else
                        count = 1;
                    SplashActivity.database.a("Usage_Daily_Ads/" + dateKey).a(count);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Attached on every call that gets this far, even when the branch above did not run. Its
        // callback feeds recordAdShown, the counter checked at the top.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                KidsAppUtils.recordAdShown();
            }
        });
    }


    /**
     * The stored WatchLimit is in tens of minutes, and any value of 31 or more (the default gives
     * 310) turns the check off. For example, a stored 3 becomes 30 minutes, so TimeOutActivity
     * starts once watchTime exceeds 1,799,500 ms. Returns whether it was started.
     */
    public static boolean checkWatchLimit(Context context) {
        boolean shown = false;
        int watchLimit = prefs.getInt("WatchLimit", 31);
        watchLimit *= 10;
        if (watchLimit < 310 && watchLimit * 60 * 1000 - 500 < KidsAppUtils.watchTime) {
            shown = true;
            Intent intent = new Intent(context, TimeOutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return shown;
    }


    /**
     * Builds a "dd-MMM-yyyy (weekday)" label in the default locale and time zone. The ad and
     * client-id keys depend on this label, so a locale change starts new daily keys.
     */
    public static String getDateLabel() {
        String dateLabel = "";
        Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        dateLabel = df.format(calendar.getTime());
        String weekDay;
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date d = new Date();
        weekDay = sdf.format(d);
        dateLabel = dateLabel + " (" + weekDay + ')';
        return dateLabel;
    }


    /**
     * True while the keyguard puts input in restricted mode, that is, while the lock screen is up.
     */
    public static boolean isDeviceLocked(Context context) {

        boolean isLocked = false;

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

        if (inKeyguardRestrictedInputMode) {
            isLocked = true;
        }

        return isLocked;
    }


}
