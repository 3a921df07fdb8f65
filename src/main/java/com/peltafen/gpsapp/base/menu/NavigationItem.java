/*
 * Holds one drawer menu entry: its text, icon resource id, a color value and flags, of which
 * checked is set by NavigationLeftAdapter to choose the row's highlight colors.
 */
package com.peltafen.gpsapp.base.menu;

/**
 * Descrição - Classe responsável menu no drawer de navegação
 */
public class NavigationItem {
    public String title;			// Título
	public int icon;				// Imagem
	public int colorSelected = 0;
	public boolean checked = false;
	public boolean removeSelector = false;
    public boolean isState = false;

    public NavigationItem(String title, int icon, int colorSelected, boolean removeSelector) {
         this.title = title;
         this.icon = icon;
        this.colorSelected = colorSelected;
        this.removeSelector = removeSelector;
    }
}
