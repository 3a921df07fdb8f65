/*
 * Lists the navigation pages. Each page's id is its ordinal position, and looking up an id that
 * matches no page falls back to NO_PAGE.
 */
package com.peltafen.gpsapp.base;

public enum ControllerId implements IControllerPage {
    NO_PAGE,
    LOGIN_FRAGMENT,
    USER_PROFILE,
    USER_VERIFY,
    TRACKING_FRAGMENT,

    VEHICLE_LIST_FRAGMENT,
    VEHICLE_DETAIL_FRAGMENT,
    VEHICLE_CAMERA_FRAGMENT,

    ALERT_FRAGMENT,
    ALERT_DETAIL_FRAGMENT,

    ROUTE_HISTORY_FRAGMENT,

    HELP_FRAGMENT,

    DEBUG_FRAGMENT;

    @Override
    public int getId() {
        // Reordering or inserting constants changes the ids.
        return ordinal();
    }

    @Override
    public IControllerPage getControllerPage(int id) {
        for (ControllerId page : values()) {
            if (page.getId() == id) {
                return page;
            }
        }
        return NO_PAGE;
    }
}
