/*
 * Shows one message's title, notice date and content, with a back button that pops the fragment
 * back stack. That pop undoes MessageFragment's transaction: it removes this fragment and
 * reattaches the list. The message to show is passed through a static field set by newInstance, so
 * the latest call decides what every instance displays.
 */
package com.torvenia.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.bean.Message;

/**
 * 
 * 说明：消息详情
 *
 */
public class MessageDetailFragment extends Fragment {
	
    /**
     * Static, so the value survives only in this process and is not restored from fragment
     * arguments.
     */
    private static Message mMessage;
	private static MessageDetailFragment mMessageDetailFragment;
	private AppContext appContext;
	private TextView mBarTitle;
	private Button mBack;
	
	private TextView mMsgTitle;
	private TextView mMsgNotiDate;
	private TextView mMsgContent;
	private View contentView;
	
	/**
	 * 返回新的实例
	 */
	public static MessageDetailFragment newInstance(Message src){
		mMessageDetailFragment = new MessageDetailFragment();
		mMessage = src;
		return mMessageDetailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext= (AppContext)getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept and reused when the fragment's view is created again, so
		// initView and the field binding run once per instance.
		if (contentView == null) {  
			contentView=inflater.inflate(R.layout.fragment_messagedetail, container, false);
			initView(contentView);
        }  
		
		// A view can have only one parent, so the kept view is detached from any old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) contentView.getParent();
	    if (parent != null) {  
	        parent.removeView(contentView);
	    }
		return contentView;
	}

	/**
	 * 初始化视图
	 */
	private void initView(View v){
		
		mBarTitle=(TextView)v.findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_message));
		
		mBack=(Button)v.findViewById(R.id.button_back);
		mBack.setOnClickListener(fragmentBackClickListener);
		
		mMsgTitle=(TextView)v.findViewById(R.id.message_title);
		mMsgNotiDate=(TextView)v.findViewById(R.id.message_notidate);
		
		mMsgContent=(TextView)v.findViewById(R.id.msg_content);
		
		// With no message set, the layout's default texts stay in place.
		if(mMessage!=null){
			mMsgTitle.setText(mMessage.getTitle());
			mMsgNotiDate.setText(mMessage.getNotiDate());
			mMsgContent.setText(mMessage.getContent());
		}
		
	}
	
	//返回按钮事件
	private View.OnClickListener fragmentBackClickListener = new View.OnClickListener() {  
        
        @Override  
        public void onClick(View v) { 
        	getFragmentManager().popBackStack();
        }  
    };
}
