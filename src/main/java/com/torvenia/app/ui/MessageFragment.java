/*
 * Lists the stored customer messages read from the "custmessages" object in AppContext, or shows
 * an empty-state text. Tapping an item marks it viewed, saves the list, recomputes the unread
 * count and pushes it to the host's footer badge, then swaps this fragment for
 * MessageDetailFragment on the back stack. A confirmed long press deletes the item with the same
 * bookkeeping. The refresh icon reloads from storage and stamps the refresh time under cache type
 * 6.
 */
package com.torvenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.app.AppContext;
import com.torvenia.app.R;
import com.torvenia.app.adapter.ListViewMessageAdapter;
import com.torvenia.app.bean.Message;
import com.torvenia.app.common.CommonHelper;
import com.torvenia.app.common.UIHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * 说明：消息提醒列表视图
 *
 */
public class MessageFragment extends BaseFragment {
	
	public interface hostMsgActivityListener{
		public void setNewMessageCount(int newmessagecount);
	}
	
	private static MessageFragment mMessageFragment;
	private ListViewMessageAdapter lvMessageAdapter;
	private ArrayList<Message> lvMessageData = new ArrayList<Message>();
	private ListView lvMessage;
	private AppContext appContext;
	private TextView mEmptyView;
	private TextView mBarTitle;
	private TextView mRefreshTime;
	private View contentView;
	private ImageView mRefresh;
	private ProgressBar mLoading;
	
	private hostMsgActivityListener hostListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement hostMsgActivityListener or this cast throws ClassCastException;
		// Main does.
		hostListener=(hostMsgActivityListener)activity;
	}
	
	public static MessageFragment newInstance(){
		mMessageFragment = new MessageFragment();
		return mMessageFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext= (AppContext)getActivity().getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The view is inflated anew each time, so when the list is reattached after the detail
		// view is popped, it reloads from storage and shows updated read states.
		contentView=inflater.inflate(R.layout.fragment_message, container, false);
		
		initView(contentView);
		
		initMessageListView(contentView);
		
		return contentView;
	}

	//初始化视图
	private void initView(View cv){
		mBarTitle=(TextView)cv.findViewById(R.id.actionbar_title);
		mBarTitle.setText(getString(R.string.global_title_message));
		
		//消息列表的刷新时间，缓存类型为6
		mRefreshTime = (TextView)cv.findViewById(R.id.refreshtime);
		// Stamps the time when the view is built, so the text shows when this screen was last
		// loaded.
		appContext.saveLastRefreshTime(6);
		mRefreshTime.setText(getString(R.string.global_refresh_tips)+ appContext.getLastRefreshTime(6));
		
		mRefresh = (ImageView) cv.findViewById(R.id.refresh);
		mLoading = (ProgressBar) cv.findViewById(R.id.loading);
		mRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				initMessageListView(cv);
				appContext.saveLastRefreshTime(6);
				mRefreshTime.setText(getString(R.string.global_refresh_tips)+ appContext.getLastRefreshTime(6));
			}
		});
		
	}
	
	/**
	 * 初始化消息列表视图
	 */
	private void initMessageListView(View v){
		lvMessage = (ListView) v.findViewById(R.id.message_listview);
		mEmptyView = (TextView) contentView.findViewById(R.id.empty);
		if(lvMessageData != null){
			lvMessageData.clear();
		}
		// The stored object may be missing, so the result can be null; the next check treats null
		// and an empty list alike.
		lvMessageData = (ArrayList<Message>)appContext.readObject("custmessages");
		
		//加载判断
		if(lvMessageData == null || lvMessageData.size() == 0){
			lvMessage.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.setText("您的账户目前状况良好~");
		}
		else{
			lvMessage.setVisibility(View.VISIBLE);
			
			//隐藏空视图
			mEmptyView.setVisibility(View.GONE);
			mEmptyView.setText("");
			
			lvMessageAdapter = new ListViewMessageAdapter(appContext,lvMessageData,R.layout.message_listitem);
			lvMessage.setAdapter(lvMessageAdapter);
			
			//监听点击列表项
			lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					//设置消息状态为查看
					Message message = null;
					// The tapped row is either the title TextView itself or a layout containing
					// it; in both cases that TextView's tag is expected to hold the Message.
					if(view instanceof TextView){
						message = (Message)view.getTag();
					}else{
						TextView tv = (TextView) view.findViewById(R.id.message_listitem_title);
						message = (Message)tv.getTag();
					}
					
					if(message != null){
						Iterator<Message> sListIterator = lvMessageData.iterator();  
			            while(sListIterator.hasNext()){  
			            	Message msg = sListIterator.next();
				            // When an entry's id matches, the tapped message gets status 1, which
				            // marks it viewed.
				            if(msg.getId()== message.getId()){  
				            	message.setStatus(1);
				            } 
			            }
			            
			            lvMessageAdapter.notifyDataSetChanged();
			            
			            String key = "custmessages";
			            // Saves the whole list back under the same key it was read from, so the
			            // read state survives reloads.
			            appContext.saveObject(lvMessageData, key);
			            
			            //取得消息提醒提示框新消息次数
						int unreadcount=CommonHelper.getMessageUnreadCount(lvMessageData);
						// Stored so that Main.initFootBar shows the same badge count on the next
						// launch; the host is then updated right away.
						appContext.setProperty("user.initmsgcount", String.valueOf(unreadcount));
						hostListener.setNewMessageCount(unreadcount);
			            
						//进入消息详情页
		        		FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
						mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);  
						// Detaches the list fragment that Main registered under the tag "message"
						// rather than removing it, so it can be reattached.
						mMessageFragment = (MessageFragment) getFragmentManager().findFragmentByTag("message");
						mFragmentTransaction.detach(mMessageFragment);
		        		// Recording the transaction lets a back press, or the detail's back
		        		// button, remove the detail and reattach this list.
		        		mFragmentTransaction.addToBackStack("message");
		        		MessageDetailFragment mMessageDetailFragment = MessageDetailFragment.newInstance(message);
		        		mFragmentTransaction.add(android.R.id.tabcontent,mMessageDetailFragment);
		        		mFragmentTransaction.commit();
						
					}
				}
			});
			
			//监听长按事件
			lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							// With cancelling disabled, the dialog closes only through its two
							// buttons.
							builder.setMessage(R.string.global_popwin_remove)
							       .setCancelable(false)
							       .setPositiveButton(getString(R.string.global_popwin_logout_yes), new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
											//删除消息
							        	   	Message message = null;
							        	   	if(view instanceof TextView){
							           			message = (Message)view.getTag();
											}else{
												TextView tv = (TextView) view.findViewById(R.id.message_listitem_title);
												message = (Message)tv.getTag();
											}
							           					
											if(message != null){
								           		Iterator<Message> sListIterator = lvMessageData.iterator();  
								                while(sListIterator.hasNext()){  
								                	Message msg = sListIterator.next();
								                    if(msg.getId()== message.getId()){  
								                        // Removal goes through the iterator to avoid
								                        // ConcurrentModificationException; every entry whose
								                        // id matches is removed.
								                        sListIterator.remove();  
								                    } 
								                }
								                
								                lvMessageAdapter.notifyDataSetChanged();
								                
								                String key = "custmessages";
								                appContext.saveObject(lvMessageData, key);
								                
								                //取得消息提醒提示框新消息次数
								                int unreadcount=CommonHelper.getMessageUnreadCount(lvMessageData);
												appContext.setProperty("user.initmsgcount", String.valueOf(unreadcount));
												// The unread count is recomputed after deletion, so
												// deleting an unread message lowers the badge, for
												// example from 2 to 1.
												hostListener.setNewMessageCount(unreadcount);
								                
								                UIHelper.ToastMessage(appContext, "消息已删除");
											}
							           }
							       })
							       .setNegativeButton(getString(R.string.global_popwin_logout_no), new DialogInterface.OnClickListener() {
							           public void onClick(DialogInterface dialog, int id) {
							                dialog.cancel();
							           }
							       });
							AlertDialog alert = builder.create();
							alert.show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
		
	}
	
}
