/*
 * Shows all notices in an expandable list, bucketed by date into four groups: future, tomorrow,
 * today and earlier. prepareListData builds the groups, and a fresh NoticesExpandableListAdapter
 * wraps them in onCreateView, in onResume and after each data refresh. Which groups are open is
 * kept in shared preferences as a string of group-index digits; the expand and collapse listeners
 * update it and ExpandGroups replays it. Pull-to-refresh and a launch from a notification ask the
 * fragment tagged "utility" to update notices. DataUpdated then stops the spinner and either opens
 * the notified notice or rebuilds the list. The menu action calls markAllNotesRead and refreshes
 * the same way.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.NotesManager;
import com.belmelio.homeroom_library.database.notes.Note;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NoticesFragment extends Fragment
{
	private SharedPreferences sharedprefs;
	private NoticesExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	private List<String> listDataHeader;
	private HashMap<String, List<Note>> listDataChild;
	private NotesManager notesmanager;
	private String[] period;
	/**
	 * Read from preferences in onCreateView; while it is true, DataUpdated opens the note whose id
	 * was stored for the notification.
	 */
	private boolean launched_from_notification = false;
	private SwipeRefreshLayoutToolbarCompat swipeLayout;
	/**
	 * Navigation drawer index for this screen, replaced in onCreate by the "position" argument,
	 * which defaults to 3.
	 */
	private int position = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sharedprefs = getActivity().getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE);
		setHasOptionsMenu(true);
		
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// bundle.
		position = getArguments().getInt("position", 3);
		
		// SECTION NAMES FOR HEADERS
		period = getResources().getStringArray(R.array.item_section_headers);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("mine", "Notices OnCreateView");

		// CLEAR NOTIFICATIONS FOR NOTICES AND RESET COUNT
		NotificationManagerCompat manager = NotificationManagerCompat.from(getActivity());
		// notification id used for notices
		manager.cancel(1);
		// Zeroes the stored notice notification count alongside cancelling the notification
		// itself.
		sharedprefs.edit().putInt("note_notif_count", 0).apply();
		
		// STANDARDS
		View rootView = inflater.inflate(R.layout.notices_fragment, container, false);
		// The toolbar belongs to the host activity, so it is looked up there and may be absent.
		Toolbar toolbar = getToolBar();
		if (toolbar != null)
		{
			Log.d("mine", "setting toolbar");
			toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.notices_color));
			toolbar.setTitle("Notices");
		}
		setNavDrawerSelected();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.notices_color));
		}
		
		// EXPANDABLE ITEM LIST
		prepareListData();
		expListView = (ExpandableListView) rootView.findViewById(R.id.notices_list);
		
		// REMOVE GROUP INDICATOR AS HANDLED BY CUSTOM ARROW ICONS
		expListView.setGroupIndicator(null);
		
		// Built after prepareListData so the adapter receives the newly created header list and
		// map.
		listAdapter = new NoticesExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
		listAdapter.notifyDataSetChanged();
		expListView.setAdapter(listAdapter);
		// Expansion is restored only after setAdapter, because expandGroup needs the adapter's
		// groups.
		ExpandGroups();
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				Intent i = new Intent(getActivity(), NoticeActivity.class);
				// Passes the note's id as the "noteid" extra that NoticeActivity reads.
				i.putExtra("noteid", ((Note) listAdapter.getChild(groupPosition, childPosition)).getId());
				startActivity(i);
				
				return true;
			}
		});
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
		{
			@Override
			public void onGroupExpand(int groupPosition)
			{
				// remember expanded group indexes
				String expanded = sharedprefs.getString("notices_list_expanded_items", "1");
				// The stored string holds one digit per open group and defaults to "1" when never
				// saved. A single-digit contains check is exact because the groups run only from 0
				// to 3; for example, "1" plus expanding group 3 gives "13".
				if (!expanded.contains(String.valueOf(groupPosition)))
				{
					expanded = expanded + String.valueOf(groupPosition);
					sharedprefs.edit().putString("notices_list_expanded_items", expanded).apply();
				}
			}
		});
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
		{
			@Override
			public void onGroupCollapse(int groupPosition)
			{
				String expanded = sharedprefs.getString("notices_list_expanded_items", "1");
				if (expanded.contains(String.valueOf(groupPosition)))
				{
					// Removes that digit, so "13" with group 1 collapsed leaves "3"; an empty
					// string reopens no group.
					expanded = expanded.replace(String.valueOf(groupPosition), "");
					sharedprefs.edit().putString("notices_list_expanded_items", expanded).apply();
				}
			}
		});
		
		// REFRESH
		swipeLayout = (SwipeRefreshLayoutToolbarCompat) getActivity().getWindow().getDecorView().findViewById(R.id.swipe_container);
		// The swipe container lives in the activity's window rather than in this fragment's view,
		// hence the decor view lookup; its spinner starts off.
		swipeLayout.setRefreshing(false);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				Log.d("mine", "notices onrefresh");
				updateData();
			}
		});

		// IF LAUNCHED FROM NOTIFICATION GO DIRECTLY TO ITEM AND DO REFRESH
		// BUT DELETE IMMEDIATELY FROM SHAREDPREFS - CAN CREATE LOOP
		launched_from_notification = sharedprefs.getBoolean("launched_from_notif", false);
		if (launched_from_notification)
		{
			// The preference is cleared before updateData runs, but the field stays true so
			// DataUpdated knows to open the notified item.
			sharedprefs.edit().putBoolean("launched_from_notif", false).apply();
			swipeLayout.setRefreshing(true);
			updateData();
		}

		return rootView;
	}
	
	// GET TOOLBAR
	private Toolbar getToolBar()
	{
		return (Toolbar) getActivity().findViewById(R.id.toolbar);
	}
	
	// SET DRAWER ITEM AS SELECTED
	private void setNavDrawerSelected()
	{
		// Positions of 0 or less skip drawer highlighting.
		if (position > 0)
		{
			MainActivity.setSelected(position);
			// GET NAV DRAWER FRAGMENT
			NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
			// The drawer fragment must exist, or the getView call throws. Its view is cast to
			// ListView and its adapter to NavDrawerListAdapter.
			if (mNavigationDrawerFragment.getView() != null)
			{
				// GET INDIVIDUAL LIST ADAPTER
				ListAdapter nav_drawer_list_adapter = ((ListView) mNavigationDrawerFragment.getView()).getAdapter();
				if (nav_drawer_list_adapter != null)
				{
					// SET ITEM AS SELECTED
					((NavDrawerListAdapter) nav_drawer_list_adapter).setSelectedItem(position);
				}
			}
		}
	}
	
	@Override
	public void onResume()
	{
		Log.d("mine", "notices onResume");
		
		// PREPARE THE GROUPS AGAIN AND THEIR CHILDREN
		prepareListData();
		
		// Rebuilds from the database instead of updating the old adapter, so notes marked read in
		// NoticeActivity show as read on return. expListView must already be set by onCreateView.
		listAdapter = new NoticesExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
		listAdapter.notifyDataSetChanged();
		expListView.setAdapter(listAdapter);
		ExpandGroups();
		
		super.onResume();
	}
	
	private void updateData()
	{
		Log.d("mine", "notices updateData()");
		UtilityFragment utilityfragment = (UtilityFragment) getActivity().getSupportFragmentManager().findFragmentByTag("utility");
		// Without a fragment tagged "utility", no update is requested.
		if (utilityfragment != null)
		{
			Log.d("mine", "Notice Fragment calling utilityfragment noticeUpdate");
			utilityfragment.noticeUpdate();
		}
	}
	
	/**
	 * Stops the spinner. It then either opens the notice stored under "note_notif_item_id",
	 * resetting that key to -1 so it opens only once, or rebuilds the list.
	 */
	public void DataUpdated()
	{
		Log.d("mine", "notices DataUpdated");
		swipeLayout.setRefreshing(false);
		if ((launched_from_notification) && (sharedprefs.getInt("note_notif_item_id", -1) != -1))
		{
			Intent i = new Intent(getActivity(), NoticeActivity.class);
			i.putExtra("noteid", sharedprefs.getInt("note_notif_item_id", -1));
			sharedprefs.edit().putInt("note_notif_item_id", -1).apply();
			startActivity(i);
		}
		else
		{
			// Calls onResume directly to reuse its rebuild of the data and adapter.
			onResume();
		}
	}
	
	private void ExpandGroups()
	{
		if (expListView != null)
		{
			String expanded = sharedprefs.getString("notices_list_expanded_items", "1");
			for (char position : expanded.toCharArray())
			{
				// Each stored character is parsed as one group index; a non-digit character would
				// make parseInt throw.
				expListView.expandGroup(Integer.parseInt(Character.toString(position)), true);
			}
		}
	}
	
	private void prepareListData()
	{
		// New containers are made on each call, so an adapter built earlier keeps pointing at its
		// old data.
		listDataHeader = new ArrayList<>();
		listDataChild = new HashMap<>();
		// item_section_headers needs at least four entries, and their order fixes the group order.
		listDataHeader.add(period[0]);
		listDataHeader.add(period[1]);
		listDataHeader.add(period[2]);
		listDataHeader.add(period[3]);
		
		List<Note> earlier = new ArrayList<>();
		List<Note> today = new ArrayList<>();
		List<Note> tomorrow = new ArrayList<>();
		List<Note> future = new ArrayList<>();
		
		notesmanager = new NotesManager(getActivity());
		notesmanager.open();
		List<Note> notices = notesmanager.getAllNotes(true);
		notesmanager.close();
		
		// Today and tomorrow are formatted in this pattern so they can be compared directly with
		// each note's date string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		Calendar cal = Calendar.getInstance();
		String date_today = dateFormat.format(cal.getTime());
		cal.add(Calendar.DATE, 1);
		String date_tomorrow = dateFormat.format(cal.getTime());
		
		for (int i = 0; i < notices.size(); i++)
		{
			Note notice = notices.get(i);
			
			String noticedatestring = notice.getDate();
			
			if (noticedatestring.equals(date_today))
			{
				today.add(notice);
			}
			else
			{
				try
				{
					Date date_notice = dateFormat.parse(noticedatestring);
					// A parsed date is midnight of its day, so any day before today is before now
					// and goes to earlier. Tomorrow and later are after now: tomorrow's string
					// goes to tomorrow and everything else to future.
					if (date_notice.before(new Date()))
					{
						earlier.add(notice);
					}
					else if (noticedatestring.equals(date_tomorrow))
					{
						tomorrow.add(notice);
					}
					else
					{
						future.add(notice);
					}
				}
				catch (ParseException e)
				{
					// A date that fails to parse is logged, and the note is left out of every
					// group.
					e.printStackTrace();
				}
			}
		}
		
		// Group 0 holds future notes and group 3 earlier ones, so the list runs from latest to
		// oldest.
		listDataChild.put(listDataHeader.get(0), future);
		listDataChild.put(listDataHeader.get(1), tomorrow);
		listDataChild.put(listDataHeader.get(2), today);
		listDataChild.put(listDataHeader.get(3), earlier);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.mark_all_read_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		if (item.getItemId() == R.id.mark_all_read)
		{
			// MARK ALL NOTICES AS READ
			Log.d("mine", "notice menu - marking now");
			notesmanager = new NotesManager(getActivity());
			notesmanager.open();
			// markAllNotesRead returns a count, which the toast below reports.
			int marked = notesmanager.markAllNotesRead();
			notesmanager.close();

			// The DataUpdated call below rebuilds the list, or opens a notified notice if a
			// notification launch left an id stored.
			Log.d("mine", "notice menu - marked - " + marked);
			// QUICK DATA REFRESH
			DataUpdated();

			Toast.makeText(getActivity(), marked + " Notices marked as read", Toast.LENGTH_SHORT).show();

			result = true;
		}
		
		// Returns false for other items so the host can handle them.
		return result;
	}
}
