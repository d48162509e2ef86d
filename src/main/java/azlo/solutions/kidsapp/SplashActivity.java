/*
 * Runs the launch screen, which loads the group list and a set of remote settings, shows a timed
 * loading screen and then swaps in a scrolling list of groups. onCreate resolves the current user,
 * then calls loadGroupList, which in turn calls loadRemoteSettings. Their ValueEventListener
 * callbacks fill static fields of KidsAppUtils and set the groupsLoadFailed and groupsEmpty flags.
 * startLoadingCheck polls those flags on a Handler, stops with an error dialog on failure or
 * timeout, may show an update prompt, and finally calls LoadOtherGroups to fill the list.
 * GroupAdapter draws rows from KidsAppUtils.shownGroups and also updates header and footer views
 * from the watch history and the usage counters.
 */
package azlo.solutions.kidsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantemex.core.ImageLoader;
import com.google.android.gms.c.e;
import com.google.android.gms.c.h;
import com.google.android.gms.common.api.d;
import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.bd;
import com.google.android.gms.internal.cp;
import com.google.android.gms.internal.cs;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.j;
import com.google.firebase.database.f;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Splash screen that loads remote settings and the group list, then shows the main group list.
 */

public class SplashActivity extends Activity {

    /**
     * Static, and assigned in onCreate from f.a(). loadGroupList and loadRemoteSettings
     * dereference it, so they must run after that assignment.
     */
    public static f database;
    RelativeLayout loadingLayout;
    RelativeLayout mainLayout;
    ListView mainList;
    TextView splashTitle, splashSubTitle;
    LinearLayout footerLayout;
    TextView moreGroupsText, rateUsText, feedbackText, shareText, footerText, toddlerModeText;
    TextView mainTitle, lockInfoText, mainTitle2;
    ImageView mainImage;
    ImageView headerGroupImage;
    TextView headerGroupItemCount;
    RelativeLayout headerGroupLayout;
    /**
     * Stays null until the first LoadOtherGroups call. That null check decides whether the adapter
     * is created and attached, or only notified of a change.
     */
    GroupAdapter adapter = null;
    /**
     * Read from auth.c in onCreate and again in onStart; a null value in onCreate sends startup
     * down the branch that waits for a callback before loading groups.
     */
    public j currentUser = null;
    FirebaseAuth auth;
    boolean signInPending = true;
    /**
     * Written by the GroupInfo listener and read by the polling loop in startLoadingCheck; true
     * makes the next tick show the error dialog.
     */
    boolean groupsLoadFailed = false;
    /**
     * Starts true, so the polling loop keeps waiting until the GroupInfo listener has delivered at
     * least one group.
     */
    boolean groupsEmpty = true;
    /**
     * Counts runs of the polling Runnable and is not reset when startLoadingCheck is called again,
     * so a restarted loop resumes from the current count.
     */
    int loadingProgressTicks = 0;
    Handler handler;
    /**
     * Stays 0 if the package lookup in onCreate fails; the version check treats 0 as a match, so
     * no update prompt is shown then.
     */
    int appVersionCode = 0;
    ProgressBar progressBar;
    /**
     * Rows to show on the next LoadOtherGroups call: 10 on the first call, then five more after
     * every call.
     */
    int limitOfGroup = 10;
    /**
     * Loaded from the "UpdateCancelCount" preference; once it exceeds 5 the update dialog loses
     * its Cancel button and its button reads "Update Now".
     */
    int updateCancelCount = 0;
    /**
     * Set by the dialog's Cancel button so the restarted polling loop skips the version check; the
     * Update button sets it back to false.
     */
    boolean dialogUC = false;

    /**
     * Each call widens the visible slice of allGroups by 5 rows, starting at 10, and copies that
     * prefix into shownGroups, which backs the adapter.
     */
    final void LoadOtherGroups() {

        // limit is the smaller of limitOfGroup and the group count. With 23 groups, successive
        // calls show 10, 15, 20 and then 23 rows.
        int limit = limitOfGroup;
        if (KidsAppUtils.allGroups.size() <= limit) {
            limit = KidsAppUtils.allGroups.size();
        }
        // shownGroups is cleared and refilled in place rather than replaced, because the adapter
        // keeps a reference to this same list object; it therefore always holds a prefix of
        // allGroups.
        KidsAppUtils.shownGroups.clear();
        for (int i = 0; i < limit; i++) {
            KidsAppUtils.shownGroups.add(KidsAppUtils.allGroups.get(i));
        }

        // Compared before limitOfGroup is raised. With 12 groups the first call shows 10 rows and
        // the "more" link, because 12 > 10; the second call uses 15, shows all 12 and hides the
        // link.
        if (KidsAppUtils.allGroups.size() <= limitOfGroup)
            moreGroupsText.setVisibility(View.GONE);
        else moreGroupsText.setVisibility(View.VISIBLE);

        // The first call binds a new adapter to shownGroups; later calls only need
        // notifyDataSetChanged, since the list object is shared.
        if (adapter == null) {
            adapter = new GroupAdapter(this, KidsAppUtils.shownGroups);
            mainList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            // Scrolls to the last row after a reload so newly added groups come into view. The
            // header view takes position 0, so the last row is at the adapter's count.
            mainList.smoothScrollToPosition(adapter.getCount());
        }
        // Raised after use, so the next tap on the "more" link reveals five further rows.
        limitOfGroup += 5;
    }

    /**
     * Resets both loading flags, hands a ValueEventListener for the "GroupInfo" path to database,
     * and then calls loadRemoteSettings.
     */
    final void loadGroupList() {
        // Resetting here makes the polling loop wait for this request, not act on the result of an
        // earlier one.
        groupsLoadFailed = false;
        groupsEmpty = true;
        database.a("GroupInfo").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                groupsLoadFailed = false;
                // Cleared first so each delivered snapshot replaces the list instead of appending
                // duplicates of every group.
                KidsAppUtils.allGroups.clear();
                int index = 0;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String Group_Img = child.child("Group_Img").getValue(String.class);
                    String Group_Name = child.child("Group_Name").getValue(String.class);
                    String gic = child.child("GroupItemCount").getValue(String.class);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Group_Img", Group_Img);
                    map.put("Group_Name", Group_Name);
                    map.put("GroupItemCount", gic);
                    // Records the group's position in snapshot order before the sort below
                    // reorders the list; a row tap passes this value as GrpIndex, so the target
                    // screen gets the original index, not the sorted position.
                    map.put("OrgIndex", Integer.toString(index));
                    // Play counts are kept per group in preferences under the group name, e.g.
                    // "Songs" reads "GroupVideoPlayedCountSongs"; a missing key yields 0.
                    String key = "GroupVideoPlayedCount" + Group_Name;
                    int viewCount = KidsAppUtils.prefs.getInt(key, 0);
                    map.put("GroupViewCount", Integer.toString(viewCount));
                    KidsAppUtils.allGroups.add(map);
                    index++;
                }
                // groupsEmpty is cleared only when at least one child arrived. An empty node
                // leaves it true, so polling keeps waiting until the tick limit and then shows the
                // error dialog.
                if (KidsAppUtils.allGroups.size() > 0) {
                    groupsEmpty = false;
                    // Most-played groups come first. The counts were stored as strings above, and
                    // GroupViewComparator parses them back to numbers.
                    Collections.sort(KidsAppUtils.allGroups, new GroupViewComparator("GroupViewCount"));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The polling loop sees this on its next tick and shows the error dialog instead
                // of the list.
                groupsLoadFailed = true;
            }
        });
        loadRemoteSettings();
    }

    private void loadRemoteSettings() {
        // The callback that receives a result casts it to Uri and loads that address into
        // mainImage, with logo2 shown until the image arrives. The callback that receives an
        // Exception does nothing, so the image view keeps the placeholder or what it showed
        // before.
        com.google.firebase.a.a.a().b().a("header.jpg").a().a(new com.google.android.gms.c.c() {
            @Override
            public void a(Object result) {
                Uri uri = (Uri) result;
                String url = uri.toString();
                ImageLoader.with(SplashActivity.this).load(url).placeholder(R.drawable.logo2).into(mainImage, null);
            }
        }).a(new com.google.android.gms.c.b() {
            @Override
            public void a(Exception exception) {
            }
        });

        String kn = "OtherInfo";
        // For each "OtherInfo" key that is present, the value is copied into a KidsAppUtils field.
        // When a key is absent, the field keeps its current value and a default is handed to the
        // matching "OtherInfo/<key>" path instead.
        database.a(kn).a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChild("RecentlyWatchedLimit"))
                    KidsAppUtils.recentlyWatchedLimit = snapshot.child("RecentlyWatchedLimit").getValue(Integer.class).intValue();
                else
                    database.a("OtherInfo/RecentlyWatchedLimit").a(Integer.valueOf(25));
                if (snapshot.hasChild("AdsNoMoreThanCounter"))
                    KidsAppUtils.maxAdsPerSession = snapshot.child("AdsNoMoreThanCounter").getValue(Integer.class).intValue();
                else
                    database.a("OtherInfo/AdsNoMoreThanCounter").a(Integer.valueOf(1));
                if (snapshot.hasChild("ExitMessage"))
                    KidsAppUtils.exitMessage = snapshot.child("ExitMessage").getValue(String.class);
                else
                    database.a("OtherInfo/ExitMessage").a((Object) "Thank you !");
                if (snapshot.hasChild("ShareText"))
                    KidsAppUtils.shareText = snapshot.child("ShareText").getValue(String.class);
                else
                    database.a("OtherInfo/ShareText").a((Object) ("I would like to share this must have KidsApp with you. It is SIMPLE, It is SAFE for kids. Just Try Once.\n\n" +
                            "Google Play Store Download Link:\n" +
                            "https://play.google.com/store/apps/details?id=com.example.kidsapp"));
                // The subtitle on screen changes only when the server text differs from the cached
                // preference, and the new text is then cached. startLoadingCheck reads that
                // preference, so the new text appears now and on later launches.
                if (snapshot.hasChild("SplashSubTitle")) {
                    KidsAppUtils.splashSubTitleText = snapshot.child("SplashSubTitle").getValue(String.class);
                    String headerOld = KidsAppUtils.prefs.getString("SplashSubTitle", "");
                    if (headerOld.compareTo(KidsAppUtils.splashSubTitleText) != 0) {
                        splashSubTitle.setText(KidsAppUtils.colorLines(KidsAppUtils.splashSubTitleText));
                        SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
                        editor.putString("SplashSubTitle", KidsAppUtils.splashSubTitleText);
                        editor.commit();
                    }
                } else
                    database.a("OtherInfo/SplashSubTitle").a((Object) "Learning And Fun");
                // The header text is only cached here, not shown; onCreate reads this preference
                // into mainTitle, so a changed header appears from the next launch.
                if (snapshot.hasChild("HeaderText")) {
                    KidsAppUtils.headerText = snapshot.child("HeaderText").getValue(String.class);
                    String statOld = KidsAppUtils.prefs.getString("HeaderText", "");
                    if (statOld.compareTo(KidsAppUtils.headerText) != 0) {
                        SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
                        editor.putString("HeaderText", KidsAppUtils.headerText);
                        editor.commit();
                    }
                } else
                    database.a("OtherInfo/HeaderText").a((Object) "Safe AND Simple#KidsApp");
                // Unlike the header text, the second title line is shown right away and not
                // cached.
                if (snapshot.hasChild("HeaderText2")) {
                    KidsAppUtils.headerText2 = snapshot.child("HeaderText2").getValue(String.class);
                    mainTitle2.setText(KidsAppUtils.headerText2);
                } else
                    database.a("OtherInfo/HeaderText2").a((Object) "Developed By A Father For His Little Princess");
                // The server's "AppVersion" value goes into latestAppVersion and is compared with
                // appVersionCode in startLoadingCheck. When the key is missing, this install's own
                // version code is seeded into the database.
                if (snapshot.hasChild("AppVersion"))
                    KidsAppUtils.latestAppVersion = snapshot.child("AppVersion").getValue(Integer.class).intValue();
                else
                    database.a("OtherInfo/AppVersion").a(Integer.valueOf(appVersionCode));
                if (snapshot.hasChild("NewVersionText"))
                    KidsAppUtils.newVersionText = snapshot.child("NewVersionText").getValue(String.class);
                else
                    database.a("OtherInfo/NewVersionText").a((Object) ("A new version of KidsApp is available.\n" +
                            " #what's New in this Version:\n- More user friendly\n- Improved performance"));
                // getView compares this threshold with clientUsageCount. With a threshold of 10,
                // the rate and share links stay hidden until the usage count reaches 10.
                if (snapshot.hasChild("ShowAppShareOption"))
                    KidsAppUtils.shareOptionThreshold = snapshot.child("ShowAppShareOption").getValue(Integer.class).intValue();
                else
                    database.a("OtherInfo/ShowAppShareOption").a(Integer.valueOf(10));

                // The feature fields differ from the keys above: a missing key resets the field to
                // an empty string, and no default is handed back to the database.
                if (snapshot.hasChild("FeatureImage"))
                    KidsAppUtils.featureImage = snapshot.child("FeatureImage").getValue(String.class);
                else
                    KidsAppUtils.featureImage = "";

                if (snapshot.hasChild("FeatureText1"))
                    KidsAppUtils.featureText1 = snapshot.child("FeatureText1").getValue(String.class);
                else
                    KidsAppUtils.featureText1 = "";

                if (snapshot.hasChild("FeatureText2"))
                    KidsAppUtils.featureText2 = snapshot.child("FeatureText2").getValue(String.class);
                else
                    KidsAppUtils.featureText2 = "";

                if (snapshot.hasChild("FeatureText3"))
                    KidsAppUtils.featureText3 = snapshot.child("FeatureText3").getValue(String.class);
                else
                    KidsAppUtils.featureText3 = "";

                if (snapshot.hasChild("FeatureText4"))
                    KidsAppUtils.featureText4 = snapshot.child("FeatureText4").getValue(String.class);
                else
                    KidsAppUtils.featureText4 = "";

                if (snapshot.hasChild("FeatureText5"))
                    KidsAppUtils.featureText5 = snapshot.child("FeatureText5").getValue(String.class);
                else
                    KidsAppUtils.featureText5 = "";

                if (snapshot.hasChild("FeatureText6"))
                    KidsAppUtils.featureText6 = snapshot.child("FeatureText6").getValue(String.class);
                else
                    KidsAppUtils.featureText6 = "";

                if (snapshot.hasChild("OtherApps"))
                    KidsAppUtils.appPackageId = snapshot.child("OtherApps").getValue(String.class);
                else
                    database.a("OtherInfo/OtherApps").a((Object) "");
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Both values are computed once and captured by the listeners below, so every usage write
        // uses the same month label and client id.
        final String month = KidsAppUtils.getDateLabel();
        final String clientId = KidsAppUtils.getClientId();

        // Each delivered snapshot raises this month's counter by one. For example, a stored 41 for
        // the current label gives 42, which is passed to "Usage/<month>"; a missing label starts
        // at 1.
        database.a("Usage").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int count = 1;
                if (snapshot.hasChild(month)) {
                    count = count + snapshot.child(month).getValue(Integer.class);
                }

                database.a("Usage/" + month).a(Integer.valueOf(count));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        database.a("Usage_Client").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // When the client already has an entry, its stored value plus one becomes the new
                // clientUsageCount. Otherwise the current in-memory value is written as the client's
                // first entry.
                if (snapshot.hasChild(clientId)) {
                    KidsAppUtils.clientUsageCount = snapshot.child(clientId).getValue(Integer.class).intValue();
                    KidsAppUtils.clientUsageCount++;
                }
                database.a("Usage_Client/" + clientId).a(Integer.valueOf(KidsAppUtils.clientUsageCount));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // A per-client entry overrides adLimit. Without one, the current in-memory adLimit is
        // handed to that client's path as its starting value.
        database.a("X10_Client_Ads_Setting").a(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChild(clientId))
                    KidsAppUtils.adLimit = snapshot.child(clientId).getValue(Integer.class).intValue();
                else
                    database.a("X10_Client_Ads_Setting/" + clientId).a(Integer.valueOf(KidsAppUtils.adLimit));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    final void startLoadingCheck() {
        // The default, used when nothing is cached yet, contains '#', which colorLines receives as
        // part of the text.
        KidsAppUtils.splashSubTitleText = KidsAppUtils.prefs.getString("SplashSubTitle", "Learning and Fun\n#Loading");
        splashTitle.setText("KidsApp");
        splashSubTitle.setText(KidsAppUtils.colorLines(KidsAppUtils.splashSubTitleText));
        // Hidden here and revealed by the polling loop at tick 3, so the subtitle appears shortly
        // after the title.
        splashSubTitle.setVisibility(View.GONE);

        // On a first call the first run comes after 500 ms and later runs every 300 ms. The
        // timeout fires on the run where the count reaches 81, about 500 + 80 × 300 = 24,500 ms
        // after the start.
        final int loadingProgressTicksMax = 80;
        // A single Handler is reused, so onDestroy and onBackPressed can remove every pending run
        // with one call.
        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Visibility grows in steps: the subtitle appears at tick 3 and the progress bar
                // once the count is above 5. Tick 0 is skipped because the counter has not yet
                // been raised.
                if (loadingProgressTicks != 0) {
                    if (loadingProgressTicks == 3)
                        splashSubTitle.setVisibility(View.VISIBLE);
                    else if (loadingProgressTicks > 5)
                        progressBar.setVisibility(View.VISIBLE);
                }

                loadingProgressTicks++;
                // On failure or timeout the Runnable returns without reposting itself, which ends
                // the polling loop.
                if (groupsLoadFailed || loadingProgressTicks > loadingProgressTicksMax) {
                    KidsAppUtils.showErrorDialog(SplashActivity.this);
                    return;
                }
                // The loop continues until groups have arrived and the count has reached 9. Even
                // with fast data, the list appears no earlier than about 500 + 8 × 300 = 2,900 ms.
                if (groupsEmpty || loadingProgressTicks < 9) {
                    handler.postDelayed(this, 300);
                } else {
                    if (!dialogUC) {
                        // A 0 on either side means a version is unknown, and it is treated like
                        // equal versions. Only equality is tested, so app 12 against server 13
                        // prompts, and so does server 11. When no prompt is needed, a stored
                        // cancel count is reset to 0.
                        if (KidsAppUtils.latestAppVersion == 0 || appVersionCode == 0 || appVersionCode == KidsAppUtils.latestAppVersion) {
                            updateCancelCount = KidsAppUtils.prefs.getInt("UpdateCancelCount", 0);
                            if (updateCancelCount > 0) {
                                SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
                                editor.putInt("UpdateCancelCount", 0);
                                editor.commit();
                            }
                        } else {
                            // An empty new-version text skips the dialog and goes on to the main
                            // list.
                            if (KidsAppUtils.newVersionText.length() != 0) {
                                updateCancelCount = KidsAppUtils.prefs.getInt("UpdateCancelCount", 0);
                                AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);

                                TextView textView = new TextView(SplashActivity.this);
                                textView.setGravity(Gravity.LEFT);
                                textView.setPadding(15, 15, 15, 20);
                                textView.setText(KidsAppUtils.colorLines(KidsAppUtils.newVersionText));

                                alert.setView(textView);
                                String buttonText = "Update";
                                // The label changes and the Cancel button is dropped together.
                                // Counts 0 to 5 allow six cancels; after the sixth the count is 6,
                                // the dialog offers only the update button, and
                                // setCancelable(false) blocks dismissing it.
                                if (updateCancelCount > 5) buttonText = "Update Now";
                                alert.setPositiveButton(buttonText,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                dialogUC = false;
                                                try {
                                                    // The store app's scheme is tried first; if no
                                                    // activity can handle it, the same details page is
                                                    // opened through a web address instead. This button
                                                    // does not restart the polling loop.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                                    startActivity(intent);
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                                                    startActivity(intent);
                                                }
                                            }
                                        });

                                if (updateCancelCount <= 5) {
                                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
                                            // The pre-increment stores the new count, so the limit
                                            // of 5 is checked against the number of cancels so
                                            // far.
                                            editor.putInt("UpdateCancelCount", ++updateCancelCount);
                                            editor.commit();
                                            // skip the version check and continue loading
                                            dialogUC = true;
                                            // Restarts polling. Because the tick count is already
                                            // at least 9 and dialogUC now skips the check, the
                                            // next run, after 500 ms, goes straight on to the list
                                            // if groups are still present.
                                            startLoadingCheck();
                                        }
                                    });
                                }
                                alert.setCancelable(false);
                                alert.show();
                                // Returning without reposting halts the loop while the dialog is
                                // open; only the Cancel button starts it again.
                                return;
                            }
                        }
                    }
                    // On the first launch the feature screen is started once and the flag is
                    // cleared. The list setup below still runs, so the list is ready underneath.
                    boolean appFirstTimeUsed = KidsAppUtils.prefs.getBoolean("AppFirstTimeUse", true);
                    if (appFirstTimeUsed) {
                        Intent intent = new Intent(SplashActivity.this, FeatureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
                        editor.putBoolean("AppFirstTimeUse", false);
                        editor.commit();
                    }

                    footerText.setText("My Watch History");
                    // The first call shows up to 10 groups and creates the adapter.
                    LoadOtherGroups();
                    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            if (position > KidsAppUtils.allGroups.size()) return;
                            // Position 0 is the header view added to mainList, so list rows begin
                            // at position 1 and need the -1 offset. The lookup reads allGroups,
                            // which holds the same maps in the same order as shownGroups, because
                            // shownGroups is built from the start of allGroups.
                            HashMap<String, String> data = KidsAppUtils.allGroups.get(position - 1);
                            Intent intent = new Intent(SplashActivity.this, GroupActivity.class);
                            // OrgIndex is the group's position in the original snapshot, so
                            // GroupActivity receives the unsorted index even though the list is
                            // ordered by play count.
                            intent.putExtra("GrpIndex", data.get("OrgIndex"));
                            intent.putExtra("Group_Name", data.get("Group_Name"));
                            intent.putExtra("AutoPlayMode", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    // Swapping the layouts is the last step, so the list becomes visible only
                    // after its adapter and click handler are set.
                    loadingLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While the window is attached, the screen can show over the lock screen and is kept from
        // turning off.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // Exit happens only after exitRequested is set; otherwise the exit dialog is shown.
        // Pending polling runs are removed first, so none fire after the activity finishes.
        if (KidsAppUtils.exitRequested) {
            if (handler != null) handler.removeCallbacksAndMessages(null);
            super.onBackPressed();
        } else {
            KidsAppUtils.showExitDialog(this);
        }
    }

    /**
     * Loads the saved watch history off the main thread. The JSON list of string maps in the
     * "MY_HSG WatchHistory" preference is parsed and becomes KidsAppUtils.watchHistory.
     */
    final class LoadWatchHistoryTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            String cacheWData = KidsAppUtils.prefs.getString("MY_HSG WatchHistory", "");
            // Nothing is stored when the history cache is empty. watchHistory then keeps its current
            // contents, and the null check below can never be reached after this return.
            if (cacheWData.length() == 0) return null;
            Gson gson = new Gson();
            // The old contents are cleared before parsing, and the list reference is replaced with
            // the parsed result further down.
            KidsAppUtils.watchHistory.clear();
            Type listType = new TypeToken<ArrayList<HashMap<String, String>>>() {
            }.getType();
            Object result;
            if (cacheWData == null) {
                result = null;
            } else {
                StringReader reader = new StringReader(cacheWData);
                JsonReader jsonReader = gson.newJsonReader(reader);
                result = gson.fromJson(jsonReader, listType);
                if (result != null) {
                    try {
                        // Strict parsing: content left after the first JSON value makes the load
                        // fail. For example, "[{}] x" parses the array and then throws at this
                        // check.
                        if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonIOException("JSON document was not fully consumed.");
                        }
                    } catch (MalformedJsonException malformed) {
                        throw new JsonSyntaxException(malformed);
                    } catch (IOException ioException) {
                        throw new JsonIOException(ioException);
                    }
                }
            }
            // The raw cast assigns whatever fromJson returned; GroupAdapter.getView reads this
            // field each time it draws a row.
            KidsAppUtils.watchHistory = (ArrayList) result;
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView, because the title feature must be
        // requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        KidsAppUtils.exitRequested = false;
        // Preferences are opened once and kept in KidsAppUtils, where the rest of this code reads
        // and writes them.
        if (KidsAppUtils.prefs == null) {
            KidsAppUtils.prefs = getSharedPreferences("GamesCache", Context.MODE_PRIVATE);
        }
        // An intent carrying EXIT=true sets exitRequested, so onBackPressed finishes at once
        // instead of asking; the return skips all the setup below.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            KidsAppUtils.exitRequested = true;
            onBackPressed();
            return;
        }

        // database and auth are assigned before either branch below can call loadGroupList, which
        // needs both.
        database = f.a();
        auth = FirebaseAuth.getInstance();

        currentUser = auth.c;
        // Without a current user, loadGroupList runs only from the result callback, which also
        // clears signInPending; with a user it is called straight away.
        if (currentUser == null) {
            signInPending = true;
            // anonymous sign-in
            e result;
            if (auth.c != null && auth.c.c()) {
                cs anonymousUser = (cs) auth.c;
                result = h.a(new cp(anonymousUser));
            } else {
                d api = auth.b;
                com.google.firebase.b app = auth.a;
                FirebaseAuth.a callback = auth.new a();
                result = api.a(1, ba.a(new bd().a(app).a(callback)));
            }
            result.a(this, new com.google.android.gms.c.c() {
                @Override
                public void a(Object authResult) {
                    signInPending = false;
                    loadGroupList();
                }
            });
        } else {
            loadGroupList();
        }

        // Initialize UI elements
        loadingLayout = (RelativeLayout) findViewById(R.id.rlLoading);
        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        mainList = (ListView) findViewById(R.id.lvMainList);
        splashTitle = (TextView) findViewById(R.id.tvSplashTitle);
        splashSubTitle = (TextView) findViewById(R.id.tvSplashSubTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        loadingLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        KidsAppUtils.clientId = "";
        // Today's stored watch time is read under the date label; a missing entry starts at 0.
        KidsAppUtils.watchTime = KidsAppUtils.prefs.getLong(KidsAppUtils.getDateLabel(), 0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout headerView = (RelativeLayout) inflater.inflate(R.layout.header, null, false);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.footer, null, false);

        mainList.addHeaderView(headerView);
        // The header added just above takes the first list position, and this footer comes after
        // the last group row.
        mainList.addFooterView(footerLayout);
        KidsAppUtils.headerText = KidsAppUtils.prefs.getString("HeaderText", "Safe AND Simple#KidsApp");
        mainTitle = (TextView) headerView.findViewById(R.id.tvMainTitle);
        mainTitle2 = (TextView) headerView.findViewById(R.id.tvMainTitle2);
        mainImage = (ImageView) findViewById(R.id.ivMainImg);

        headerGroupLayout = (RelativeLayout) headerView.findViewById(R.id.rlHList);
        headerGroupImage = (ImageView) headerView.findViewById(R.id.ivHGroupImage);
        headerGroupItemCount = (TextView) headerView.findViewById(R.id.tvHGroupItemCount);
        // Hidden until GroupAdapter.getView finds watch history to show.
        headerGroupLayout.setVisibility(View.GONE);
        mainTitle.setText(KidsAppUtils.colorLines(KidsAppUtils.headerText));
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        moreGroupsText = (TextView) footerLayout.findViewById(R.id.tvMoreGroups);
        moreGroupsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadOtherGroups();
            }
        });
        lockInfoText = (TextView) footerLayout.findViewById(R.id.tvLockInfo);
        lockInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        toddlerModeText = (TextView) footerLayout.findViewById(R.id.tvToddlerMode);
        toddlerModeText.setVisibility(View.GONE);
        // Toddler mode defaults to on when no preference has been saved.
        KidsAppUtils.toddlerMode = KidsAppUtils.prefs.getBoolean("ToddlerMode", true);

        headerGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this, GroupActivity.class);
                // A fixed GrpIndex of "1001" is passed for the recent-videos entry, since this
                // entry has no OrgIndex from the group snapshot.
                intent.putExtra("GrpIndex", "1001");
                intent.putExtra("Group_Name", "My recently watched videos");
                intent.putExtra("AutoPlayMode", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        RelativeLayout footerRL = (RelativeLayout) footerLayout.findViewById(R.id.rlMoreGrp);
        footerRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterText);
        footerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this, HistoryActivity.class);
                // The history screen gets its own fixed index, "99999999", and a fixed title.
                intent.putExtra("GrpIndex", "99999999");
                intent.putExtra("Group_Name", "My Watch History");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        rateUsText = (TextView) footerLayout.findViewById(R.id.tvRateUs);
        rateUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.kidsapp"));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.kidsapp"));
                    startActivity(intent);
                }
            }
        });
        shareText = (TextView) footerLayout.findViewById(R.id.tvShare);
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share is recorded before the chooser opens; KidsAppUtils.shareText holds the
                // text loaded from the "ShareText" setting, or its earlier value when that key is
                // missing.
                KidsAppUtils.recordShareStat(false);
                String shareBody = KidsAppUtils.shareText;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "Share KidsApp Link "));
            }
        });
        feedbackText = (TextView) footerLayout.findViewById(R.id.tvFeedback);
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this, FeatureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        try {
            // On failure appVersionCode stays 0, which turns off the update prompt in
            // startLoadingCheck.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Polling starts before the watch history has loaded. The history task runs in the
        // background, and the adapter picks up watchHistory whenever rows are drawn.
        startLoadingCheck();
        new LoadWatchHistoryTask().execute("");
        // Committed on every creation of this screen.
        SharedPreferences.Editor editor = KidsAppUtils.prefs.edit();
        editor.putBoolean("LoadNextAd", true);
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // Pending polling callbacks are removed, so the loop does not run on a destroyed screen.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed each time the screen starts, so currentUser follows auth.c after returning
        // from other screens.
        currentUser = auth.c;
    }

    /**
     * Draws the group rows from the list it is given, here the shared shownGroups. Each getView
     * call also updates the recent-videos header and the footer links, so those follow the latest
     * history and counters whenever rows are drawn.
     */
    public final class GroupAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        private LayoutInflater inflater = null;

        public GroupAdapter(Activity a, ArrayList<HashMap<String, String>> items) {
            activity = a;
            data = items;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows the shared list, so the clear and refill in LoadOtherGroups,
            // followed by notifyDataSetChanged, changes the number of rows.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or id is provided; the row click handler uses the position with
            // allGroups instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String Group_Img;
            final String Group_Name;
            final String Group_ItemCount;
            String Group_ViewCount;

            View vi = convertView;
            HashMap<String, String> item = data.get(position);
            // A recycled row view is reused as is; a new one is inflated only when none is passed
            // in.
            if (vi == null) {
                vi = new View(activity.getApplicationContext());
                vi = inflater.inflate(R.layout.main_list_row, null);
            }
            // The header thumbnail uses the "VID" value of the first history entry, and the count
            // shown is capped at recentlyWatchedLimit. With 40 entries and a limit of 25 it shows
            // "25"; an empty history or the "ShowRecentlyWatchVideo" preference set to false hides
            // the header.
            if (KidsAppUtils.watchHistory.size() > 0) {
                boolean showWatchedHistory = KidsAppUtils.prefs.getBoolean("ShowRecentlyWatchVideo", true);
                int recentCount = KidsAppUtils.watchHistory.size();
                if (recentCount > KidsAppUtils.recentlyWatchedLimit) recentCount = KidsAppUtils.recentlyWatchedLimit;
                if (showWatchedHistory) {
                    String url = "https://img.youtube.com/vi/" + KidsAppUtils.watchHistory.get(0).get("VID") + "/default.jpg";
                    ImageLoader.with(SplashActivity.this).load(url).placeholder(R.drawable.downloading).into(headerGroupImage, null);
                    headerGroupItemCount.setText(Integer.toString(recentCount));
                    headerGroupLayout.setVisibility(View.VISIBLE);
                } else
                    headerGroupLayout.setVisibility(View.GONE);
            } else
                headerGroupLayout.setVisibility(View.GONE);

            // On a locked device all four footer links are hidden. Otherwise rate and share are
            // checked again against the usage threshold below.
            boolean viewFlag = true;
            if (KidsAppUtils.isDeviceLocked(SplashActivity.this))
                viewFlag = false;
            rateUsText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
            feedbackText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
            shareText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
            footerText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
            // The test is strictly greater-than. With a threshold of 10 and a usage count of 10,
            // rate and share stay visible; with a usage count of 9 they are hidden.
            if (viewFlag) {
                viewFlag = true;
                if (KidsAppUtils.shareOptionThreshold > KidsAppUtils.clientUsageCount)
                    viewFlag = false;
                rateUsText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
                shareText.setVisibility(viewFlag ? View.VISIBLE : View.GONE);
            }

            final ImageView imgView = (ImageView) vi.findViewById(R.id.ivGroupImage);

            TextView textview = (TextView) vi.findViewById(R.id.tvGroupTitle);
            TextView GMItemcount = (TextView) vi.findViewById(R.id.tvGroupItemCount);
            Group_Img = item.get("Group_Img");
            Group_Name = item.get("Group_Name");
            Group_ItemCount = item.get("GroupItemCount");
            Group_ViewCount = item.get("GroupViewCount");
            // The row thumbnail is built from the group's Group_Img value, with the downloading
            // drawable shown until the image arrives.
            String url = "https://img.youtube.com/vi/" + Group_Img + "/default.jpg";

            ImageLoader.with(SplashActivity.this).load(url).placeholder(R.drawable.downloading).into(imgView, null);

            textview.setText(Group_Name);
            // Two colored lines are built from one string. For "7\n24", characters 0 to 1 (the
            // view count) are blue and 1 to 4, including the newline, are red.
            String info = Group_ViewCount + "\n" + Group_ItemCount;

            SpannableString spannable = new SpannableString(info);
            spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 0, Group_ViewCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.RED), Group_ViewCount.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            GMItemcount.setText(spannable);

            return vi;
        }
    }

    /**
     * Orders group maps by the numeric value under the given key, highest first. Collections.sort
     * is stable, so groups with equal counts keep their snapshot order.
     */
    final class GroupViewComparator implements Comparator {
        private final String key;

        public GroupViewComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Object first, Object second) {
            Map firstMap = (Map) first;
            Map secondMap = (Map) second;
            String firstString = (String) firstMap.get(key);
            String secondString = (String) secondMap.get(key);
            // These values parse, because loadGroupList stores GroupViewCount with
            // Integer.toString. The comparison s - f puts a count of 9 before 3, since compare(3,
            // 9) returns 6.
            Integer f = Integer.parseInt(firstString);
            Integer s = Integer.parseInt(secondString);
            return s - f;
        }
    }
}
