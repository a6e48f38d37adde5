/*
 * Backs a two-level expandable list in which each group header is a key into a map of integer id
 * lists. Group 0 rows are drawn as discussion topics and the rows of every other group as surveys.
 * To resolve a child, the adapter takes the header at the group position, looks up that header's
 * id list in the map, then takes the id at the child position. getChildView opens the matching
 * manager, reads the record by id, closes the manager and fills a newly inflated row. Group
 * headers reuse convertView and show a "none" marker or an up/down glyph, depending on
 * getChildrenCount and whether the group is expanded.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.TopicsManager;
import com.belmelio.homeroom_library.database.discussiontopics.Topic;
import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;
import com.belmelio.homeroom_library.database.surveys.Survey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class CommunitySectionExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Order sets the group positions, and each title is also the key used in _listDataChild.
     */
    private final List<String> _listDataHeader; // header titles
    // child data in format of header title, child ids
    private final HashMap<String, List<Integer>> _listDataChild;

    public CommunitySectionExpandableListAdapter(Context context, List<String> listDataHeader,
                                                 HashMap<String, List<Integer>> listChildData) {
        this.context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // getChildrenCount reports 0 for a header with no map entry, so the list does not ask this
        // method for children of such a group.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Database id of a topic in group 0, or of a survey in any other group.
        final Integer id = (Integer) getChild(groupPosition, childPosition);
        View view;
        LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row type is chosen by position, not by header text, so the caller must put the
        // topics header first.
        if (groupPosition == 0) { // Discussion topic
            // convertView is ignored and a new row is inflated every time, so a recycled survey
            // row is never handed back as a topic row, or the reverse.
            view = infalInflater.inflate(R.layout.topics_list_item, null);
            TopicsManager topicsmanager = new TopicsManager(context);
            // The manager is opened and closed once per row, around the topic read and the
            // latest-message read.
            topicsmanager.open();
            Topic topic = topicsmanager.getTopic(id);
            TopicMessage last_message = topicsmanager.getLatestTopicMessageForTopic(id);
            topicsmanager.close();

            // Set the topic title text
            TextView titletext = (TextView) view.findViewById(R.id.topic_title);
            titletext.setText(topic.getTitle());

            // Set the topic date text
            TextView desctext = (TextView) view.findViewById(R.id.topic_latest_message_date);
            // A null latest message means the topic has no posts yet, so the "no posts" string is
            // shown instead.
            if (last_message != null) { // If there's been at least one post
                try {
                    // Parses timestamps shaped like yyyy-MM-dd'T'kk:mm:ss and re-emits them as
                    // "HH:mm on dd/MM/yyyy", with the time before the date.
                    SimpleDateFormat dateFormatin = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss", Locale.getDefault());
                    Date createdAt = dateFormatin.parse(last_message.getCreatedAt());
                    SimpleDateFormat dateFormatout = new SimpleDateFormat("HH:mm 'on' dd/MM/yyyy", Locale.ENGLISH);
                    desctext.setText(String.format(context.getResources().getString(R.string.community_section_last_post_with_date), last_message.getUsername(), dateFormatout.format(createdAt)));
                } catch ( Exception e ) {
                    desctext.setText(String.format(context.getResources().getString(R.string.community_section_last_post),
                            last_message.getUsername()));
                }
            } else {
                desctext.setText(R.string.community_section_no_posts);
            }

            // Set the topic FontAwesome icon
            TextView goto_icon = (TextView) view.findViewById(R.id.goto_icon);
            // The icon font is loaded from assets again for every row built.
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            goto_icon.setTypeface(font);
        } else { // survey
            view = infalInflater.inflate(R.layout.survey_list_item, null);
            SurveysManager surveymanager = new SurveysManager(context);
            surveymanager.open();
            Survey survey = surveymanager.getSurvey(id);
            surveymanager.close();

            // Set the survey title text
            TextView titletext = (TextView) view.findViewById(R.id.topic_title);
            titletext.setText(survey.getTitle());

            // Show the submitted marker for completed surveys
            if (survey.getIsCompleted().equals("true")) {
                TextView submittedtext = (TextView) view.findViewById(R.id.topic_submitted);
                submittedtext.setVisibility(View.VISIBLE);
            }

            // Set the survey FontAwesome icon
            TextView goto_icon = (TextView) view.findViewById(R.id.goto_icon);
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            goto_icon.setTypeface(font);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Integer> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
        // A header missing from the map counts as having no children.
        return (children != null ? children.size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (_listDataHeader != null ? this._listDataHeader.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // Header views are recycled, so every field below is set again on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_header, null);
        }
        RelativeLayout background = (RelativeLayout) convertView.findViewById(R.id.header_base);
        // Group 0 (topics) takes the notices colour and every other group takes the event colour.
        if (groupPosition == 0) {
            background.setBackgroundColor(ContextCompat.getColor(context, R.color.notices_color));
        } else {
            background.setBackgroundColor(ContextCompat.getColor(context, R.color.event_color));
        }
        TextView icontv = (TextView) convertView.findViewById(R.id.explisticontext);
        icontv.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        // if there are no topics/surveys to display
        if (getChildrenCount(groupPosition) == 0) {
            icontv.setText(R.string.list_expander_none);
        } else {
            Typeface font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
            icontv.setTypeface(font);
            if (isExpanded) { // if list is expanded
                icontv.setText(R.string.list_expander_up);
            } else { // if list is collapsed
                icontv.setText(R.string.list_expander_down);
            }
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle);
        lblListHeader.setTextColor(ContextCompat.getColor(context, android.R.color.white));

        return convertView;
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
