package uk.co.obsania.solacelivetracking.map;

import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Waits until a MapView has both its map and a layout, then calls the listener once. Camera
 * moves that fit bounds need the view's size, which is only known after layout.
 */
public class OnMapAndViewReadyListenerV2 implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    private final MapView mapView;
    private final OnGlobalLayoutAndMapReadyListener listener;

    private boolean isViewReady = false;
    private boolean isMapReady = false;
    private GoogleMap map;

    public OnMapAndViewReadyListenerV2(MapView mapView, OnGlobalLayoutAndMapReadyListener listener) {
        this.mapView = mapView;
        this.listener = listener;

        // A view that is already laid out does not lay out again, so its size counts at once.
        if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
            isViewReady = true;
        } else {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        isMapReady = true;
        fireCallbackIfReady();
    }

    @Override
    public void onGlobalLayout() {
        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        isViewReady = true;
        fireCallbackIfReady();
    }

    private void fireCallbackIfReady() {
        if (isViewReady && isMapReady) {
            listener.onMapReady(map);
        }
    }
}
