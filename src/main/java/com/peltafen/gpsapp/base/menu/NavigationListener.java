package com.peltafen.gpsapp.base.menu;

import android.view.View;

public interface NavigationListener {
    
    /**
	 * Descrição - Método chamado quando for pressionado o menu "?"
	 * 
	 * @param view
	 */
	public void onClickFooterNavigation(View view);
	
	/**
	 * Descrição - Método chamado quando for apertado o botão "Usuário"
	 * 
	 * @param view
	 */
	public void onClickUserNavigation(View view);

	/**
	 * Descrição - Método chamado quando for apertado o botão "Idioma"
	 * 
	 * @param view
	 */
	public void onClickLanguageNavigation(View view);
	
	/**
	 * Descrição - Atualiza os dados da tela nevagationdrawer
	 * 
	 * @param view
	 */
	public void onUpdateFilterNavigation(View view);
}
