/*
 * Binds a list of ActivityMsgGetSet items to rows of the popup_act_chat layout, each row showing a
 * circular image loaded through the shared Globally.imageLoader, a user name and a message. Rows
 * are recycled through a ViewHolder kept as the view's tag, so the id lookups happen only when a
 * row is first inflated. The constructor also refreshes the shared Globally.checkConnection flag
 * from the given context.
 */
package com.telnoro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnoro.app.R;
import com.telnoro.app.globalFiles.Globally;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	ViewHolder holder;

	List<ActivityMsgGetSet> userList;

	public ActivityAdapter(Context context, List<ActivityMsgGetSet> userList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		Globally.checkConnection = Globally.isInternetOn(context);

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

		// Every position reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	/**
	 * One view type for all rows, whatever the list's size.
	 */
	@Override
	public int getItemViewType(int position) {

		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ActivityMsgGetSet eventItem = (ActivityMsgGetSet) getItem(position);

		// A reused view is bound again to this position's item.
		ViewHolder holder;
		// A null convertView means no recycled row is on hand, so the layout is inflated and its
		// three child views are found once and stored in the holder.
		if (convertView == null) {
			holder = new ViewHolder();

			// Inflating with a null parent means the XML root's layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.popup_act_chat, null);

			holder.event_image = (ImageView) convertView
					.findViewById(R.id.userImageAct);
			holder.event_name = (TextView) convertView
					.findViewById(R.id.userViewAct);
			holder.event_desc = (TextView) convertView
					.findViewById(R.id.actDescView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Globally.imageLoader.displayImage(eventItem.getImage(),
				holder.event_image, Globally.CirculerImageOptions);
		holder.event_name.setText(eventItem.getUserName());

		holder.event_desc.setText(eventItem.getMessage());
		
		return convertView;
	}

	public class ViewHolder {

		ImageView event_image ;
		TextView event_name;
		TextView event_desc;

	}



}
