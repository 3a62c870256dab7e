/*
 * Binds a list of wall posts to rows that show the poster, the post image, a logo, the date, the
 * location, a favourite count and a flag toggle. getView reuses each row's ViewHolder and wires
 * click handlers that read the row's item directly. Those handlers update the row and the item at
 * once, then send the matching request through addToFavorite or addToFlag. Those requests, and the
 * one from deleteFlyer, all come back to this adapter's onPostSuccess with the same tag, 100.
 * Login state is read from the stored "user_id" value, and connectivity is read from the shared
 * Globally.checkConnection flag.
 */
package com.telnoro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnoro.app.R;
import com.telnoro.app.SearchPictureDetail;
import com.telnoro.app.TabAct;
import com.telnoro.app.UserProfileDetailActivity;
import com.telnoro.app.globalFiles.Globally;
import com.telnoro.app.globalFiles.ImageLoaderFlyer;
import com.telnoro.app.jsonParser.MainAsynListener;
import com.telnoro.app.jsonParser.MainAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FollowerWallAdapter extends BaseAdapter implements
		MainAsynListener<String> {
	List<UserWallGetSetData> userList;

	Context context;
	ImageLoader imageLoader;
	ImageLoaderFlyer imageFlyer;
	/**
	 * One flag for the whole adapter, not one per row, so a single prompt from any row suppresses
	 * the avatar and flyer prompts on every row.
	 */
	boolean loginHintShown = false;
	LayoutInflater mInflater;
	/**
	 * Scratch value shared by all rows and recomputed on each favourite click before it is shown
	 * and stored.
	 */
	int count;
	/**
	 * Static, so it holds the layout height of the most recently inflated row's searchProfileLay
	 * and is shared by every instance.
	 */
	public static int layoutHeight;

	public class ViewHolder {
		TextView user_name, dateView, favTatalView, laocationView;
		ImageView flyer_image, userProfileImage, favImageView, locationImageView,logoImageView;
		RelativeLayout searchProfileLay, deleteFlyerLay;

	}

	public FollowerWallAdapter(Context context, List<UserWallGetSetData> userList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.userList = userList;
		imageFlyer = new ImageLoaderFlyer(this.context.getApplicationContext());
		// Connectivity is sampled here, and the favourite and flag handlers read this flag rather
		// than checking again on each click.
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final UserWallGetSetData eventItem = (UserWallGetSetData) getItem(position);
		// A fresh holder is built on each call, but a recycled view replaces it with the holder
		// tagged on that view.
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = mInflater.inflate(R.layout.profile_image, null);
			holder.user_name = (TextView) view.findViewById(R.id.userNameText);
			holder.flyer_image = (ImageView) view
					.findViewById(R.id.userSearchImage);

			holder.userProfileImage = (ImageView) view
					.findViewById(R.id.userProfileImage);
			holder.favImageView = (ImageView) view
					.findViewById(R.id.favImageView);
			holder.locationImageView = (ImageView) view
					.findViewById(R.id.locationImageView);
			holder.logoImageView = (ImageView) view
					.findViewById(R.id.logoImageView);
			holder.searchProfileLay = (RelativeLayout) view
					.findViewById(R.id.searchProfileLay);
			holder.deleteFlyerLay = (RelativeLayout) view
					.findViewById(R.id.deleteFlyerLay);

			holder.dateView = (TextView) view.findViewById(R.id.dateView);
			holder.favTatalView = (TextView) view
					.findViewById(R.id.favTatalView);

			holder.laocationView = (TextView) view
					.findViewById(R.id.laocationView);

			// Read from the layout params, so this is the height declared in the layout, not a
			// measured one.
			layoutHeight = holder.searchProfileLay.getLayoutParams().height;

			// The favourite icon carries the holder so its click handler can reach the same row's
			// count text through the clicked view.
			holder.favImageView.setTag(holder);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The delete area is reset on every bind, because a recycled row may still carry whatever
		// state an earlier item left on it.
		holder.deleteFlyerLay
				.setBackgroundResource(R.drawable.white_delete_hover);

		holder.user_name.setText(eventItem.getUserName());
		holder.dateView.setText(eventItem.getFlyerDate());
		holder.favTatalView.setText(eventItem.getFavCount());
		holder.laocationView.setText(eventItem.getFlyerLoc());

		// Only "0" counts as not favourited; any other value shows the active icon. The flag check
		// below follows the same rule.
		if (eventItem.getIsFav().equals("0")) {
			holder.favImageView
					.setBackgroundResource(R.drawable.fav_disable);

		} else {
			holder.favImageView
					.setBackgroundResource(R.drawable.fav);

		}
		if (eventItem.getIsFlag().equals("0")) {
			holder.locationImageView
					.setBackgroundResource(R.drawable.flag_disable);

		} else {
			holder.locationImageView
					.setBackgroundResource(R.drawable.flag);

		}

		holder.deleteFlyerLay.setVisibility(View.INVISIBLE);
		// Layout param widths are in pixels, so this is 30 px whatever the screen density.
		holder.deleteFlyerLay.getLayoutParams().width = 30;

		imageFlyer.DisplayImage(eventItem.getFlyerImage(),
				holder.flyer_image);
		Globally.imageLoader.displayImage(eventItem.getUserImage(),
				holder.userProfileImage, Globally.CirculerImageOptions);

		// An empty stored logo hides the logo view; otherwise the stored logo is loaded into it.
		if(Globally.getLogoImage("logo", context).equals("")){
			holder.logoImageView.setVisibility(View.INVISIBLE);
		}else{
			imageFlyer.DisplayImage(Globally.getLogoImage("logo", context),
					holder.logoImageView);
		}
		holder.favImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stored user id means nobody is logged in.
				if (Globally.getUserID("user_id", context).equals("")
						|| Globally.getUserID("user_id", context).length() == 0) {
					Globally.showMessageShort(context,
							"You need login to access this feature");
				} else {
					if (Globally.checkConnection) {
						ViewHolder hold = (ViewHolder) v.getTag();
						// The row changes as soon as the request is sent, before the server
						// answers.
						if (eventItem.getIsFav().equals("0")) {
							addToFavorite(
									Globally.getUserID("user_id", context),
									eventItem.getFlyerId(), "1");
							v.setBackgroundResource(R.drawable.fav);
							// For example, a count of "4" becomes 5, which is shown and stored as
							// "5". A count that is not a number makes parseInt throw
							// NumberFormatException.
							count = Integer
									.parseInt(eventItem.getFavCount()) + 1;
							hold.favTatalView
									.setText(String.valueOf(count));
							notifyDataSetChanged();
							// The item itself is updated too, so a later bind of this row shows
							// the new state rather than the old one.
							eventItem.setIsFav("1");
							eventItem.setFavCount(String.valueOf(count));
						} else {
							addToFavorite(
									Globally.getUserID("user_id", context),
									eventItem.getFlyerId(), "0");
							v.setBackgroundResource(R.drawable.fav_disable);
							// Lowering the count stops at zero: "3" becomes 2, and "0" stays 0.
							count = Integer.parseInt(eventItem.getFavCount());
							if (count > 0) {
								count = count - 1;
							} else {
								count = 0;
							}
							hold.favTatalView
									.setText(String.valueOf(count));
							notifyDataSetChanged();
							eventItem.setIsFav("0");
							eventItem.setFavCount(String.valueOf(count));
						}

					} else {

						Globally.showMessage(context,
								Globally.INTERNET_MSG);

					}
				}
			}
		});
		holder.locationImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Globally.getUserID("user_id", context).equals("")
						|| Globally.getUserID("user_id", context).length() == 0) {
					// This handler never sets loginHintShown, but the avatar and flyer handlers do.
					// After their first prompt, this message is no longer shown.
					if (!loginHintShown) {
						Globally.showMessageShort(context,
								"You need login to access this feature");
					}
				} else {
					if (Globally.checkConnection) {
						// The icon and the item flip before the request is made, just as for
						// favourites.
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
					} else {
						Globally.showMessage(context,
								Globally.INTERNET_MSG);

					}
				}

			}
		});
		holder.userProfileImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Globally.getUserID("user_id", context).equals("")
						|| Globally.getUserID("user_id", context).length() == 0) {
					if (!loginHintShown) {
						loginHintShown = true;
						Globally.showMessageShort(context,
								"You need login to access this feature");
					}
				} else {
					// On the user's own post, the handler switches to tab 3 instead of opening a
					// profile screen.
					if (eventItem.getUserId().equals(
							Globally.getUserID("user_id", context))) {
						TabAct.tabHost.setCurrentTab(3);
					} else {
						// Globally.intent is a shared static that every navigation overwrites.
						Globally.intent = new Intent(context,
								UserProfileDetailActivity.class);
						Globally.intent.putExtra("user", "user");
						Globally.intent.putExtra("userId", eventItem.getUserId());
						context.startActivity(Globally.intent);
					}
				}
			}
		});
		holder.flyer_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Globally.getUserID("user_id", context).equals("")
						|| Globally.getUserID("user_id", context).length() == 0) {
					if (!loginHintShown) {
						loginHintShown = true;
						Globally.showMessageShort(context,
								"You need login to access this feature");
					}
				} else {
					try {

						// Copies every field of the item into extras, so the detail screen gets
						// the post as this row knows it, including any favourite or flag change
						// made here.
						Globally.intent = new Intent(context,
								SearchPictureDetail.class);
						Globally.intent.putExtra("user", "user");
						Globally.intent.putExtra("userId", eventItem.getUserId());
						Globally.intent.putExtra("userImage",
								eventItem.getUserImage());
						Globally.intent.putExtra("userName", eventItem.getUserName());

						Globally.intent.putExtra("flyerId", eventItem.getFlyerId());
						Globally.intent.putExtra("flyerImage",
								eventItem.getFlyerImage());
						Globally.intent.putExtra("date", eventItem.getFlyerDate());
						Globally.intent.putExtra("loc", eventItem.getFlyerLoc());
						Globally.intent.putExtra("count", eventItem.getFavCount());
						Globally.intent.putExtra("desc", eventItem.getFlyerDesc());
						Globally.intent.putExtra("website",
								eventItem.getFlyerWebsite());
						Globally.intent.putExtra("isFav", eventItem.getIsFav());
						Globally.intent.putExtra("isFlag", eventItem.getIsFlag());
						Globally.intent.putExtra("commentList", eventItem.getComments());

						context.startActivity(Globally.intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		return view;
	}


	/**
	 * Replaces the shared Globally.param list with this request's three fields and posts them to
	 * IMAGE_LIKE_UNLIKE. The result arrives in onPostSuccess or onPostError with tag 100.
	 */
	public void addToFavorite(String userID, String flyerID, String status) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", userID));
		Globally.param.add(new BasicNameValuePair("post_id", flyerID));
		Globally.param.add(new BasicNameValuePair("status", status));

		new MainAsyncTask(this.context, Globally.IMAGE_LIKE_UNLIKE, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}

	/**
	 * Same flow as addToFavorite, but the status goes under the "flag_status" key to IMAGE_FLAG.
	 */
	public void addToFlag(String userID, String flyerID, String status) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("user_id", userID));
		Globally.param.add(new BasicNameValuePair("post_id", flyerID));
		Globally.param.add(new BasicNameValuePair("flag_status", status));

		new MainAsyncTask(this.context, Globally.IMAGE_FLAG, 100, this,
				Globally.JSON, false, Globally.param, "Loading ...").execute();

	}

	/**
	 * Sends only the post id, under "telnoro_id", to DELETE_TELNORO, with the task's boolean flag
	 * set to true where the like and flag requests pass false.
	 */
	public void deleteFlyer(String flyerID) {
		Globally.param = new ArrayList<>();
		Globally.param.add(new BasicNameValuePair("telnoro_id", flyerID));

		new MainAsyncTask(this.context, Globally.DELETE_TELNORO, 100, this,
				Globally.JSON, true, Globally.param, "Loading ...").execute();

	}

	/**
	 * All three requests share tag 100, so the reply is told apart by its text. A message only
	 * appears when status is "true" and the message matches the delete text, ignoring case. A
	 * missing "status" or "Message" key throws JSONException, which is caught and printed.
	 */
	@Override
	public void onPostSuccess(String json, int tag, boolean isJSONArray) {

		try {

			Globally.obj = new JSONObject(json);
			String STATUS = Globally.obj.getString("status");
			String MESSAGE = Globally.obj.getString("Message");
			
			if (STATUS.equalsIgnoreCase("true") && MESSAGE.equalsIgnoreCase("Telnoro Deleted successfully!")) {
				Globally.showMessage(context,
						"Telnoro Deleted successfully!");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failures are ignored, so a row changed by a click keeps its new state.
	 */
	@Override
	public void onPostError(int errorCode, int tag) {

	}
}
