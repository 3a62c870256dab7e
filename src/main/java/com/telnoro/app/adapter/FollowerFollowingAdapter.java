/*
 * Lists followers or followed users, each row with a button that toggles following. Which list is
 * shown is read from the shared Globally.IS_FOLLOWER_FOLLOWING string, and on "following" the
 * constructor marks every item as followed. A tap sends a follow or unfollow request through
 * MainAsyncTask, then at once flips the button image and the item's flag. It does not wait for the
 * reply, and this adapter's listener callbacks are empty. Taps also set shared Globally flags that
 * other screens can read.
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
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FollowerFollowingAdapter extends BaseAdapter implements
		MainAsynListener<String> {

	Context context;
	LayoutInflater mInflater;
	/**
	 * The holder is an instance field shared by all getView calls, and each call overwrites it
	 * before use.
	 */
	ViewHolder holder;

	List<FolloerGetterSetter> userList;

	public FollowerFollowingAdapter(Context context,
			List<FolloerGetterSetter> userList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		// The connection state is read once here, and taps later rely on this cached value, so a
		// change in connectivity is not seen until a new adapter is built.
		Globally.checkConnection = Globally.isInternetOn(context);
		// On the following list every user counts as followed, so each flag starts at "1"; taps
		// change it from there.
		if (Globally.IS_FOLLOWER_FOLLOWING.equals("following")) {
			for (FolloerGetterSetter item : userList) {
				item.setIsFollow("1");
			}
		}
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

		// Every position reports id 0.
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

		final FolloerGetterSetter eventItem = (FolloerGetterSetter) getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.popup_follower_following,
					null);

			holder.userName = (TextView) convertView
					.findViewById(R.id.foll_userView);
			holder.userImage = (ImageView) convertView
					.findViewById(R.id.userFollImage);
			holder.follow_unfollow_image = (ImageView) convertView
					.findViewById(R.id.follow_unfollow_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.userName.setText(eventItem.getUserName());
		Globally.imageLoader.displayImage(eventItem.getImage(),
				holder.userImage, Globally.CirculerImageOptions);
		// A flag of "1" shows the unfollow image, and any other value, including "", shows the
		// follow image.
		if (eventItem.getIsFollow().equals("1")) {
			holder.follow_unfollow_image
					.setBackgroundResource(R.drawable.unfollow);
		} else {
			holder.follow_unfollow_image
					.setBackgroundResource(R.drawable.follow);
		}

		// A new listener replaces the previous one on each bind, so a recycled button acts on the
		// item it currently shows.
		holder.follow_unfollow_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This shared flag is set before the connection check, so an offline tap sets it
				// too.
				Globally.GET_USER_PROFILE = true;
				if (Globally.checkConnection) {
					if (Globally.IS_FOLLOWER_FOLLOWING.equals("following")) {
						// A tap asks for the follower list to be refreshed only when the following
						// list is shown.
						Globally.REFRESH_FOLLOWER = true;
					}
					// Example: flag "1" sends status "0", sets the follow image and stores "0",
					// and the next tap sends "1" and switches back.
					if (eventItem.getIsFollow().equals("1")) {
						followUnfollowUser(eventItem.getUserId(), "0");
						v.setBackgroundResource(R.drawable.follow);
						eventItem.setIsFollow("0");
					} else {
						followUnfollowUser(eventItem.getUserId(), "1");
						v.setBackgroundResource(R.drawable.unfollow);
						eventItem.setIsFollow("1");
					}
				} else {
					Globally.showMessage(context, Globally.INTERNET_MSG);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {

		ImageView userImage;
		TextView userName;
		ImageView follow_unfollow_image;

	}

	/**
	 * The request is built in the shared Globally.param list, replacing any list held there, and
	 * passed straight to the task; tag 100 marks this request in the listener callbacks.
	 */
	void followUnfollowUser(String friendID, String status) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("uid", Globally.USER_ID));
		Globally.param.add(new BasicNameValuePair("fid", friendID));
		Globally.param.add(new BasicNameValuePair("status", status));

		new MainAsyncTask(context, Globally.ADD_FOLLOWERS, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();
	}

	/**
	 * Both callbacks are empty, so neither a success nor an error changes the row, and the flag
	 * set on the tap stays.
	 */
	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {

	}

	@Override
	public void onPostError(int errorCode, int tag) {

	}

}
