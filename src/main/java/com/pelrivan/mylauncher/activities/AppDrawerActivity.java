/*
 * Shows the launchable installed apps as pages of up to 16 in a ViewPager so one can be picked. A
 * background task fills apps from PackageManager while a progress layout is shown. When it ends,
 * buildPages cuts the list into AppGridFragment pages held in the static pageFragments map, and
 * AppPagerAdapter serves those pages by index. The tapped app is handled inside the fragment,
 * which sets the result and finishes this activity.
 */
package com.pelrivan.mylauncher.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.pelrivan.mylauncher.fragments.AppGridFragment;
import com.pelrivan.mylauncher.logging.Logger;
import com.pelrivan.mylauncher.models.AppData;

import java.util.ArrayList;
import java.util.List;

public class AppDrawerActivity extends FragmentActivity {

    private ViewPager viewPager;
    /**
     * Filled on the background thread, then read on the main thread only after the task has
     * finished.
     */
    private List<AppData> apps = new ArrayList<>();
    /**
     * Static, so the static AppPagerAdapter can read it. buildPages empties it first, so each
     * drawer shows only its own pages.
     */
    private static SparseArray<Fragment> pageFragments = new SparseArray<>();
    private static final String TAG = AppDrawerActivity.class.getSimpleName();
    private AppPagerAdapter pagerAdapter;
    private RelativeLayout progressLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_drawer);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBarDetail);

        viewPager = (ViewPager) findViewById(R.id.pager);
        Rect rect = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

       // Portrait sets a minimum of 45% of the visible height and 80% of its width; landscape only
       // sets 60% of the height.
       if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
           viewPager.setMinimumHeight( (int)(rect.height() * 0.45f));
           viewPager.setMinimumWidth((int) (rect.width()* 0.8f));
       } else {
           viewPager.setMinimumHeight((int) (rect.height() * 0.6f));
       }

        new LoadAppsTask().execute();

    }

    public void onCancelClicked(View view) {
        finish();

    }

    /**
     * Full pages of 16 come first, then one partial page for the rest; e.g. 37 apps give pages 0
     * and 1 with apps 0-15 and 16-31, and page 2 with 32-36, while 32 apps give exactly two pages
     * and none gives no pages.
     */
    private void buildPages() {
        int startIndex = 0;

        int pageIndex = 0;
        pageFragments.clear();
        while ((startIndex + 16) <= apps.size()) {
            AppGridFragment fragment = AppGridFragment.newInstance(pageIndex);
            // Each page gets a subList view of apps rather than its own list.
            fragment.setApps(apps.subList(startIndex, startIndex + 16));
            pageFragments.put(pageIndex, fragment);
            startIndex += 16;
            pageIndex++;

        }

        // after the last full page we need to build one for the remaining apps, which may be less than 16

        if(apps.size()%16 != 0){
            AppGridFragment fragment = AppGridFragment.newInstance(pageIndex);
            fragment.setApps(apps.subList(startIndex, apps.size()));
            pageFragments.put(pageIndex, fragment);
        }

    }

    private void loadInstalledApps() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {

            // Packages without a launch intent cannot be opened, so they are left out of the
            // drawer.
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }

            AppData data = new AppData();
            data.setAppName(pm.getApplicationLabel(packageInfo).toString());
            data.setPackageName(packageInfo.packageName);

            // If the icon lookup fails the app is still added, without an icon.
            try {
                data.setAppIcon(pm.getApplicationIcon(packageInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            apps.add(data);
        }

    }


    /**
     * Being a static nested class it cannot reach instance fields, so it reads the static
     * pageFragments map; page count and page index come straight from it.
     */
    public static class AppPagerAdapter extends FragmentPagerAdapter {


        public AppPagerAdapter(FragmentManager fm) {
            super(fm);
            initPages();
        }

        private void initPages() {
        }


        @Override
        public int getCount() {
            return pageFragments.size();
        }


        @Override
        public Fragment getItem(int position) {
            Logger.log(TAG, "here " + position, 11);
            return pageFragments.get(position);
        }
    }

    class LoadAppsTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            loadInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The pages must be built before the adapter is set, because getCount reads the map's
            // size.
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                buildPages();
                pagerAdapter = new AppPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
            }
        }
    }

}
