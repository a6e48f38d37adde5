/*
 * Feeds an ExpandableListView with notices grouped under section headers. The header list gives
 * the group order, and the map from header text to notes gives each group's children. Child rows
 * show a note's capitalised, optionally icon-prefixed title, its message, its date and an
 * attachment glyph, and unread notes are drawn bold on a pale background. Header rows show a note
 * count, how many of those notes are unread, and an expand or collapse glyph. The adapter stores
 * the caller's list and map references, and NoticesFragment builds a new adapter for each refresh.
 */
package com.belmelio.school_days;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelio.homeroom_library.database.notes.Note;

import java.util.HashMap;
import java.util.List;

class NoticesExpandableListAdapter extends BaseExpandableListAdapter
{
	private final Context _context;
	private final List<String> _listDataHeader; // header titles
	private final HashMap<String, List<Note>> _listDataChild;
	/**
	 * Section header strings from the same array NoticesFragment uses to build its headers.
	 * getGroupView looks up notes by period[groupPosition], which only works while header i equals
	 * period[i].
	 */
	private String[] period;

	public NoticesExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Note>> listDataChild)
	{
		_context = context;
		_listDataHeader = listDataHeader;
		_listDataChild = listDataChild;
		period = context.getResources().getStringArray(R.array.item_section_headers);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon)
	{
		// Maps the group's header text to its list, then indexes into it; a header missing from
		// the map makes this throw NullPointerException.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, which matches hasStableIds() returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final Note notice = (Note) getChild(groupPosition, childPosition);
		final Typeface font = Typeface.createFromAsset(_context.getAssets(), "fontawesome-webfont.ttf");

		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call instead of reusing convertView, so no styling from
		// an earlier note carries over. That is why the unread styling below needs no else branch.
		convertView = infalInflater.inflate(R.layout.notices_list_item, null);

		// TITLE
		TextView titletext = (TextView) convertView.findViewById(R.id.noteItemTitle);
		// Same capitalising as NoticeActivity: the title must have at least one character or
		// charAt(0) throws.
		StringBuilder sb = new StringBuilder(notice.getTitle());
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		String pre_icon_title = sb.toString();
		// Social types get their icon string and a space prefixed; every non-global type switches
		// the title to the icon font.
		if (!notice.getType().equals("global"))
		{
			switch (notice.getType())
			{
				case "twitter":
					pre_icon_title = _context.getResources().getString(R.string.twitter_icon) + " " + pre_icon_title;
					break;
				case "instagram":
					pre_icon_title = _context.getResources().getString(R.string.instagram_icon) + " " + pre_icon_title;
					break;
				case "facebook":
					pre_icon_title = _context.getResources().getString(R.string.facebook_icon) + " " + pre_icon_title;
					break;
			}

			titletext.setTypeface(font);
		}
		titletext.setText(pre_icon_title);

		// DESC
		TextView desctext = (TextView) convertView.findViewById(R.id.noteItemDesc);
		desctext.setText(notice.getMessage());

		// DATE
		TextView datetext = (TextView) convertView.findViewById(R.id.noteItemDate);
		datetext.setText(notice.getDate());
		
		// CONTAINER FOR COLOUR CHANGE IF UNREAD
		LinearLayout list_item_container = (LinearLayout) convertView.findViewById(R.id.list_item_container);
		
		// ATTACHMENT ICON
		TextView attachmenticon = (TextView) convertView.findViewById(R.id.noteItemAttachmentIcon);
		// Notes without a link leave the icon view as the layout defines it.
		if (notice.getUrlLink().length() > 0)
		{
			attachmenticon.setTypeface(font);
			attachmenticon.setText(R.string.attachment_icon);
		}
		
		// IF UNREAD MAKE IT STAND OUT
		if (notice.getIsRead().equals("false"))
		{
			// setTypeface with the current typeface keeps its family, so an icon-font title stays
			// in the icon font while turning bold.
			titletext.setTypeface(titletext.getTypeface(), Typeface.BOLD);
			desctext.setTypeface(desctext.getTypeface(), Typeface.BOLD);
			desctext.setTextColor(ContextCompat.getColor(_context, R.color.black75));
			datetext.setTypeface(datetext.getTypeface(), Typeface.BOLD);
			attachmenticon.setTypeface(attachmenticon.getTypeface(), Typeface.BOLD);
			
			// UNREAD HIGHLIGHT COLOR FOR LIST ITEM DETAILS AREA
			list_item_container.setBackgroundColor(ContextCompat.getColor(_context, R.color.notices_color_pale));
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<Note> children = this._listDataChild.get(this._listDataHeader.get(groupPosition));
		// A header with no entry in the map counts as an empty group instead of throwing.
		return children != null ? children.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this._listDataHeader != null ? this._listDataHeader.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		final String headerTitle = (String) getGroup(groupPosition);
		final LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.expandable_list_header, null);
		
		int unread_count = 0;
		int item_count = 0;
		// Counts the group's notes and how many of them have isRead "false"; for example, 5 notes
		// with 2 unread give item_count 5 and unread_count 2.
		List<Note> notes = _listDataChild.get(period[groupPosition]);
		if ((notes != null) && (notes.size() > 0))
		{
			item_count = notes.size();
			for (int i = 0; i < notes.size(); i++)
			{
				if (notes.get(i).getIsRead().equals("false"))
				{
					unread_count += 1;
				}
			}
		}
		TextView icontv = (TextView) convertView.findViewById(R.id.explisticontext);
		
		// Empty groups show only the "none" glyph, with no count.
		if (getChildrenCount(groupPosition) == 0)
		{
			icontv.setText(R.string.list_expander_none);
		}
		else
		{
			String action_icon;
			if (isExpanded)
			{
				action_icon = _context.getString(R.string.list_expander_up);
			}
			else
			{
				action_icon = _context.getString(R.string.list_expander_down);
			}
			String item_total = String.valueOf(item_count);
			if (unread_count > 0)
			{
				// With unread notes the text becomes "5 (2 Unread) " followed by the up or down
				// glyph; without any, it is just "5" and the glyph.
				item_total = item_count + " (" + unread_count + " Unread) ";
			}
			icontv.setText(item_total + action_icon);
		}

		TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
		
		if (unread_count > 0)
		{
			// A null typeface with BOLD gives the default family in bold.
			lblListHeader.setTypeface(null, Typeface.BOLD);
			lblListHeader.setTextColor(ContextCompat.getColor(_context, R.color.black75));
			icontv.setTextColor(ContextCompat.getColor(_context, R.color.black75));
		}
		
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
