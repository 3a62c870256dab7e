/*
 * Binds a list of UserWallGetSetData flyer records to rows inflated from profile_image. Each row
 * gets its texts, its images through the shared Globally.imageLoader, and fav and flag icons
 * chosen from "0"/other string fields. Taps on a row change state and send requests. The delete
 * button, shown only on the current user's own flyers, asks for confirmation, sends a delete
 * request and removes the row. The fav and flag icons flip the record's state and send it to the
 * server, and the flyer image opens SearchPictureDetail with the record's fields as extras. Every
 * request goes through MainAsyncTask with this adapter as listener, using the shared
 * Globally.param list.
 */
package com.telnoro.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnoro.app.ProfileActivity;
import com.telnoro.app.R;
import com.telnoro.app.SearchPictureDetail;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.globalFiles.ImageLoaderFlyer;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves both as the list adapter and as the listener for its own requests, so the like, flag and
 * delete responses all arrive at the one onPostSuccess.
 */
public class UserWallAdapter extends BaseAdapter implements
		MainAsynListener<String> {
	Context context;
	LayoutInflater mInflater;
	List<UserWallGetSetData> userList;
	/**
	 * Written whenever a new row is inflated, from searchProfileLay's layout params, so it holds
	 * the layout's declared height rather than a measured one; being static, it is shared by every
	 * instance.
	 */
	public static int layoutHeight;
	ViewGroup.LayoutParams mParam;
	ImageLoaderFlyer imageFlyer;
	ImageLoader imageLoader;
	/**
	 * Scratch value used only by the fav click handlers between parsing the old count and storing
	 * the new one.
	 */
	int count;

	public UserWallAdapter(Context context,
			List<UserWallGetSetData> eventDataList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The list is kept by reference, so the removal in the delete handler also changes the
		// caller's list.
		this.userList = eventDataList;
		this.imageFlyer = new ImageLoaderFlyer(context.getApplicationContext());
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

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * One view type for all rows, whatever the list's size. The rows of one list are all one
	 * user's flyers, so a row narrowed for another user's flyer is not reused for an own one.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserWallGetSetData eventItem = (UserWallGetSetData) getItem(position);
		// A fresh holder is built on every call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.profile_image, null);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.userNameText);
			holder.flyer_image = (ImageView) convertView
					.findViewById(R.id.userSearchImage);
			holder.userProfileImage = (ImageView) convertView
					.findViewById(R.id.userProfileImage);
			holder.favImageView = (ImageView) convertView
					.findViewById(R.id.favImageView);
			holder.locationImageView = (ImageView) convertView
					.findViewById(R.id.locationImageView);
			holder.logoImageView = (ImageView) convertView
					.findViewById(R.id.logoImageView);
			holder.deleteFlyerLay = (RelativeLayout) convertView
					.findViewById(R.id.deleteFlyerLay);
			holder.searchProfileLay = (RelativeLayout) convertView
					.findViewById(R.id.searchProfileLay);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.dateView);
			holder.favTatalView = (TextView) convertView
					.findViewById(R.id.favTatalView);
			holder.laocationView = (TextView) convertView
					.findViewById(R.id.laocationView);

			layoutHeight = holder.searchProfileLay.getLayoutParams().height;
			// Tagging the fav icon with the holder lets its click handler reach this row's
			// favTatalView through v.getTag().
			holder.favImageView.setTag(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled view keeps whatever background it had before.
		holder.deleteFlyerLay.setBackgroundResource(R.drawable.white_delete_hover);
		
		holder.user_name.setText(eventItem.getUserName());
		holder.dateView.setText(eventItem.getFlyerDate());
		holder.favTatalView.setText(eventItem.getFavCount());
		holder.laocationView.setText(eventItem.getFlyerLoc());
		Globally.imageLoader.displayImage(eventItem.getFlyerImage(),
				holder.flyer_image, Globally.option);
		Log.e("image", eventItem.getUserImage());
		Globally.imageLoader.displayImage(eventItem.getUserImage(),
				holder.userProfileImage, Globally.CirculerImageOptions);
		// INVISIBLE keeps the logo's space in the layout while nothing is loaded.
		if (Globally.getLogoImage("logo", context).equals("")) {
			holder.logoImageView.setVisibility(View.INVISIBLE);
		} else {
			Globally.imageLoader.displayImage(
					Globally.getLogoImage("logo", context),
					holder.logoImageView, Globally.option);
		}

		// set Flag and Fav Image status
		if (eventItem.getIsFav().equals("0")) {
			holder.favImageView.setBackgroundResource(R.drawable.fav_disable);
		} else {
			holder.favImageView.setBackgroundResource(R.drawable.fav);
		}
		if (eventItem.getIsFlag().equals("0")) {
			holder.locationImageView
					.setBackgroundResource(R.drawable.flag_disable);
		} else {
			holder.locationImageView.setBackgroundResource(R.drawable.flag);
		}

		// The delete button is shown only when the flyer's user id matches the stored "user_id".
		// Other rows hide it with INVISIBLE, so it keeps space, and its width is set to 30.
		if (eventItem.getUserId().equals(
				Globally.getUserID("user_id", context))) {
			holder.deleteFlyerLay.setVisibility(View.VISIBLE);
		} else {
			holder.deleteFlyerLay.setVisibility(View.INVISIBLE);
			holder.deleteFlyerLay.getLayoutParams().width = 30;
		}

		// Listeners are attached again on each bind so that they capture this row's eventItem and
		// position.
		holder.deleteFlyerLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without a connection no dialog is shown, only Globally.INTERNET_MSG.
				if (Globally.checkConnection) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							context);

					alertDialogBuilder.setTitle("Delete !");

					alertDialogBuilder
							.setMessage(
									"Are you sure to want delete this flyer ?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// Set as soon as the user confirms, whatever the
											// server answers; onPostSuccess sets it again on a
											// success message.
											Globally.IS_DELETE = true;
											deleteFlyer(eventItem.getFlyerId());
											// The item is removed from this adapter's list (on
											// the profile tab, Globally.userList) before the
											// profile tab's list height is computed, so the new
											// height uses the remaining count. For example, a
											// rowHeight of 200 with 4 rows left gives 800 px.
											// The removal does not wait for the server's reply.
											userList.remove(position);
											mParam = new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.MATCH_PARENT,
													ProfileActivity.rowHeight
															* Globally.userList
																	.size());
											ProfileActivity.userListView
													.setLayoutParams(mParam);
											// Rebinding after the removal gives later rows their
											// shifted positions and records.
											notifyDataSetChanged();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											dialog.cancel();

										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					Globally.showMessage(context, Globally.INTERNET_MSG);
				}
			}
		});

		holder.favImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder hold = (ViewHolder) v.getTag();
				// Branches on the record's state, not the icon. Example: isFav "0" and favCount
				// "5" send status "1", show 6 and store "6". favCount must parse as an int; an
				// empty or non-numeric string makes Integer.parseInt throw.
				if (eventItem.getIsFav().equals("0")) {
					addToFavorite(
							Globally.getUserID("user_id", context),
							eventItem.getFlyerId(), "1");
					v.setBackgroundResource(R.drawable.fav);
					count = Integer.parseInt(eventItem.getFavCount());
					count += 1;
					hold.favTatalView.setText(String.valueOf(count));
					// The rebind this requests runs on a later layout pass, after the two setters
					// below have stored the new state.
					notifyDataSetChanged();
					eventItem.setIsFav("1");
					eventItem.setFavCount(String.valueOf(count));
				} else {
					addToFavorite(
							Globally.getUserID("user_id", context),
							eventItem.getFlyerId(), "0");
					v.setBackgroundResource(R.drawable.fav_disable);
					count = Integer.parseInt(eventItem.getFavCount());
					// Keeps the count at zero or above: unliking with favCount "0" shows and
					// stores "0".
					if (count > 0) {
						count -= 1;
					} else {
						count = 0;
					}
					hold.favTatalView.setText(String.valueOf(count));
					notifyDataSetChanged();
					eventItem.setIsFav("0");
					eventItem.setFavCount(String.valueOf(count));
				}
			}
		});

		holder.locationImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike fav, flagging keeps no count; the record is updated before the request is
				// sent.
				if (eventItem.getIsFlag().equals("0")) {
					v.setBackgroundResource(R.drawable.flag);
					eventItem.setIsFlag("1");
					addToFlag(Globally.getUserID("user_id", context),
							eventItem.getFlyerId(), "1");
				} else {
					v.setBackgroundResource(R.drawable.flag_disable);
					eventItem.setIsFlag("0");
					addToFlag(Globally.getUserID("user_id", context),
							eventItem.getFlyerId(), "0");
				}
			}
		});

		holder.flyer_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Globally.intent is shared static state and is replaced on each tap. The "user"
				// extra and the record's fields are passed under fixed string keys.
				Globally.intent = new Intent(context, SearchPictureDetail.class);
				Globally.intent.putExtra("user", "user");
				Globally.intent.putExtra("website", eventItem.getFlyerWebsite());
				Globally.intent.putExtra("userId", eventItem.getUserId());
				Globally.intent.putExtra("userImage", eventItem.getUserImage());
				Globally.intent.putExtra("userName", eventItem.getUserName());
				Globally.intent.putExtra("flyerId", eventItem.getFlyerId());
				Globally.intent.putExtra("flyerImage", eventItem.getFlyerImage());
				Globally.intent.putExtra("date", eventItem.getFlyerDate());
				Globally.intent.putExtra("loc", eventItem.getFlyerLoc());
				Globally.intent.putExtra("count", eventItem.getFavCount());
				Globally.intent.putExtra("desc", eventItem.getFlyerDesc());
				Globally.intent.putExtra("isFav", eventItem.getIsFav());
				Globally.intent.putExtra("isFlag", eventItem.getIsFlag());
				Globally.intent.putExtra("commentList", eventItem.getComments());
				context.startActivity(Globally.intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up views of one row so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView user_name, dateView, favTatalView, laocationView;
		ImageView logoImageView, userProfileImage, flyer_image, locationImageView,
				favImageView;
		RelativeLayout searchProfileLay, deleteFlyerLay;
	}

	/**
	 * Replaces the shared Globally.param with a new list and sends user_id, post_id and status to
	 * IMAGE_LIKE_UNLIKE. Every request here uses tag 100, so responses cannot be told apart by
	 * tag.
	 */
	public void addToFavorite(String id, String flyerid, String status) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", id));
		Globally.param.add(new BasicNameValuePair("post_id", flyerid));
		Globally.param.add(new BasicNameValuePair("status", status));
		new MainAsyncTask(context, Globally.IMAGE_LIKE_UNLIKE, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();
	}

	/**
	 * Same request shape as addToFavorite, but the state goes under "flag_status" to IMAGE_FLAG.
	 */
	public void addToFlag(String id, String flyerid, String status) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", id));
		Globally.param.add(new BasicNameValuePair("post_id", flyerid));
		Globally.param.add(new BasicNameValuePair("flag_status",
				status));
		new MainAsyncTask(context, Globally.IMAGE_FLAG, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();
	}

	@Override
	public void onPostError(int errorCode, int tag) {
	}

	@Override
	public void onPostSuccess(String result, int tag, boolean isJSONArray) {
		try {
			// The result must be a JSON object with "status" and "Message"; a missing key or bad
			// JSON throws and is caught below. Only a "true" status with the delete-success
			// message, compared ignoring case, has any effect; like and flag responses fall
			// through.
			Globally.obj = new JSONObject(result);
			String STATUS = Globally.obj.getString("status");
			String MESSAGE = Globally.obj.getString("Message");
			if (STATUS.equalsIgnoreCase("true")) {
				if (MESSAGE.equalsIgnoreCase("Telnoro Deleted successfully!")) {
					Globally.IS_DELETE = true;
					Globally.showMessage(context, "Telnoro Deleted successfully!");
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flyer id is sent as "telnoro_id". This is the only request here that passes true as
	 * the sixth argument.
	 */
	public void deleteFlyer(String flyerId) {
		// Like the other requests, this replaces the shared Globally.param list instead of
		// clearing it.
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("telnoro_id",
				flyerId));
		new MainAsyncTask(context, Globally.DELETE_TELNORO, 100, this,
				Globally.JSON, true, Globally.param, "Loading ...").execute();
	}
}
