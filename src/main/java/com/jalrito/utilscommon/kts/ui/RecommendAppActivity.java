/*
 * Shows a list of other apps to recommend, read as JSON from remote config through AppSettings,
 * with native ads mixed into the list. onCreate sets up the toolbar and picks a two-column grid in
 * landscape or a single column in portrait, then calls loadRecommendApps. That method drops the
 * current app, apps already installed and hidden members of related-app groups. It then wraps the
 * filtered list adapter in an ad adapter and swaps the progress bar for the list, and onDestroy
 * releases that ad adapter.
 */
package com.jalrito.utilscommon.kts.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrito.advertisement.banner.NativeAdLoader;
import com.jalrito.advertisement.banner.recycler.AdRecyclerAdapter;
import com.jalrito.secret.gallery.R;
import com.jalrito.utilscommon.BaseActivity;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.helper.PromoApi;
import com.jalrito.utilscommon.kts.model.RecommendApp;
import com.jalrito.utilscommon.kts.model.RelateApp;
import com.jalrito.utilscommon.kts.ui.view.RecyclerViewRecommendAppAdapter;
import com.jalrito.utilscommon.prefs.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecommendAppActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private RecyclerViewRecommendAppAdapter appAdapter;
	/**
	 * Wraps appAdapter and inserts ad rows; the recycler is given this adapter, so the positions
	 * seen by the grid's span lookup are positions in the combined list.
	 */
	private AdRecyclerAdapter adsAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app_activity);
		setupToolbar(getResources().getString(R.string.recommend_app));
		if (toolbar != null && getSupportActionBar() != null) {
			getSupportActionBar().setElevation(20.0F);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// preferences is an inherited field; it must be set before loadRecommendApps reads the
		// JSON from it.
		preferences = new AppSettings(RecommendAppActivity.this);
		recyclerView = findViewById(R.id.recycler);
		progressBar = findViewById(R.id.progress_recommend_app);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			GridLayoutManager layoutManager = new GridLayoutManager( this,2);
			// The lookup reads adsAdapter when layout runs, which happens once loadRecommendApps
			// has assigned it and set it on the recycler.
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// items of view type 1 span both columns
					return adsAdapter
							.getItemViewType(position) != 1 ? 1 : 2;
				}
			});
			recyclerView.setLayoutManager(layoutManager);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			recyclerView.setLayoutManager(new LinearLayoutManager(RecommendAppActivity.this));
		}
		loadRecommendApps();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adsAdapter stays null when loading returned early or threw, so destroy only runs for one
		// that was created.
		if (adsAdapter!=null){
			adsAdapter.destroy();
		}
	}

	private boolean loadRecommendApps(){
		try {
			Gson gson = new Gson();
			// Gson turns each remote config string into a list; text that holds no JSON value
			// gives null, and malformed JSON throws and is caught below.
			List<RecommendApp> recommendAppList = gson.fromJson(preferences.getRecommendAppJson(), new TypeToken<ArrayList<RecommendApp>>() {
			}.getType());
			List<RelateApp> relateApps = gson.fromJson(preferences.getRelateAppJson(), new TypeToken<ArrayList<RelateApp>>() {
			}.getType());

			// Package ids collected here are filtered out further down; an id added by more than
			// one group does no harm, since the list is only checked with contains.
			List<String> hiddenAppIds = new ArrayList<>();
			if (relateApps!=null){
				for (RelateApp relateApp : relateApps){
					if (relateApp.getApps().contains(getPackageName())){ // dont show all related app if current app is included
						hiddenAppIds.addAll(relateApp.getApps()); // remove related apps from recommend app list
					} else {
						// keep one random app of the group, hide the others
						if (relateApp.getApps().size()>1){
							Random random = new Random();
							// For a group [a, b, c], index 1 removes b, so a and c are hidden
							// while b can still appear.
							int index = random.nextInt(relateApp.getApps().size());
							List<String> ids = relateApp.getApps();
							ids.remove(index);
							hiddenAppIds.addAll(ids);
						}
					}

				}
			}
			if (recommendAppList!= null) {
				List<RecommendApp> recommendApps = new ArrayList<>();
				for (RecommendApp recommendApp : recommendAppList) {
					// An entry stays only if it is not this app, is not hidden by a group and is
					// not reported as installed by PromoApi.
					if (!recommendApp.getId().equals(getApplicationContext().getPackageName()) && !hiddenAppIds.contains(recommendApp.getId()) && !PromoApi.getInstance().isAppInstalled(recommendApp.getId(), this)) {
						recommendApps.add(recommendApp);
					}
				}
				appAdapter = new RecyclerViewRecommendAppAdapter(recommendApps, RecommendAppActivity.this);
				adsAdapter = new AdRecyclerAdapter(RecommendAppActivity.this);
				adsAdapter.setLayoutType(NativeAdLoader.LayoutType.BANNER2);
				adsAdapter.setContentAdapter(appAdapter);
				// At most 3 ads: the first at the top, then one every 4 items.
				adsAdapter.setMaxAdCount(3);
				adsAdapter.setAdInterval(4);
				adsAdapter.setFirstAdIndex(0);
				// The recycler gets the ad wrapper rather than appAdapter, so ads and app rows
				// share one position space.
				recyclerView.setAdapter(adsAdapter);
				// The list replaces the progress bar only on success; on a null list or an
				// exception the progress bar stays shown.
				recyclerView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				return true;
			} else {
				return false;
			}
		} catch (Exception ex){
			// Any failure in parsing or filtering is logged, and the method falls through to
			// return false.
			MainApplication.logException(ex);
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in onCreate, acts like the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
