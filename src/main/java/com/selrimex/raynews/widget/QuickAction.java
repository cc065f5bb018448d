package com.selrimex.raynews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Pairs an icon with a title. The view is held weakly so that this item does not keep it alive.
 */
public class QuickAction {

	public Drawable     	mDrawable;
	public CharSequence  	mTitle;
	WeakReference<View>	mView;
	
	/**
	 * Constructor for quick action used within code.
	 * 
	 * @param context 	Context
	 * @param drawableId	Drawable resource id
	 * @param titleId	Title string resource id
	 */
	public QuickAction(Context context, int drawableId, int titleId){
					
		// The context is used only to resolve resources here and is not stored.
		mDrawable 	= context.getResources().getDrawable(drawableId);
		mTitle		= context.getResources().getString(titleId);
	}
	
	/**
	 * Constructor for quick action used within code.
	 * 
	 * @param context 	Context
	 * @param drawableId	Drawable resource id
	 * @param title	Title
	 */
	public QuickAction(Context context, int drawableId, CharSequence title){
					
		mDrawable 	= context.getResources().getDrawable(drawableId);
		mTitle		= title;
	}
	
	/**
	 * Constructor for quick action used within code.
	 * 
	 * @param context 	Context
	 * @param drawable	Drawable
	 * @param titleId	Title string resource id
	 */
	public QuickAction(Context context, Drawable drawable, int titleId){
					
		mDrawable 	= drawable;
		mTitle		= context.getResources().getString(titleId);
	}
	
	/**
	 * Constructor for quick action used within code.
	 * 
	 * @param drawable	Drawable
	 * @param title	Title
	 */
	public QuickAction(Drawable drawable, CharSequence title) {	
		
		// This form needs no Context because both values are already resolved.
		mDrawable 	= drawable;
		mTitle		= title;
	}
	
	
	
	
	
	
}
