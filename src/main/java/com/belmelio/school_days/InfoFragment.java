/*
 * Shows the saved info links as a tappable list, or a separate layout when there are none.
 * onCreate reads the drawer position, and onCreateView colours the activity's toolbar and status
 * bar, marks the drawer row and binds the activity's shared swipe layout to ask the "utility"
 * fragment for a refresh. It then loads the rows and picks a layout by their count. onResume
 * reloads the rows and attaches a new InfoAdapter. MainActivity calls DataUpdated after a refresh;
 * it repeats that reload, rebuilds the view if the count crossed between none and some, and stops
 * the spinner.
 */
package com.belmelio.school_days;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.InfoManager;
import com.belmelio.homeroom_library.database.info.InfoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoFragment extends Fragment implements InfoAdapter.ItemClickListener {

    /**
     * Rows for the adapter, each a map holding "title" and "url". prepareListData replaces the
     * whole list, so after the first load it is never null, though it may be empty.
     */
    private ArrayList<Map<String, String>> items;

    /**
     * Null while the no-items layout is shown. onResume and DataUpdated use this null to tell
     * which layout is up.
     */
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreate, with 5 as the default; setNavDrawerSelected skips all
     * drawer work when it is 0 or less.
     */
    private int position = 0; //for nav drawer fragment selected item
    /**
     * Belongs to the activity's layout, not to this fragment's view, so every section rebinds its
     * refresh listener.
     */
    private SwipeRefreshLayoutToolbarCompat swipeLayout;

    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments bundle or this throws; MainActivity supplies one with "position" set
        // to 5 when it creates this fragment.
        position = getArguments().getInt("position", 5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("mine", "Info OnCreateView");

        Toolbar toolbar = getToolBar();

        //change the ActionBar color
        if (toolbar != null) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.info_color));
            toolbar.setTitle("Info");
        }
        setNavDrawerSelected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.info_color));
        }

        // Found through the window's decor view because the container is in the activity layout.
        // setRefreshing(false) clears the spinner that MainActivity.onCreate starts.
        swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d("mine","info onrefresh");
                // Only asks for new data; the spinner stays on until MainActivity routes the
                // result to DataUpdated.
                updateData();
            }
        });

        // Must run before the layout choice below, which depends on the item count just read.
        prepareListData();

        View rootView;
        // The layout is chosen once per view creation; DataUpdated makes the view again when
        // items come or go.
        if(items.size() < 1) {
            rootView = inflater.inflate(R.layout.info_fragment_no_items, container, false);
            // Clearing the field keeps onResume from binding an adapter to a list that a replaced
            // view held.
            recyclerView = null;
        }
        else {
            //Let's retrieve the list view from the XML file
            rootView = inflater.inflate(R.layout.info_fragment, container, false);
            // The adapter is attached later, in onResume, which runs after this view exists.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.info_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }
        return rootView;
    }

    private Toolbar getToolBar() {
        // Looked up in the activity's layout; may be null, and the caller checks for that.
        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }


    private void setNavDrawerSelected() {

        // Keeps the activity's static selection and the drawer highlight on this section, even
        // when it is shown again by Back.
        if(position > 0) {
            // Sets the activity's static selection, which restoreActionBar uses to pick the title.
            MainActivity.setSelected(position);
            NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            ListView nav_drawer_listview;
            // The drawer's view may not exist yet. The casts assume its root view is a ListView
            // backed by a NavDrawerListAdapter.
            if (mNavigationDrawerFragment.getView() != null) {
                nav_drawer_listview = (ListView) mNavigationDrawerFragment.getView();
                ListAdapter nav_drawer_list_adapter = nav_drawer_listview.getAdapter();
                if(nav_drawer_list_adapter != null)
                    ((NavDrawerListAdapter) nav_drawer_list_adapter).setSelectedItem(position);
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("mine", "info onResume");
        // Reloads from the database each time, so rows written by a refresh appear. With the
        // no-items layout the adapter is built but never attached.
        prepareListData();

        // create an Object for Adapter
        InfoAdapter adapter = new InfoAdapter(getActivity(), items, this);

        if(recyclerView != null)
            recyclerView.setAdapter(adapter);

        super.onResume();
    }

    private void updateData(){
        Log.d("mine", "info updateData()");

        // Fetch the Utility Fragment
        UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");
        // The tag is the one MainActivity.onCreate adds the fragment under; if no such fragment is
        // found, no refresh runs.
        if(utilityfragment != null) {
            //Telling the UtilityFragment to execute info updating code
            Log.d("mine", "info Fragment calling utilityfragment eventUpdate");
            utilityfragment.infoUpdate();
        }
        // Do not need to turn off refresh here because it is done in the DataUpdated()
    }

    public void DataUpdated() {
        Log.d("mine", "info DataUpdated");
        // A direct call rather than a lifecycle step: it only reloads the rows and rebinds a fresh
        // adapter.
        onResume();
        // The no-items layout has no list, so the view is made again when the count moves
        // between none and some. A fragment in the back stack makes its view when it is shown.
        if (isAdded() && (recyclerView == null) != items.isEmpty()) {
            // Example: the no-items layout is up (recyclerView null, so true) and a refresh brings
            // 3 rows (isEmpty false). The values differ, so detach and attach destroy the view and
            // rerun onCreateView, which inflates the list layout. commitAllowingStateLoss lets
            // this run even after the activity's state is saved.
            getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
        }
        // Ends the spinner whether it came from a pull or from the activity's launch.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void itemClicked(String url) {
        // The URL comes from the tapped row.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            // When no installed app handles the URI, the catch shows a short toast instead of
            // letting the exception escape.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.link_not_opened, Toast.LENGTH_SHORT).show();
        }
    }



    /*
     * Preparing the list data
     */
    private void prepareListData() {

        // A new list each time, so an adapter built earlier keeps its old rows until it is
        // replaced in onResume.
        items = new ArrayList<>();

        // The manager is opened and closed around a single query; rows keep the order
        // getAllInfoItems returns.
        InfoManager infomanager = new InfoManager(getActivity());
        infomanager.open();
        List<InfoItem> infoitems = infomanager.getAllInfoItems();
        infomanager.close();

        for (int i = 0; i < infoitems.size(); i++) {
            InfoItem info = infoitems.get(i);
            items.add(putData(info.getTitle(), info.getUrl()));
        }
    }

    private HashMap<String, String> putData(String title, String url) {
        // The key names here must match what the adapter reads from each row.
        HashMap<String, String> item = new HashMap<>();
        item.put( "title", title );
        item.put( "url", url );
        return item;
    }


}
