/*
 * Wraps a single permission number; the no-argument constructor leaves it 0.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class Permission {
    @PropertyIndex(index = 0)
    public int permissionID;

    public Permission() {
        super();
    }

    public Permission(int permissionID) {
        super();
        this.permissionID = permissionID;
    }
}
