package com.peltafen.gpsapp.base.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.gps.FusedLocation;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * The one map of MainActivity: padding, gestures and camera moves, the route markers and the
 * vehicle marker images. googleMap stays null until the map is ready.
 */
public class MapManager {
    /**
     * Zoom of the camera centred on one vehicle or position (street level).
     */
    static final float ZOOM_FOCUS = 16f;

    /**
     * Space kept free around a fitted set of points, in dp.
     */
    private static final int BOUNDS_PADDING_DP = 48;

    public GoogleMap googleMap;

    private final MainActivity main;

    public MapManager(MainActivity main) {
        this.main = main;
    }

    /**
     * Keeps the map. Marker taps are the app's own, so the map's toolbar (which a tap on a marker
     * opens) stays off.
     */
    public void onMapReadyFinish(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    public void setNonePaddingMap() {
        googleMap.setPadding(0, 0, 0, 0);
    }

    /**
     * Keeps the camera's centre clear of the alert banner (when shown) and of the vehicle footer,
     * which is measured even while it is still hidden, before it slides in.
     */
    public void setPaddingWithFooter() {
        View footer = main.findViewById(R.id.footer_vehicle_layout);
        googleMap.setPadding(0, getAlertBannerHeight(), 0, measureHeight(footer));
    }

    public void setPaddingNotFooter() {
        googleMap.setPadding(0, getAlertBannerHeight(), 0, 0);
    }

    private int getAlertBannerHeight() {
        View banner = main.findViewById(R.id.alert_message_layout);
        if (banner == null || banner.getVisibility() != View.VISIBLE) {
            return 0;
        }
        return measureHeight(banner);
    }

    private int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        int width = main.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public void setActionMapEnable(boolean enable) {
        googleMap.getUiSettings().setAllGesturesEnabled(enable);
    }

    /**
     * Fits the camera to the points; a single point is shown at ZOOM_FOCUS. With no point the
     * camera stays where it is, but is still set, so that its idle listener (the clustering)
     * draws the now empty set.
     */
    public void zoomBoundCameraByLatLngs(List<LatLng> latLngs) {
        if (latLngs.isEmpty()) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(googleMap.getCameraPosition().target));
            return;
        }
        if (latLngs.size() == 1) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), ZOOM_FOCUS));
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        int padding = (int) (BOUNDS_PADDING_DP * metrics.density);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                metrics.widthPixels, metrics.heightPixels, padding));
    }

    public void moveCenterCamera(LatLng target, GoogleMap.CancelableCallback callback) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM_FOCUS), callback);
    }

    public void moveCenterCamera(LatLng target, int durationMs) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(target), durationMs, null);
    }

    public void moveCenterCameraNoZoom(LatLng target) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(target));
    }

    public void moveCameraNoAnim(LatLng target) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    /**
     * Centres on the device's last fix; before the first fix (or without the location permission)
     * the camera stays.
     */
    public void moveToMyLocation() {
        Location location = FusedLocation.get().getLastLocation();
        if (location == null) {
            return;
        }
        LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM_FOCUS));
    }

    public void drawPointStart(LatLng position) {
        drawPoint(position, R.drawable.map_point_start);
    }

    public void drawPointEnd(LatLng position) {
        drawPoint(position, R.drawable.map_point_end);
    }

    public void drawLostGSM(LatLng position) {
        drawPoint(position, R.drawable.map_gsm_lost);
    }

    public void drawReceivedGSM(LatLng position) {
        drawPoint(position, R.drawable.map_gsm_received);
    }

    private Marker drawPoint(LatLng position, int drawableRes) {
        return googleMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(drawableRes)));
    }

    /**
     * A stop: its info window gives the start (wire seconds, shifted like every wire time) and
     * the duration in seconds.
     */
    public void drawStopPoint(LatLng position, long startTime, int duration) {
        int locale = Setting.get().getLocale();
        Marker marker = drawPoint(position, R.drawable.map_point_stop);
        marker.setTitle(Utils.formatDateTimeShort(startTime * 1000L - SharedCache.getDeltaTime(),
                locale));
        marker.setSnippet(Utils.formatTimeStop(duration, locale));
    }

    /**
     * The car of the route playback: flat and anchored at its centre, so setRotation turns it on
     * the spot toward its heading.
     */
    public Marker drawCarOnDiretion(LatLng position, int drawableRes) {
        return googleMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(drawableRes))
                .flat(true).anchor(0.5f, 0.5f).zIndex(1));
    }

    /**
     * A small arrow turned to the heading, in degrees clockwise from north.
     */
    public void drawPointDiretion(LatLng position, float direction) {
        googleMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_direction))
                .flat(true).anchor(0.5f, 0.5f).rotation(direction));
    }

    /**
     * The vehicle's marker images: with isPlate false its icon for its current state; with isPlate
     * true its code (privateCode, else the plate) on a label, below an empty space as tall as the
     * icon, so that the label marker also covers the icon and takes the taps on it. isActive gives
     * the label of the selected vehicle.
     */
    public Bitmap getMarkerBitmapFromView(VehicleOnline vehicle, boolean isPlate, boolean isActive) {
        Drawable icon = ContextCompat.getDrawable(main, vehicle.getMarkerResource(main.getLoginUser()));
        int iconWidth = icon.getIntrinsicWidth();
        int iconHeight = icon.getIntrinsicHeight();
        if (!isPlate) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, iconWidth), Math.max(1, iconHeight),
                    Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, iconWidth, iconHeight);
            icon.draw(new Canvas(bitmap));
            return bitmap;
        }
        View view = LayoutInflater.from(main).inflate(R.layout.map_marker_plate, null);
        View space = view.findViewById(R.id.map_marker_space);
        space.setMinimumWidth(iconWidth);
        space.setMinimumHeight(iconHeight);
        TextView text = (TextView) view.findViewById(R.id.map_marker_plate_text);
        text.setText(TextUtils.isEmpty(vehicle.privateCode) ? vehicle.plate : vehicle.privateCode);
        text.setBackgroundResource(isActive ? R.drawable.map_plate_active_bkg : R.drawable.map_plate_bkg);
        return getBitmapFromView(view);
    }

    /**
     * Draws a view that is not on screen at its wrapped size.
     */
    public Bitmap getBitmapFromView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
