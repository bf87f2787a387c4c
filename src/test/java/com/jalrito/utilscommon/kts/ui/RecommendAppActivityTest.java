/*
 * Runs RecommendAppActivity against a hand-written Remote Config and checks both what it lists and
 * what a tap does. The @After method syncs an empty config, so the shared PromoApi holds no
 * candidates afterwards. Of the four entries, only Weather is expected in the list. The others are
 * the app itself, an installed package and one paired with the app in relate_app_json.
 */
package com.jalrito.utilscommon.kts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.helper.PromoApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppActivityTest {

    /** Serves the given JSON object as Remote Config, through the app's own sync. */
    private static void remoteConfig(String json) throws IOException {
        File file = File.createTempFile("remote-config", ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes("UTF-8"));
        }
        System.setProperty("remote.config.file", file.getAbsolutePath());
        PromoApi.getInstance().syncRemoteConfig();
        // Lets main-looper work posted by the sync finish before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearRemoteConfig() throws IOException {
        remoteConfig("{}");
        System.clearProperty("remote.config.file");
    }

    @Test
    public void listsTheRecommendedAppsOfRemoteConfigAndATapOpensTheStorePage() throws IOException {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        remoteConfig("{\"recommend_app_json\": ["
                + "{\"id\": \"" + self + "\", \"title\": \"This app\"},"
                + "{\"id\": \"com.example.notes\", \"title\": \"Notes\"},"
                + "{\"id\": \"com.example.chess\", \"title\": \"Chess\"},"
                + "{\"id\": \"com.example.weather\", \"title\": \"Weather\", \"description\": \"Forecasts\"}],"
                + "\"relate_app_json\": [{\"apps\": [\"" + self + "\", \"com.example.chess\"]}]}");

        // setup() takes the activity through create, start and resume, so its views exist for the
        // lookups below.
        RecommendAppActivity activity = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // A RecyclerView binds rows only after measure and layout. The 4000-pixel height leaves
        // room for every row, so each position checked below has a view holder.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int p = 0; p < recycler.getAdapter().getItemCount(); p++) {
            // Rows of other view types are skipped, so only app rows reach the title check. With
            // this config the list holds one such row.
            if (recycler.getAdapter().getItemViewType(p) != 1) {   // 1: ad rows
                View row = recycler.findViewHolderForAdapterPosition(p).itemView;
                rows.add(row);
                titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        // A hidden progress bar shows loading has ended before the titles are compared.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_recommend_app).getVisibility());
        assertEquals(Arrays.asList("Weather"), titles);

        rows.get(0).performClick();
        // Robolectric records started intents instead of launching them. The tap must have started
        // a view of the store page for the one listed app.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.weather", store.getDataString());
    }
}
