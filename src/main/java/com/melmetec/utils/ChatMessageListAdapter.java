/*
 * Renders chat messages as list rows, each showing the text, a formatted date and a sender label,
 * with a bubble background that depends on whether the message carries a name. Rows are recycled
 * through the ViewHolder stored in the view tag, so the child views are looked up only when a row
 * is first inflated.
 */
package com.melmetec.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanmenex.activity.newone.aktobe.R;
import com.melmetec.services.model.Message;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatMessageListAdapter extends ArrayAdapter<Message> {

	/** SimpleDateFormat для даты */
	private SimpleDateFormat df = new SimpleDateFormat("d MMM, HH:mm");

	public ChatMessageListAdapter(Context context, List<Message> messages) {
		super(context, R.layout.chat_row, messages);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) super.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.chat_row, parent, false);
			holder = new ViewHolder();

			holder.layoutMessage = (ViewGroup) row
					.findViewById(R.id.layoutMessage);
			holder.lblName = (TextView) row.findViewById(R.id.lblName);
			holder.lblDate = (TextView) row.findViewById(R.id.lblDate);
			holder.lblMessage = (TextView) row.findViewById(R.id.lblMessage);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		final Message msg = getItem(position);

		holder.lblMessage.setText(msg.Message);
		// With the "d MMM, HH:mm" pattern in an English default locale, a message from the fifth
		// of March at 14:07 shows as "5 Mar, 14:07".
		holder.lblDate.setText(df.format(msg.DateMessage));

		// A null or empty name takes the second branch, with the localized i_am label and the left
		// bubble. Both branches set the label and the background, so a recycled row never keeps
		// the other side's look.
		if (msg.Name != null && msg.Name.length() != 0) {
			holder.lblName.setText(msg.Name);

			holder.layoutMessage
					.setBackgroundResource(R.drawable.chat_message_right);
		} else {
			holder.lblName.setText(R.string.i_am);
			holder.layoutMessage
					.setBackgroundResource(R.drawable.chat_message_left);
		}

		return row;
	}

	/**
	 * ViewHolder для строки чата
	 */
	static class ViewHolder {
		/** ViewGroup сообщения */
		public ViewGroup layoutMessage;
		/** Имя отправителя */
		public TextView lblName;
		/** Дата письма */
		public TextView lblDate;
		/** Текст сообщения */
		public TextView lblMessage;
	}
}
