/*
 * Runs a six-panel first-launch walkthrough in a ViewPager. Each panel is a PanelFragment built by
 * SectionsPagerAdapter. A page-change listener keeps the dot indicators, the background colour and
 * the Skip/Next/Finish buttons in step with the current panel, and current_page is shared between
 * that listener and the Next button. Panel 4 opens the registration page at the server URL, and
 * panel 5 lists tags from TagManager so the user can switch each one on or off. Skip and Finish
 * both store "onboarding_complete" = true in shared preferences and close the activity.
 */
package com.belmelio.school_days;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelio.homeroom_library.UtilityMethods;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.util.List;

public class OnBoarding extends AppCompatActivity {

    // View pager for onboarding panels
    private ViewPager mViewPager;

    // Number of panels in ViewPager
    private final int total_pages = 6;

    // Page indicators (dots)
    private ImageView[] page_indicators;

    // Holds current active panel number; default value is 0
    private static int current_page = 0;

    // Button to skip past the onboarding process
    private Button mSkipBtn;

    // Button to advance to the next panel
    private ImageButton mNextBtn;

    // Button to finish onboarding process
    private Button mFinishBtn;

    // Server URL for the link in onboarding panel 4
    private static String theURL;

    /**
     * Wires the pager, the dots and the buttons. Colours, listeners and the preferences handle are
     * all captured as finals by the anonymous listeners below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Drawing behind a translucent status bar is only possible from Lollipop, so older devices
        // keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black20));
        }
        setContentView(R.layout.activity_onboarding);

        // Create the adapter that will return a fragment for each of the
        // onboarding panels.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A fresh start begins at the first panel; a recreation keeps the static current_page.
        if (savedInstanceState == null) current_page = 0;

        // Set up buttons
        mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
        mSkipBtn = (Button) findViewById(R.id.intro_btn_skip);
        mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);

        // Set up page indicator images (dots)
        ImageView p0 = (ImageView) findViewById(R.id.intro_indicator_0);
        ImageView p1 = (ImageView) findViewById(R.id.intro_indicator_1);
        ImageView p2 = (ImageView) findViewById(R.id.intro_indicator_2);
        ImageView p3 = (ImageView) findViewById(R.id.intro_indicator_3);
        ImageView p4 = (ImageView) findViewById(R.id.intro_indicator_4);
        ImageView p5 = (ImageView) findViewById(R.id.intro_indicator_5);
        // The array order must match page order, because listeners index it directly by pager
        // position.
        page_indicators = new ImageView[]{p0, p1, p2, p3, p4, p5};

        // Index 0 (grey) is the inactive dot colour and index 1 (black) is the active one; both
        // listeners rely on this order.
        int darkcol1 = ContextCompat.getColor(this, android.R.color.darker_gray);
        int darkcol2 = ContextCompat.getColor(this, android.R.color.black);
        final int[] darkcolList = {darkcol1, darkcol2};
        // Each dot's background must be a GradientDrawable for this cast to succeed; only the dot
        // at current_page starts black.
        for (int i = 0; i < page_indicators.length; i++)
            ((GradientDrawable) page_indicators[i].getBackground()).setColor((i == current_page) ? darkcolList[1] : darkcolList[0]);

        // Change background color to fade from one color to next
        final int[] colorList = getBackgroundColors(this);
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        // Declares all of the pager's visual and button state as a function of scroll position, so
        // swipes and Next taps behave the same.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the current panel's colour with the next one by positionOffset. On the
                // last panel (position 5) both ends are the same entry, so the read stays within
                // the six-entry array. Example: at position 2, offset 0.25, the result is 25% of
                // the way from colorList[2] to colorList[3].
                int colorUpdate = (int) evaluator.evaluate(positionOffset, colorList[position], colorList[position == 5 ? position : position + 1]);
                mViewPager.setBackgroundColor(colorUpdate);

                // Also fade the page indicators
                int incomingcolor = (int) evaluator.evaluate(positionOffset, darkcolList[0], darkcolList[1]);
                int outgoingcolor = (int) evaluator.evaluate(positionOffset, darkcolList[1], darkcolList[0]);

                // The incoming dot is the one after position. Example: at position 2, offset 0.25,
                // dot 3 is 25% grey-to-black and dot 2 is 25% black-to-grey. At position 5,
                // altered_position is 6, so only dot 5 is tinted.
                int altered_position = position + 1;
                if (altered_position != page_indicators.length)
                    ((GradientDrawable) page_indicators[altered_position].getBackground()).setColor(incomingcolor);
                ((GradientDrawable) page_indicators[altered_position - 1].getBackground()).setColor(outgoingcolor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps current_page in line with swipes so the Next button advances from the
                // panel actually shown.
                current_page = position;

                // Modify button states as appropriate for current panel
                mNextBtn.setVisibility((position == 5) ? View.GONE : View.VISIBLE);
                mFinishBtn.setVisibility((position == 5 ? View.VISIBLE : View.GONE));
                mSkipBtn.setVisibility((position == 5 ? View.GONE : View.VISIBLE));

                // Modify page indicators for active panel
                for (int indicator = 0; indicator < page_indicators.length; ++indicator)
                    ((GradientDrawable) page_indicators[indicator].getBackground()).setColor((indicator == position) ? darkcolList[1] : darkcolList[0]);

            }
        });
        // Restores the page once the listener above can set the buttons and dots to match it.
        mViewPager.setCurrentItem(current_page);

        // The same handle is shared by the Skip and Finish handlers.
        final SharedPreferences settings = getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);

        // Loaded here so the static field is filled before any panel 4 link can be tapped.
        theURL = getResources().getString(R.string.server_url);

        // Go to the next fragment / panel when the "next" button is clicked
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is hidden on panel 5, so taps come from panels 0–4 and the index stays
                // within the six pages. onPageSelected then writes the same value back.
                current_page += 1;
                mViewPager.setCurrentItem(current_page, true);
            }
        });

        // Record that onboarding was completed when skip is tapped & end this activity
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes asynchronously; the flag is the same whether the user skipped or
                // finished.
                settings.edit().putBoolean("onboarding_complete", true).apply();
                OnBoarding.this.finish();
            }
        });

        // Record completion and end this activity when finish (replacing "skip") is pressed
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.edit().putBoolean("onboarding_complete", true).apply();
                OnBoarding.this.finish();
            }
        });

    }

    // Background color for each panel (currently all white)
    private static int[] getBackgroundColors(Context context) {
        // One colour per panel, indexed by pager position in onPageScrolled, so the length must
        // stay at total_pages.
        int[] c = new int[]{ContextCompat.getColor(context, android.R.color.white), ContextCompat.getColor(context, android.R.color.white), ContextCompat.getColor(context, android.R.color.white), ContextCompat.getColor(context, android.R.color.white), ContextCompat.getColor(context, android.R.color.white), ContextCompat.getColor(context, android.R.color.white)};
        return c;
    }


    /**
     * A fragment showing one onboarding panel.
     */
    public static class PanelFragment extends Fragment {
        /**
         * The fragment argument representing the panel number for a
         * fragment.
         */
        private static final String PANEL_NUMBER = "panel_number";

        /**
         * An empty public constructor is required so the framework can recreate the fragment;
         * state is passed through arguments instead.
         */
        public PanelFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given panel
         * number.
         */
        public static PanelFragment newInstance(int panelNumber) {
            // The panel number travels in the arguments bundle so it survives fragment recreation.
            PanelFragment fragment = new PanelFragment();
            Bundle args = new Bundle();
            args.putInt(PANEL_NUMBER, panelNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Inflate proper layout based on fragment/panel number
            View rootView;
            // Panel numbers run 1–6 (pager position + 1). Any other value falls back to panel 2's
            // layout.
            switch (getArguments().getInt(PANEL_NUMBER)) {
                case 1:
                    rootView = inflater.inflate(R.layout.onboarding_panel_1_fragment, container, false);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.onboarding_panel_2_fragment, container, false);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.onboarding_panel_3_fragment, container, false);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.onboarding_panel_4_fragment, container, false);

                    // Set up clickable link to the registration page
                    TextView cslink = (TextView) rootView.findViewById(R.id.cs_link);

                    // Opens the server URL with "register" appended in whatever app handles
                    // ACTION_VIEW for that URI.
                    cslink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(theURL + "register"));
                            startActivity(i);
                        }
                    });
                    break;
                case 5:
                    rootView = inflater.inflate(R.layout.onboarding_panel_5_fragment, container, false);

                    // Set up recycler view to allow user to toggle tags
                    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.tags_list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // set vertical list (actually default)
                    recyclerView.setLayoutManager(layoutManager);

                    // Retrieve list of all tags
                    TagManager tagmanager = new TagManager(getActivity());
                    // The tag list is read once when the view is created, and the manager is
                    // closed straight after.
                    tagmanager.open();
                    final List<Tag> items = tagmanager.getAllTags();
                    tagmanager.close();

                    // Set adapter for recycler view
                    if (items.size() > 0) {
                        // Passes this fragment so the adapter can report toggles back through
                        // onCheckedChanged.
                        TagsAdapter adapter = new TagsAdapter(getActivity(), items, this);
                        recyclerView.setAdapter(adapter);

                        // size RecyclerView to fit all items
                        int height_list_item = 48;
                        int height = (int) UtilityMethods.dp_to_px(getActivity(), height_list_item);
                        recyclerView.getLayoutParams().height = height * items.size();
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        TextView no_tags = (TextView) rootView.findViewById(R.id.tags_no_tags);
                        no_tags.setVisibility(View.VISIBLE);
                    }

                    break;

                case 6:
                    rootView = inflater.inflate(R.layout.onboarding_panel_6_fragment, container, false);
                    break;
                default:
                    rootView = inflater.inflate(R.layout.onboarding_panel_2_fragment, container, false);
            }
            return rootView;
        }

        /**
         * Called by the tags adapter when a tag is toggled. It stores "true" or "false" as text
         * and writes the tag straight away, opening a fresh TagManager on each call.
         */
        public void onCheckedChanged(boolean isChecked, Tag item) {
            // Store desired visibility of tag in db
            item.setActive(Boolean.toString(isChecked));

            // Save tag visibility to db
            TagManager tagmanager = new TagManager(getActivity());
            tagmanager.open();
            tagmanager.updateTag(item);
            tagmanager.close();

        }


    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the onboarding panels.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Non-static inner class so getCount can read the activity's total_pages.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Converts the 0-based pager position to the 1-based panel number that PanelFragment
         * switches on.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PanelFragment (defined as a static inner class above).
            return PanelFragment.newInstance(position + 1);
        }

        // The total number of pages
        @Override
        public int getCount() {
            return total_pages;
        }

    }

}
