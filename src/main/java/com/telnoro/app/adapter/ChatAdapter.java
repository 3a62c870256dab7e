/*
 * Shows chat messages as list rows, picking for each message one of two panels in the
 * popup_user_chat layout. Messages whose sender id equals Globally.USER_ID use the user panel, and
 * all others use the friend panel. Each row holds both panels, and getView fills only the matching
 * panel's name and message and hides the other. Row views are recycled through a ViewHolder stored
 * in the view's tag.
 */
package com.telnoro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoro.app.R;
import com.telnoro.app.globalFiles.Globally;

import java.util.List;

public class ChatAdapter extends BaseAdapter implements ListAdapter {

	Context context;
	LayoutInflater mInflater;
	List<ChatGetterSetter> userList;

	public ChatAdapter(Context context, List<ChatGetterSetter> userList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
	}

	@Override
	public int getCount() {

		return userList.size();
	}

	@Override
	public Object getItem(int position) {

		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatGetterSetter eventItem = (ChatGetterSetter) getItem(position);

		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.popup_user_chat, null);

			holder.userChatImage = (ImageView) convertView
					.findViewById(R.id.userChatImage);
			holder.friendChatImage = (ImageView) convertView
					.findViewById(R.id.friendChatImage);
			holder.userChatLay = (RelativeLayout) convertView
					.findViewById(R.id.userChatLay);
			holder.friendChatLay = (RelativeLayout) convertView
					.findViewById(R.id.friendChatLay);
			holder.userNameView = (TextView) convertView
					.findViewById(R.id.userNameView);
			holder.userMsgView = (TextView) convertView
					.findViewById(R.id.userMsgView);
			holder.friendNameView = (TextView) convertView
					.findViewById(R.id.friendNameView);
			holder.friendMsgView = (TextView) convertView
					.findViewById(R.id.friendMsgView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Plain string equality decides the side, and a null sender id would throw here. Example:
		// sender "42" with USER_ID "42" fills the user panel and hides the friend panel, while
		// sender "7" fills the friend panel.
		if (eventItem.getSenderId().equals(Globally.USER_ID)) {
			holder.userNameView.setText(eventItem.getSenderName());
			holder.userMsgView.setText(eventItem.getMessage());
			// Both visibilities are set on every bind because a recycled row may last have shown
			// the other side.
			holder.userChatLay.setVisibility(View.VISIBLE);
			holder.friendChatLay.setVisibility(View.GONE);

		} else {
			holder.friendNameView.setText(eventItem.getSenderName());
			holder.friendMsgView.setText(eventItem.getMessage());
			holder.friendChatLay.setVisibility(View.VISIBLE);
			holder.userChatLay.setVisibility(View.GONE);

		}

		return convertView;
	}

	public class ViewHolder {

		ImageView userChatImage;
		ImageView friendChatImage;
		RelativeLayout userChatLay;
		RelativeLayout friendChatLay;
		TextView userNameView;
		TextView userMsgView;
		TextView friendNameView;
		TextView friendMsgView;

	}

}
