/*
 * Listens to drawer events to refresh the filter menu once as the user starts pulling the closed
 * drawer out, and hides the keyboard once it is fully open. Closing clears both flags, so each new
 * opening gesture triggers one refresh.
 */
package com.peltafen.gpsapp.base.menu;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.gpsapp.utils.Utils;

/**
 * Descrição - Classe que controla o funcionamento
 * 	da navigation drawer
 */
public class NavigationDrawerToggle implements DrawerLayout.DrawerListener {
	private boolean isDrawerOpened;
	private NavigationMenuActivity main;
	private boolean onSlidingMenu = false;
	
    public NavigationDrawerToggle(NavigationMenuActivity main) {
        this.main = main;
        isDrawerOpened = false;
    }

    @Override
	public void onDrawerClosed(View drawerView) {
    	isDrawerOpened = false;
    	onSlidingMenu = false;
	}

    @Override
	public void onDrawerOpened(View drawerView) {
    	Utils.hiddenKeyboard(this.main);
        isDrawerOpened = true;
    }


	/**
	 * During one drag with offsets 0.05, 0.12 and 0.4, only 0.12 calls onUpdateFilterNavigation;
	 * onSlidingMenu then blocks repeats until onDrawerClosed.
	 */
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Somente força a atualização dos dados da tela, se estiver fechado
        if (!isDrawerOpened && slideOffset > 0.1 && !onSlidingMenu) {
        	main.onUpdateFilterNavigation(drawerView);
        	onSlidingMenu = true;
        }
	}


	public void onDrawerStateChanged(int newState) {
		
	}
}
