/*
 * Renders CommentsGetSet entries as rows of the popup_search_pic_detail layout. Each row shows a
 * circular avatar loaded through Globally.imageLoader, the commenter's name, the comment text and
 * its date. Rows are recycled through a ViewHolder tag, and every field is set on each call so
 * that a reused row shows only its new comment.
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

public class CommentAdapter extends BaseAdapter {

	Context context;
	LayoutInflater mInflater;
	List<CommentsGetSet> userList;
	public static int layoutHeight;

	public CommentAdapter(Context context, List<CommentsGetSet> userList) {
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

		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommentsGetSet comment = (CommentsGetSet) getItem(position);
		ViewHolder holder;
		// Only a newly inflated row pays for the four findViewById lookups; later binds read them
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.popup_search_pic_detail,
					null);

			holder.user_image = (ImageView) convertView
					.findViewById(R.id.userCommentImage);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.userNameView);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.userCommentssView);
			holder.image_date = (TextView) convertView
					.findViewById(R.id.dateCommentView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Globally.imageLoader.displayImage(comment.getImage(),
				holder.user_image, Globally.CirculerImageOptions);
		holder.user_name.setText(comment.getUserName());
		// The text comes from getCommentTitle, and the date is shown exactly as stored, with no
		// formatting.
		holder.commentView.setText(comment.getCommentTitle());
		holder.image_date.setText(comment.getDate());
		
		

		return convertView;
	}

	public class ViewHolder {
		ImageView user_image;
		TextView user_name;
		TextView image_date;
		TextView commentView;
	}

}
