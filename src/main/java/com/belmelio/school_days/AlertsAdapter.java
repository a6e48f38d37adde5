/*
 * Shows a list of reminders in a RecyclerView, one row each with a type icon on a coloured block,
 * the title, a reformatted date and the tags of the linked item. Rows and dialogs reach the
 * database through short-lived RemindersManager and TagManager objects that are opened, used and
 * closed within one call. Tapping a row whose title is cut off opens AlertItemDialogFragment to
 * show it in full; otherwise the tap opens the linked task, notice or event screen. The direct tap
 * and both dialog buttons mark the reminder read, and opening a linked item also marks it expired.
 */
package com.belmelio.school_days;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.RemindersManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.reminders.Reminder;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.ViewHolder> {
    private final List<Reminder> items;
    /**
     * Static so the static nested ViewHolder and dialog fragment can use it; each new adapter
     * overwrites it, and the row click casts it to FragmentActivity, so it must be an activity of
     * that type.
     */
    private static Context mcontext;
    /**
     * Replaced by a new manager on every row click rather than kept open.
     */
    private RemindersManager alertsmanager;

    public AlertsAdapter(Context context, List<Reminder> items) {
        this.mcontext = context;
        // Kept as given; row order and count follow this list.
        this.items = items;
    }


    /**
     * Shows a reminder's full title with a DONE button and, unless its content type is "alert", a
     * GO TO ITEM button that does the same navigation as a direct row tap.
     */
    public static class AlertItemDialogFragment extends DialogFragment {
        RemindersManager alertsmanager;
        Reminder list_item;

        /**
         * Must be called before show, since onCreateDialog needs either the item or the id stored
         * here.
         */
        public void setItem(Reminder item) {
            list_item = item;
            // The id goes in the arguments, so the dialog the system makes again (after a rotation)
            // reads the reminder back
            Bundle args = new Bundle();
            args.putInt("reminder_id", item.getId());
            setArguments(args);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only the id survives recreation, so a fresh fragment reloads the reminder from the
            // database, relying on the arguments written by setItem.
            if (list_item == null) {
                alertsmanager = new RemindersManager(getActivity());
                alertsmanager.open();
                list_item = alertsmanager.getReminder(getArguments().getInt("reminder_id"));
                alertsmanager.close();
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme));
            builder.setMessage(list_item.getTitle())
                    .setTitle("More...")
                    .setNegativeButton("DONE", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the adapter's static context rather than getActivity, and
                            // closes the manager right after the update.
                            alertsmanager = new RemindersManager(mcontext);
                            alertsmanager.open();
                            alertsmanager.markReminderRead(list_item.getId());
                            alertsmanager.close();
                        }
                    });

            final String type = list_item.getContentType();

            // Any type other than "alert" gets the button, including unknown types, for which the
            // switch below only marks the reminder read.
            if (!type.equals("alert")) {

                builder.setPositiveButton("GO TO ITEM", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertsmanager = new RemindersManager(mcontext);
                        alertsmanager.open();

                        switch (type) {
                            case "homeworkitem":
                                // Expired is set before the screen starts, on the same open
                                // manager that marks it read after the switch.
                                alertsmanager.markReminderExpired(list_item.getId());
                                Intent homeworkintent = new Intent( mcontext, TaskActivity.class);
                                homeworkintent.putExtra("taskid", list_item.getObjectId());
                                mcontext.startActivity(homeworkintent);
                                break;
                            case "note":
                                alertsmanager.markReminderExpired(list_item.getId());
                                Intent noteintent = new Intent( mcontext, NoticeActivity.class);
                                noteintent.putExtra("noteid", list_item.getObjectId());
                                mcontext.startActivity(noteintent);
                                break;
                            case "eventitem":
                                alertsmanager.markReminderExpired(list_item.getId());
                                Intent eventintent = new Intent( mcontext, EventActivity.class);
                                eventintent.putExtra("eventid", list_item.getObjectId());
                                mcontext.startActivity(eventintent);
                                break;
                            default:
                                break;
                        }

                        // Runs for every type, so the reminder counts as read even when no screen
                        // was opened.
                        alertsmanager.markReminderRead(list_item.getId());
                        alertsmanager.close();
                    }
                });
            }
            return builder.create();
        }
    }


    /**
     * Holds the views of one row; the styling helpers write straight into these views, so every
     * styled property is set again on each bind to undo a recycled row's state.
     */
    public final static class ViewHolder extends RecyclerView.ViewHolder {
        private final View parent;
        private final TextView colorblock;
        private final TextView alerttext;
        private final TextView alertdate;
        private final FlowLayout tagcontainer;
        private final FrameLayout list_item_container;
        private TagManager tagmanager;

        public static ViewHolder newInstance(View parent) {
            TextView colorblock = (TextView) parent.findViewById(R.id.colorblock);
            TextView alerttext = (TextView) parent.findViewById(R.id.alerttext);
            TextView alertdate = (TextView) parent.findViewById(R.id.alertdate);
            FrameLayout list_item_container = (FrameLayout) parent.findViewById(R.id.list_item_container);
            FlowLayout tagcontainer = (FlowLayout) parent.findViewById(R.id.tag_container);
            return new ViewHolder(parent, colorblock, alerttext, alertdate, list_item_container, tagcontainer);
        }

        private ViewHolder(View parent, TextView colorblock, TextView alerttext, TextView alertdate, FrameLayout list_item_container, FlowLayout tagcontainer) {
            super(parent);
            this.parent = parent;
            this.colorblock = colorblock;
            this.alerttext = alerttext;
            this.alertdate = alertdate;
            this.list_item_container = list_item_container;
            this.tagcontainer = tagcontainer;

            // Loaded from assets each time a holder is created; the colour block shows glyph
            // strings from nav_drawer_icons in this font.
            Typeface font = Typeface.createFromAsset(mcontext.getAssets(), "fontawesome-webfont.ttf");
            colorblock.setTypeface(font);
        }

        public void setColorBlock(CharSequence text, int backGroundColor) {
            colorblock.setText(text);
            colorblock.setBackgroundColor(backGroundColor);
        }

        /**
         * Unread rows get bold text and the pale alert background, read rows normal text on white.
         * The first character is upper-cased, so text must not be empty: "math test" becomes "Math
         * test".
         */
        public void setAlertText(CharSequence text, Boolean is_read) {
            if (!is_read) {
                // Passing the current typeface keeps its family and only adds bold.
                alerttext.setTypeface(alerttext.getTypeface(), Typeface.BOLD);
                list_item_container.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.alerts_color_pale));
            } else {
                // A null typeface falls back to the default one, dropping bold.
                alerttext.setTypeface(null, Typeface.NORMAL);
                list_item_container.setBackgroundColor(ContextCompat.getColor(mcontext, android.R.color.white));
            }

            StringBuilder sb = new StringBuilder(text);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            alerttext.setText(sb.toString());
        }

        public void setAlertDate(CharSequence text, Boolean is_read) {
            if (!is_read) {
                alertdate.setTypeface(alertdate.getTypeface(), Typeface.BOLD);
            } else {
                alertdate.setTypeface(null, Typeface.NORMAL);
            }
            alertdate.setText(text);
        }

        public void setOnClickListener( View.OnClickListener listener) {
            parent.setOnClickListener(listener);
        }

        /**
         * Maps the reminder to the junction's item key: a linked task, note or event is looked up
         * by object_id with type "Task", "Note" or "Event", and any other reminder by its own id
         * with type "Reminder". For example, a "note" reminder with object_id 12 shows the tags
         * linked to item 12 of type "Note".
         */
        public void setTags(Reminder item) {
            int item_id;
            String item_type_lookup;
            switch (item.getContentType()) {
                    case "homeworkitem":
                        item_id = item.getObjectId();
                        item_type_lookup = "Task";
                        break;
                    case "note":
                        item_id = item.getObjectId();
                        item_type_lookup = "Note";
                        break;
                    case "eventitem":
                        item_id = item.getObjectId();
                        item_type_lookup = "Event";
                        break;
                    default:
                        item_id = item.getId();
                        item_type_lookup = "Reminder";
                        break;
            }

            // Recycled holders may still carry the previous item's tags
            tagcontainer.removeAllViews();

            tagmanager = new TagManager(mcontext);
            tagmanager.open();
            // Returns only ids; each tag is then fetched with its own getTag call while the
            // manager stays open.
            List<Integer> tag_ids = tagmanager.getAllTagIdsForItem(item_id,item_type_lookup);

            for ( int i = 0; i < tag_ids.size(); ++i ) {
                Tag tag = tagmanager.getTag(tag_ids.get(i));
                View tagview = LayoutInflater.from(mcontext).inflate(R.layout.tag, null, false);
                TextView tagTV = (TextView)tagview.findViewById(R.id.tag_text);
                tagTV.setText(tag.getTitle());

                // Only the exact text "true" counts as active, giving black text; every other
                // value gives white.
                if (tag.getActive().equals("true")) {
                    tagTV.setTextColor(ContextCompat.getColor(mcontext, android.R.color.black));
                } else {
                    tagTV.setTextColor(ContextCompat.getColor(mcontext, android.R.color.white));
                }

                // The tag_text background must be a GradientDrawable for this cast; its fill takes
                // the tag's hexcolor.
                GradientDrawable drawable = (GradientDrawable) tagTV.getBackground();
                drawable.setColor(Color.parseColor(tag.getHexcolor()));
                tagcontainer.addView(tagview);
            }
            // Closed only after the loop, since every getTag call uses this connection.
            tagmanager.close();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        Context context = viewGroup.getContext();
        View parent = LayoutInflater.from(context).inflate(R.layout.alerts_list_row, viewGroup, false);
        return ViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Reminder item = items.get(position);
        // Read means the stored text is exactly "true".
        viewHolder.setAlertText(item.getTitle(), item.getIsRead().equals("true"));


        String parsed_reminder_date = null;
        // The stored form is yyyy-MM-dd'T'HH:mm:ss; after a successful parse the same formatter is
        // switched to the display pattern, which gives day, short month name, year, the literal
        // word at, then 24-hour hour and minute.
        SimpleDateFormat dbdateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try {
            Date d = dbdateformat.parse(item.getReminderDate());
            dbdateformat.applyPattern("dd MMM yyyy' at 'HH:mm");
            parsed_reminder_date = dbdateformat.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parsed_reminder_date != null ) {
            viewHolder.setAlertDate(parsed_reminder_date, item.getIsRead().equals("true"));
        } else {
            viewHolder.setAlertDate(item.getReminderDate(), item.getIsRead().equals("true"));
        }

        viewHolder.setTags(item);

        // Fixed indices of this array pick the glyph per content type, with index 6 for any type
        // other than the three linked ones, so the array needs at least seven entries.
        final String[] icons = mcontext.getResources().getStringArray(R.array.nav_drawer_icons);

        final String type = item.getContentType();

        switch (type) {
            case "homeworkitem":
                viewHolder.setColorBlock(icons[4], ContextCompat.getColor(mcontext, R.color.tasks_color));
                break;
            case "note":
                viewHolder.setColorBlock(icons[3], ContextCompat.getColor(mcontext, R.color.notices_color));
                break;
            case "eventitem":
                viewHolder.setColorBlock(icons[2], ContextCompat.getColor(mcontext, R.color.event_color));
                break;
            default:
                viewHolder.setColorBlock(icons[6], ContextCompat.getColor(mcontext, R.color.alerts_color));
                break;
        }

        viewHolder.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is null until the text has been laid out; then the tap neither
                // navigates nor opens the dialog, and only the restyling below runs.
                Layout l = viewHolder.alerttext.getLayout();
                if (l != null) {
                    int lines = l.getLineCount();
                    if (lines > 0) {
                        // A truncated title is shown in full in a dialog first
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            AlertItemDialogFragment dialogFragment = new AlertItemDialogFragment();
                            dialogFragment.setItem(item);
                            dialogFragment.show(((FragmentActivity) mcontext).getSupportFragmentManager(), "fm");
                        } else {

                            // Same navigation and marking as the dialog's GO TO ITEM button, keyed
                            // on the same content types.
                            alertsmanager = new RemindersManager(mcontext);
                            alertsmanager.open();

                            switch (type) {
                                case "homeworkitem":
                                    alertsmanager.markReminderExpired(item.getId());
                                    Intent homeworkintent = new Intent( mcontext, TaskActivity.class);
                                    homeworkintent.putExtra("taskid", item.getObjectId());
                                    mcontext.startActivity(homeworkintent);
                                    break;
                                case "note":
                                    alertsmanager.markReminderExpired(item.getId());
                                    Intent noteintent = new Intent( mcontext, NoticeActivity.class);
                                    noteintent.putExtra("noteid", item.getObjectId());
                                    mcontext.startActivity(noteintent);
                                    break;
                                case "eventitem":
                                    alertsmanager.markReminderExpired(item.getId());
                                    Intent eventintent = new Intent( mcontext, EventActivity.class);
                                    eventintent.putExtra("eventid", item.getObjectId());
                                    mcontext.startActivity(eventintent);
                                    break;
                                default:
                                    break;
                            }

                            alertsmanager.markReminderRead(item.getId());
                            alertsmanager.close();
                        }
                    }
                }
                // The row is restyled as read at once, whichever branch ran, including when only
                // the dialog opened and nothing was marked yet.
                viewHolder.alertdate.setTypeface(null, Typeface.NORMAL);
                viewHolder.alerttext.setTypeface(null, Typeface.NORMAL);
                viewHolder.list_item_container.setBackgroundColor(ContextCompat.getColor(mcontext,android.R.color.white));
            }
        });
    }
}
