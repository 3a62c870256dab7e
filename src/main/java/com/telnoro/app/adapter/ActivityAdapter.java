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

/**
 * Lists activity messages, one row per item, showing avatar, user name and message text.
 */
public class ActivityAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	ViewHolder holder;

	List<ActivityMsgGetSet> userList;

	public ActivityAdapter(Context context, List<ActivityMsgGetSet> userList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		// Refreshes the shared connection flag once, when the adapter is built.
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

		return 0;
	}

	/**
	 * Every position gets its own view type, so ListView only hands back a recycled view that was
	 * built for the same position.
	 */
	@Override
	public int getItemViewType(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {
		return getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ActivityMsgGetSet eventItem = (ActivityMsgGetSet) getItem(position);

		// Data is bound only on first inflation; a reused view is returned as it is, which the
		// one-type-per-position setup keeps matched to its row.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.popup_act_chat, null);

			holder.event_image = (ImageView) convertView
					.findViewById(R.id.userImageAct);
			holder.event_name = (TextView) convertView
					.findViewById(R.id.userViewAct);
			holder.event_desc = (TextView) convertView
					.findViewById(R.id.actDescView);

			Globally.imageLoader.displayImage(eventItem.getImage(),
					holder.event_image, Globally.CirculerImageOptions);
			holder.event_name.setText(eventItem.getUserName());

			holder.event_desc.setText(eventItem.getMessage());
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}

	public class ViewHolder {

		ImageView event_image ;
		TextView event_name;
		TextView event_desc;

	}



}
