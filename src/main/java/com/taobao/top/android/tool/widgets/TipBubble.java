/*
 * Inflates its layout, then reads text, text size, background, maximum length and mask from XML
 * attributes looked up by name through ResourceIds.
 */
package com.taobao.top.android.tool.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count bubble (layout top_toolbar_tip_bubble). A text longer than textMaxLength shows
 * textMaxLengthMask instead.
 */
public class TipBubble extends FrameLayout {

	private TextView msg;
	private int maxLength;
	private String mask;

	public TipBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ResourceIds.getLayout("top_toolbar_tip_bubble"), this);
		msg = (TextView) findViewById(ResourceIds.getId("msg"));
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.getStyleableArray("top_tip_bubble"));
		msg.setText(a.getString(ResourceIds.getStyleable("top_tip_bubble_bubbleText")));
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(
				ResourceIds.getStyleable("top_tip_bubble_bubbleTextSize"), msg.getTextSize()));
		setBackground(a.getDrawable(ResourceIds.getStyleable("top_tip_bubble_bubbleBackgroud")));
		// With Integer.MAX_VALUE as the default, no text is masked unless the attribute is set; a
		// missing mask also turns masking off.
		maxLength = a.getInt(ResourceIds.getStyleable("top_tip_bubble_textMaxLength"), Integer.MAX_VALUE);
		mask = a.getString(ResourceIds.getStyleable("top_tip_bubble_textMaxLengthMask"));
		a.recycle();
	}

	public void setText(String text) {
		// Example: with maxLength 2 and mask "99+", "7" shows as it is and "120" shows as "99+". A
		// null text is accepted only when there is no mask.
		msg.setText(mask != null && text.length() > maxLength ? mask : text);
	}

	public void showTip() {
		// Both tip methods only start an animation; they never change visibility.
		startAnimation(AnimationUtils.loadAnimation(getContext(),
				ResourceIds.getAnim("jdy_tip_bubble_show")));
	}

	public void hideTip() {
		startAnimation(AnimationUtils.loadAnimation(getContext(),
				ResourceIds.getAnim("jdy_tip_bubble_hide")));
	}
}
