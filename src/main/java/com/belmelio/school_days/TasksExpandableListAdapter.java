/*
 * Builds the rows and headers of an expandable list of homework tasks grouped under date-section
 * headers. A group position indexes the header list, and each header string keys the map of
 * HomeworkItem lists, so a child is found through that pair. Every header and row view is inflated
 * fresh on each call and convertView is never reused. A header shows its group's item count, its
 * unread count and an up or down marker for the expand state. A row shows the capitalised title,
 * the message, the due date reformatted day-first, an attachment icon and bold styling when the
 * task is unread.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.homework.HomeworkItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class TasksExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context _context;
    private final List<String> _listDataHeader; // header titles
    // child data in format of header title, tasks
    private final HashMap<String, List<HomeworkItem>> _listDataChild;

    /**
     * Section names from the same string array the fragment uses to build its headers;
     * getGroupView reads a group's tasks through these by position.
     */
    private String[] period;

    public TasksExpandableListAdapter(Context context, List<String> listDataHeader,
                                      HashMap<String, List<HomeworkItem>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;

        Resources res = context.getResources();
        period = res.getStringArray(R.array.item_section_headers);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Unlike getChildrenCount, this does not guard against a header that has no entry in the
        // map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final HomeworkItem task = (HomeworkItem) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new view on every call, so the unread styling set below can never carry over into a
        // recycled row.
        View view = infalInflater.inflate(R.layout.tasks_list_item, null);
        TextView titletext = (TextView) view.findViewById(R.id.taskItemTitle);

        //capitalise the first letter
        StringBuilder sb = new StringBuilder(task.getTitle());
        // Guards setCharAt against an empty title; for example "maths" is shown as "Maths".
        if (sb.length() > 0) {
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        }
        titletext.setText(sb.toString());


        TextView desctext = (TextView) view.findViewById(R.id.taskItemDesc);
        desctext.setText(task.getMessage());

        TextView datetext = (TextView) view.findViewById(R.id.taskItemDate);
        String parsed_due_date = null;
        String full_due_date = task.getDateDue();
        try {

            // SimpleDateFormat.parse reads only the leading date and ignores any trailing text, so
            // a stored value with a time suffix still parses.
            SimpleDateFormat dbdateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date d = dbdateformat.parse(full_due_date);

            // Reuses the same formatter with a day-first pattern, so the parsed date is written
            // back as dd-MM-yyyy.
            dbdateformat.applyPattern("dd-MM-yyyy"); //new date format
            parsed_due_date = dbdateformat.format(d); //parse into string

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure parsed_due_date stays null, and the raw stored string is shown
        // instead.
        if (parsed_due_date != null) {
            datetext.setText(_context.getResources().getString(R.string.task_required_by, parsed_due_date)); //task due date
        } else {
            datetext.setText(_context.getResources().getString(R.string.task_required_by, task.getDateDue())); //task due date
        }

        //set icon for an attachment if any
        TextView attachmenticon = (TextView) view.findViewById(R.id.eventItemAttachmentIcon);

        // Any non-empty resource string counts as an attachment; only the icon font is set here,
        // and the glyph itself comes from the layout.
        if (!task.getResource().equals("")) {
            Typeface font = Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf");
            attachmenticon.setVisibility(View.VISIBLE);
            attachmenticon.setTypeface(font);
        } else {
            attachmenticon.setVisibility(View.GONE);
        }

        LinearLayout list_item_container = (LinearLayout) view.findViewById(R.id.list_item_container);

        //set bold fonts for unread items
        if (task.getIsRead().equals("false")) {
            // Read state is stored as text, and only the exact string "false" triggers the bold
            // unread styling.
            titletext.setTypeface(titletext.getTypeface(), Typeface.BOLD);
            desctext.setTypeface(desctext.getTypeface(), Typeface.BOLD);
            desctext.setTextColor(ContextCompat.getColor(_context, R.color.black75));
            datetext.setTypeface(datetext.getTypeface(), Typeface.BOLD);
            attachmenticon.setTypeface(attachmenticon.getTypeface(), Typeface.BOLD);

            // Unread rows also get the pale tasks background, in addition to the bold text.
            list_item_container.setBackgroundColor(ContextCompat.getColor(_context, R.color.tasks_color_pale));
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<HomeworkItem> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        // A header that is missing from the map counts as an empty group.
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader != null ? this._listDataHeader.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = infalInflater.inflate(R.layout.expandable_list_header, null);

        TextView icontv = (TextView) view.findViewById(R.id.explisticontext);


        //get item and unread count for list header

        int unread_count = 0;
        int item_count = 0;

        // The counts look up the map through period rather than the header list, so they match the
        // group only while the headers are built from the same array in the same order.
        List<HomeworkItem> tasks = this._listDataChild.get(this.period[groupPosition]);
        if (tasks != null && tasks.size() > 0) {
            item_count = tasks.size();

            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getIsRead().equals("false")) {
                    unread_count++;
                }
            }
        }

        // An empty group shows only the "none" marker. Otherwise the label is the count,
        // optionally with an unread note, followed by the up or down string. For example, 3 tasks
        // with 1 unread in a collapsed group give "3 (1 Unread) " plus the down string.
        if (getChildrenCount(groupPosition) == 0) {
            icontv.setText(R.string.list_expander_none);
        } else {
            final String action_icon;
            if (isExpanded) {
                action_icon = _context.getString(R.string.list_expander_up);
            } else {
                action_icon = _context.getString(R.string.list_expander_down);
            }

            String item_total = String.valueOf(item_count);
            if (unread_count > 0) {
                item_total = item_count + " (" + unread_count + " Unread) ";
            }

            icontv.setText(item_total + action_icon);
        }

        TextView lblListHeader = (TextView) view.findViewById(R.id.lblListHeader);

        //set bold fonts for unread items
        if (unread_count > 0) {
            // A null base typeface with BOLD yields the default font in bold.
            lblListHeader.setTypeface(null, Typeface.BOLD);
            lblListHeader.setTextColor(ContextCompat.getColor(_context, R.color.black75));
            icontv.setTextColor(ContextCompat.getColor(_context, R.color.black75));
        }

        lblListHeader.setText(headerTitle);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
