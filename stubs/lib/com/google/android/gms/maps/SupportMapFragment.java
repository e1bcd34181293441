// Stand-in for Google Play services Maps' SupportMapFragment: shows a MapView stand-in and hands
// its GoogleMap to getMapAsync callbacks once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : pending) {
            mapView.getMapAsync(callback);
        }
        pending.clear();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pending.add(callback);
        }
    }
}
