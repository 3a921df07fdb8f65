/*
 * Exposes a GetLogin object through getLoginUser to callers of the implementer.
 */
package com.peltafen.gpsapp.base;

import com.peltafen.gpsapp.sql.bo.GetLogin;

public interface OnAttachedUser {
    GetLogin getLoginUser();
}
