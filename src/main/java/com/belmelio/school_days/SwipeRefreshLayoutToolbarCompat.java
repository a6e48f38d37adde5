/*
 * A SwipeRefreshLayout that decides, from whichever known list it contains, whether a downward
 * pull should scroll that list or start a refresh. canChildScrollUp looks the list ids up in a
 * fixed order and tests only the first one found: ExpandableListViews by their first child's
 * offset, RecyclerViews by their first completely visible position (an empty one is at the top).
 */
package com.belmelio.school_days;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Class which extends SwipeRefreshLayout so that it decides, from the list shown inside it,
 * whether the child can still scroll up before a swipe refresh is started.
 *
 */

public class SwipeRefreshLayoutToolbarCompat extends SwipeRefreshLayout {

    private final Context mcontext;


    public SwipeRefreshLayoutToolbarCompat(Context context) {
        super(context);
        mcontext = context;
    }

    public SwipeRefreshLayoutToolbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    @Override
    public boolean canChildScrollUp() {
        // First check for the help scroll view
        if (findViewById(R.id.help_scrollview) != null) {
            //scroll enabled
            return true;
        }
        // Next check for list views
        ExpandableListView list = null;
        if (findViewById(R.id.notices_list) != null) {
            list = (ExpandableListView) findViewById(R.id.notices_list);
        } else if(findViewById(R.id.events_list) != null) {
            list = (ExpandableListView) findViewById(R.id.events_list);
        } else if(findViewById(R.id.tasks_list) != null) {
            list = (ExpandableListView) findViewById(R.id.tasks_list);
        } else if(findViewById(R.id.info_list) != null) {
            //assume that this is a recycler view since we're using one of those for the info list
            //in this case we do a seperate check because of the different methods
            RecyclerView reclist = (RecyclerView) findViewById(R.id.info_list);
            LinearLayoutManager llm = (LinearLayoutManager) reclist.getLayoutManager();
            //If we're scrolled to the top already, or the list is empty, swipe refresh can take control
            return llm.getItemCount() > 0 && llm.findFirstCompletelyVisibleItemPosition() != 0;
        } else if(findViewById(R.id.alerts_list) != null) {
            //assume that this is a recycler view since we're using one of those for the alerts list
            //in this case we do a seperate check because of the different methods
            RecyclerView reclist = (RecyclerView) findViewById(R.id.alerts_list);
            LinearLayoutManager llm = (LinearLayoutManager) reclist.getLayoutManager();
            //If we're scrolled to the top already, or the list is empty, swipe refresh can take control
            return llm.getItemCount() > 0 && llm.findFirstCompletelyVisibleItemPosition() != 0;
        } else if (findViewById(R.id.community_section_list) != null) {
            list = (ExpandableListView) findViewById(R.id.community_section_list);
        }

        //check to see if we found anything
        if (list == null) {
            //default scroll disabled so we can grab the whole action
            return false;
        }

        //at the top only if the first item is shown and not shifted upwards
        if (list.getFirstVisiblePosition() == 0) {
            View c = list.getChildAt(0);
            // Example: the first row shifted up so its top is at -12 gives scrollY 12, so the list
            // can still scroll up; a top of 0 means it is at the top. An empty list, with no
            // child, also counts as at the top.
            int scrollY = (c == null) ? 0 : -c.getTop();
            return scrollY != 0;
        }
        return true;
    }
}
