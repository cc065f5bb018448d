/*
 * Declares the two visibility calls a tab view must answer.
 */
package com.selrimex.raynews.tabview;

public interface ViewBaseAction {

	void hide();

	void show();
	
}
