/*
 * A FrameLayout that inflates top_toolbar_handle into itself and lets callers change its image and
 * its new-message mark.
 */
package com.taobao.top.android.tool.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The toolbar's handle (layout top_toolbar_handle): its image and a new-message mark.
 */
public class THandle extends FrameLayout {

	private ImageView mainImage;
	private View notice;

	public THandle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated views to it, so the ids below are found
		// among its children.
		LayoutInflater.from(context).inflate(ResourceIds.getLayout("top_toolbar_handle"), this);
		mainImage = (ImageView) findViewById(ResourceIds.getId("top_toolbar_handle_main"));
		notice = findViewById(ResourceIds.getId("top_toolbar_handle_new_msg"));
	}

	public void setMainImage(int drawable) {
		mainImage.setImageResource(drawable);
	}

	/**
	 * The image's alpha, 0 to 255.
	 */
	public void setAlpha(int alpha) {
		// An int overload, separate from View.setAlpha(float): only the image fades, and the mark
		// keeps its opacity.
		mainImage.setImageAlpha(alpha);
	}

	public void showNotice() {
		notice.setVisibility(VISIBLE);
	}

	public void hideNotice() {
		notice.setVisibility(GONE);
	}
}
