/*
 * A LinearLayout whose handle and content child ids come from XML attributes. After inflation, a
 * click on the handle toggles the content through setOpen, which notifies an optional listener.
 * Being open means nothing more than the content being VISIBLE.
 */
package com.taobao.top.android.tool.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The toolbar's panel: its handle view (attribute handle) opens and closes it, which shows or
 * hides its content view (attribute content) and tells the listener.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		public void onPanelOpened(Panel panel);

		public void onPanelClosed(Panel panel);
	}

	private int handleId;
	private int contentId;
	private View content;
	private OnPanelListener listener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.getStyleableArray("Panel"));
		// ResourceIds resolves the styleable entries by name. A missing attribute yields 0, and
		// onFinishInflate uses both views directly, so both attributes must be set.
		handleId = a.getResourceId(ResourceIds.getStyleable("Panel_handle"), 0);
		contentId = a.getResourceId(ResourceIds.getStyleable("Panel_content"), 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation ends, so the lookup happens here; isOpen and setOpen
		// need it to have run.
		content = findViewById(contentId);
		// The panel always starts closed, and no listener call is made for it.
		content.setVisibility(GONE);
		findViewById(handleId).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	/**
	 * The content shows or hides at once; the listener hears only of a change.
	 */
	public void setOpen(boolean open, boolean animate) {
		if (open == isOpen())
			return;
		content.setVisibility(open ? VISIBLE : GONE);
		if (listener != null) {
			if (open) {
				listener.onPanelOpened(this);
			} else {
				listener.onPanelClosed(this);
			}
		}
	}
}
