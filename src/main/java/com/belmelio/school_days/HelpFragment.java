/*
 * Builds the help and settings screen. It shows a slider for the stored days-back value, a
 * notifications switch, a link to the onboarding screen, and a list of tags that can each be
 * switched on or off. Settings are read from the "schooldays_prefs" preferences, while changes to
 * notifications or tags are passed to the activity's fragment tagged "utility". The shared
 * swipe-to-refresh container is disabled here because this screen has no refresh action.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.util.List;

public class HelpFragment extends Fragment {

    /**
     * Drawer index for this screen, read from the arguments with 7 as the default; it is only
     * highlighted when above 0.
     */
    private int position = 0;
    private List<Tag> items;
    /**
     * Created in prepareListData and reopened by onCheckedChanged, so prepareListData must run
     * before any tag is toggled.
     */
    private TagManager tagmanager;
    private SharedPreferences sharedprefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments().getInt("position", 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.help_fragment, container, false);

        sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);

        Toolbar toolbar = getToolBar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.help_color));
            toolbar.setTitle("Help");
        }

        setNavDrawerSelected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.help_color));
        }

        final TextView days_slider_text = (TextView) rootView.findViewById(R.id.days_slider_text);
        SeekBar days_slider = (SeekBar) rootView.findViewById(R.id.days_slider);

        //add 1 because minimum value of 0 days is ignored, so we offset by 1
        int slider_current_value = sharedprefs.getInt("days_back_setting", 30) + 1;

        // The stored value equals the slider progress and the label shows one more, e.g. a stored
        // 30 sets progress 30 and shows "31"; a label value of 100, from progress 99, shows the
        // infinity icon instead.
        if (slider_current_value == 100) {
            days_slider_text.setText(getResources().getString(R.string.infinity_icon));
        } else {
            days_slider_text.setText(String.valueOf(slider_current_value));
        }

        days_slider.setProgress(slider_current_value - 1);

        days_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Saves only when the finger lifts, and stores the raw progress rather than the
                // displayed value, so dragging updates the label without writing preferences at
                // each step.
                sharedprefs.edit().putInt("days_back_setting", seekBar.getProgress()).apply();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //add 1 because minimum value of 0 days is ignored
                int value = progress + 1;

                // Uses the same rule as the initial label, so the text stays consistent while
                // dragging.
                if (value == 100) {
                    days_slider_text.setText(getResources().getString(R.string.infinity_icon));
                } else {
                    days_slider_text.setText(String.valueOf(value));
                }

            }

        });


        SwitchCompat notification_switch = (SwitchCompat) rootView.findViewById(R.id.notification_switch);

        // The initial state is set before the listener is attached, so showing the screen makes no
        // registration call; this fragment only reads the "notifications_active" flag and passes
        // each toggle to PushRegistration.
        notification_switch.setChecked(sharedprefs.getBoolean("notifications_active", true));

        notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //toggle notifications
                UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");
                utilityfragment.PushRegistration(isChecked);
            }
        });

        TextView helptext = (TextView) rootView.findViewById(R.id.help1);

        helptext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), OnBoarding.class);

                startActivity(i);
            }
        });

        SwipeRefreshLayoutToolbarCompat swipeLayout;
        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
        // The swipe container belongs to the activity and is shared with other screens, so it is
        // disabled here and any running spinner is stopped.
        swipeLayout.setEnabled(false);
        swipeLayout.setRefreshing(false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tags_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        prepareListData();

        // An empty tag list hides the RecyclerView and shows the "no tags" text instead.
        if (items.size() > 0) {
            TagsAdapter adapter = new TagsAdapter(getActivity(), items, this);
            recyclerView.setAdapter(adapter);

            //set view height according to number of tags
            int itemHeight = (int) UtilityMethods.dp_to_px(getActivity(), 48);
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            // Makes the list exactly as tall as its rows at 48dp each, e.g. 3 tags give 144dp
            // converted to pixels.
            layoutParams.height = itemHeight * items.size();
        } else {
            //hide tags list
            recyclerView.setVisibility(View.GONE);

            //display 'no tags' textview
            TextView no_tags_tv = (TextView) rootView.findViewById(R.id.tags_no_tags);
            no_tags_tv.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    private Toolbar getToolBar() {

        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    private void setNavDrawerSelected() {
        //if not a Homeroom activity
        if (position > 0) {
            MainActivity.setSelected(position);
            NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

            //if the navigation drawer exists, we set the currently selected item, so it's highlighted
            if (mNavigationDrawerFragment.getView() != null) {
                ListAdapter nav_drawer_list_adapter = ((ListView) mNavigationDrawerFragment.getView()).getAdapter();
                if (nav_drawer_list_adapter != null) {
                    ((NavDrawerListAdapter) nav_drawer_list_adapter).setSelectedItem(position);
                }
            }
        }
    }

    /**
     * Loads every tag within one open/close session and leaves tagmanager set for later updates.
     */
    private void prepareListData() {

        tagmanager = new TagManager(getActivity());
        tagmanager.open();
        items = tagmanager.getAllTags();
        tagmanager.close();
    }

    /**
     * Stores the switch state on the tag as the string "true" or "false", writes the tag back to
     * the database, then calls the utility fragment's UpdateTags.
     */
    public void onCheckedChanged(boolean isChecked, Tag item) {
        item.setActive(isChecked + "");
        tagmanager.open();
        tagmanager.updateTag(item);
        tagmanager.close();

        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");
        utilityfragment.UpdateTags();
    }

}
