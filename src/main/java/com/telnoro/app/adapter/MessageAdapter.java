/*
 * Binds chat messages to rows that show the sender's image, name, message text and time. getView
 * inflates a row once, stores its ViewHolder in the view's tag, and on reuse binds the new
 * position's item to that holder. The holder sits in an adapter field that each getView call
 * reassigns.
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

public class MessageAdapter extends BaseAdapter {
	List<ActivityMsgGetSet> userList;
	/**
	 * Shared by all rows and reassigned on every getView call, so it only ever points at the row
	 * being bound.
	 */
	ViewHolder holder;
	Context context;
	LayoutInflater mInflater;

	public class ViewHolder {
		TextView event_name, event_desc,timeView;
		ImageView event_image,nextScreen;

	}

	public MessageAdapter(Context context, List<ActivityMsgGetSet> userList) {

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
		// getting list_item data for that position
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ActivityMsgGetSet eventItem = (ActivityMsgGetSet) getItem(position);
		// Rows share one view type, so a recycled row is bound again to this position's item.
		if (view == null) {
			holder = new ViewHolder();

			view = mInflater.inflate(R.layout.popup_msg_chat, null);

			holder.event_image = (ImageView) view
					.findViewById(R.id.userImageMsg);
			holder.nextScreen = (ImageView) view
					.findViewById(R.id.nextScreen);
			holder.event_name = (TextView) view.findViewById(R.id.userViewMsg);
			holder.event_desc = (TextView) view.findViewById(R.id.msgDescView);
			holder.timeView = (TextView) view.findViewById(R.id.timeView);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}
		
		// Loads with the loader's default options; the search adapter passes circular options
		// instead.
		Globally.imageLoader.displayImage(eventItem.getImage(),
				holder.event_image);
		holder.event_name.setText(eventItem.getUserName());
		holder.event_desc.setText(eventItem.getMessage());
		holder.timeView.setText(eventItem.getTime());
		
		// An empty message shrinks the text view to 10 px so the row collapses. A recycled row
		// keeps that height even when the next message is not empty.
		if (eventItem.getMessage().equals("")) {
			holder.event_desc.setHeight(10);
		}
		return view;
	}

	// one view type for all rows, whatever the list's size
	 @Override
     public int getItemViewType(int position) {
             // ListView requires types from 0 to getViewTypeCount() - 1.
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
