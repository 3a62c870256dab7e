/*
 * Binds search results to rows that show a user's image in a circle, with the name and a line of
 * text. getView inflates a row once, keeps its ViewHolder in the view's tag, and on reuse rebinds
 * it to the new position's item. The constructor also refreshes the shared connectivity flag,
 * which this file does not read.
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

public class SearchUserAdapter extends BaseAdapter {
	List<ActivityMsgGetSet> userList;
	/**
	 * One holder field for the whole adapter, reassigned on every getView call.
	 */
	ViewHolder holder;
	Context context;
	LayoutInflater mInflater;

	public class ViewHolder {
		TextView event_name, event_desc;
		ImageView event_image, nextScreen;

	}

	public SearchUserAdapter(Context context, List<ActivityMsgGetSet> userList) {

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		// Updates the shared Globally.checkConnection flag once, when the adapter is built.
		Globally.checkConnection = Globally.isInternetOn(this.context);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		// getting list_item data for that position
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ActivityMsgGetSet eventItem = (ActivityMsgGetSet) getItem(position);
		// Rows share one view type, so a recycled row is bound again to this position's item.
		if (view == null) {
			holder = new ViewHolder();

			view = mInflater.inflate(R.layout.popup_act_chat, null);

			holder.event_image = (ImageView) view
					.findViewById(R.id.userImageAct);
			holder.nextScreen = (ImageView) view
					.findViewById(R.id.nextScreen);
			holder.event_name = (TextView) view.findViewById(R.id.userViewAct);
			holder.event_desc = (TextView) view.findViewById(R.id.actDescView);
			// The arrow is made visible only when the row is inflated; nothing later changes it,
			// so recycled rows keep it.
			holder.nextScreen.setVisibility(View.VISIBLE);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}

		// Circular options round the user image; the message adapter loads without them.
		Globally.imageLoader.displayImage(eventItem.getImage(),
				holder.event_image, Globally.CirculerImageOptions);
		holder.event_name.setText(eventItem.getUserName());
		holder.event_desc.setText(eventItem.getMessage());
		return view;
	}

	// one view type for all rows, whatever the list's size
	@Override
	public int getItemViewType(int position) {
		// Must lie between 0 and getViewTypeCount() - 1.
		return 0;
	}

	/**
	 * One type, matching the 0 that getItemViewType returns for every row.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
