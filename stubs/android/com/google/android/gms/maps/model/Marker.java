/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here): Marker,
 * a marker on the stand-in GoogleMap. It keeps its state (position, icon, rotation, z-index,
 * title, snippet, tag, info window) so a run or a test can read what the map shows. After
 * remove() it is no longer among GoogleMap.getMarkers() and its info window is closed; further
 * changes to it show nowhere. Equality is identity, as the library's markers are unique.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** Test-facing: what the stand-in map does when a marker's info window opens or closes. */
    public interface Host {
        void onShowInfoWindow(Marker marker);

        void onHideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void onRemove(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private String title;
    private String snippet;
    private final float zIndex;
    private Object tag;
    private boolean removed;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.rotation = options.getRotation();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latLng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Test-facing: the image the marker shows (the library has no getter for it). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public float getZIndex() {
        return zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Opens the info window; as with the library's default window, only a marker with a title has one. */
    public void showInfoWindow() {
        if (!removed && title != null) {
            host.onShowInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.onHideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.onRemove(this);
        }
    }

    /** Test-facing: true once remove() or GoogleMap.clear() took the marker off the map. */
    public boolean isRemoved() {
        return removed;
    }
}
