/*
 * Shows one page of apps in a grid and returns the tapped one to the hosting activity. The page
 * index travels in the "index" argument, while the app list is set directly through setApps before
 * the view is created and is not kept in the arguments. A tap stores a type 0 GestureObj in
 * AppCache, with the package name as intent and the app label as name. It then sets RESULT_OK and
 * finishes the activity, and AddGestureActivity reads the object back from AppCache.
 */
package com.pelrivan.mylauncher.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.adapters.AppListAdapter;
import com.pelrivan.mylauncher.models.AppData;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.AppCache;

import java.util.List;

public class AppGridFragment extends Fragment {
    private AppListAdapter adapter;
    private int position;
    private List<AppData> apps;


    /**
     * The index goes into the arguments bundle so onCreate can read it back with getArguments.
     */
    public static AppGridFragment newInstance (int position) {
        AppGridFragment appGridFragment = new AppGridFragment();

        Bundle args = new Bundle();
        args.putInt("index", position);
        appGridFragment.setArguments (args);
        return appGridFragment;
    }

    public void setApps(List<AppData> apps) {
        this.apps = apps;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to -1 if no index was supplied.
        position = getArguments().getInt("index", -1);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);

        // The adapter receives this page's apps and its page index.
        adapter = new AppListAdapter(getActivity(), R.layout.grid_view_items, apps, position);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the row within this page, so it indexes this page's own
                // sublist, not the whole app list.
                AppData data = apps.get(position);
                GestureObj gestureObj = new GestureObj();
                gestureObj.setIntent(data.getPackageName());
                gestureObj.setName(data.getAppName());
                gestureObj.setType(0);
                AppCache.setCurrentGesture(gestureObj);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

            }
        });

        return view;
    }
}
