package com.belmelio.school_days;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The navigation drawer: a ListView of the nav_drawer_items rows, with the community section
 * header at 0. A tapped row is handed to the activity's NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that holds this fragment.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position, boolean from_dash);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.white));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, false);
            }
        });
        mDrawerListView.setAdapter(new NavDrawerListAdapter(getActivity(),
                getResources().getStringArray(R.array.nav_drawer_items),
                getResources().getStringArray(R.array.nav_drawer_icons)));
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment manager gives the view the id of the <fragment> tag once it is created; the
        // sections look the list up as R.id.nav_drawer_list.
        mDrawerListView.setId(R.id.nav_drawer_list);
    }

    /**
     * Hooks the drawer to the activity's toolbar.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                android.R.string.ok, android.R.string.cancel);
        mDrawerLayout.addDrawerListener(toggle);
        // Pull-to-refresh is off while the drawer is out.
        final View swipeLayout = getActivity().findViewById(R.id.swipe_container);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                swipeLayout.setEnabled(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                swipeLayout.setEnabled(true);
            }
        });
        toggle.syncState();
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Closes the drawer and passes the position to the activity, which also keeps it as its
     * selection (0 while the dashboard shows).
     */
    public void selectItem(int position, boolean from_dash) {
        if (mDrawerLayout != null && mFragmentContainerView != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, from_dash);
        }
    }

    /**
     * Redraws the rows, so the header shows the current sign-in state.
     */
    public void notifyUpdate() {
        if (mDrawerListView != null) {
            ((NavDrawerListAdapter) mDrawerListView.getAdapter()).notifyDataSetChanged();
        }
    }
}
