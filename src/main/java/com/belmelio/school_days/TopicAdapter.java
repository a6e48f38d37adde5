/*
 * Turns a list of topic messages into list rows, each showing the message text and a byline built
 * from the author's username and the creation time. `onCreateViewHolder` inflates a row and wraps
 * it in a `ViewHolder` that finds its two text views once. `onBindViewHolder` then fills them for
 * each position. The list is stored as given and read directly by position.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> {

        private final List<TopicMessage> items;
        /**
         * The context the adapter was made with. Nothing here reads it.
         */
        private final Context mcontext;

        public TopicAdapter(Context context, List<TopicMessage> items) {

            mcontext = context;
            this.items = items;
        }

        @Override public int getItemCount() {
            // The row count is just the list's size, so the list must be non-null when the adapter
            // is shown.
            return items.size();
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // `attachToRoot` is false because `RecyclerView` attaches rows itself.
            View row = inflater.inflate(R.layout.topics_message_list_row, viewGroup, false);
            return ViewHolder.newInstance(row);
        }

        @Override public void onBindViewHolder(ViewHolder viewHolder, int i) {

            TopicMessage item = items.get(i);

            viewHolder.setMessage(item.getMessage());

            //convert date
            String date = "";
            try
            {
                // `kk` is the 1–24 hour field, so an hour written as 24 parses as midnight and
                // prints as 00. Parsing stops after the seconds, so any trailing fraction or zone
                // text is ignored.
                String DATE_FORMAT_IN = "yyyy-MM-dd'T'kk:mm:ss";
                SimpleDateFormat dateFormatin = new SimpleDateFormat(DATE_FORMAT_IN, Locale.getDefault());
                Date createdAt = dateFormatin.parse(item.getCreatedAt());
                String DATE_FORMAT_OUT = "HH:mm 'on' dd/MM/yyyy";
                // The output uses English, so a row reads like "By name at 14:05 on dd/MM/yyyy".
                SimpleDateFormat dateFormatout = new SimpleDateFormat(DATE_FORMAT_OUT, Locale.ENGLISH);
                date = dateFormatout.format(createdAt);

                viewHolder.setDate("By " + item.getUsername() + " at " + date);

            }
            catch (Exception e)
            {
                // Any failure, including a missing or unparseable creation time, falls back to a
                // byline with only the username.
                viewHolder.setDate("By " + item.getUsername());
            }
        }

        public static final class ViewHolder extends RecyclerView.ViewHolder {
            private final View parent;
            private final TextView message;
            private final TextView date;

            /**
             * Looks up both text views once per inflated row, so binding only sets their text.
             */
            public static ViewHolder newInstance(View parent) {
                TextView message = (TextView) parent.findViewById(R.id.topic_message);
                TextView date = (TextView) parent.findViewById(R.id.topic_latest_message_date);
                return new ViewHolder(parent, message, date);
            }

            private ViewHolder(View parent, TextView message, TextView date) {
                super(parent);
                this.parent = parent;
                this.message = message;
                this.date = date;
            }

            public void setMessage(CharSequence text) {
                message.setText(text);
            }

            public void setDate(CharSequence text) {
                date.setText(text);
            }
        }

}
