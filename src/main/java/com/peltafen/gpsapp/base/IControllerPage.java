/*
 * Gives a page an int id and maps ids back to pages.
 */
package com.peltafen.gpsapp.base;

public interface IControllerPage {
    int getId();
    IControllerPage getControllerPage(int id);
}
