/*
 * Shows one notice in full. onCreate reads the note id passed as the "noteid" extra and loads that
 * note through NotesManager, marking it read in the same open session. It then fills in the title,
 * message, date, an optional link card and tag chips from that note. Tags come from TagManager as
 * ids linked to the note; each is resolved and inflated into a coloured chip inside the
 * FlowLayout. The up button and the pause hook only control how the screen closes and animates,
 * and the remaining overrides just log lifecycle events.
 */
package com.belmelio.school_days;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelio.homeroom_library.database.NotesManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.notes.Note;
import com.belmelio.homeroom_library.database.tag.Tag;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class NoticeActivity extends AppCompatActivity
{
	/**
	 * Id of the note to show; it stays 0 when the starting intent has no extras, and that 0 is
	 * still passed to getNote.
	 */
	private int noteID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("homeroom", "onCreate()");
		super.onCreate(savedInstanceState);

		// Load Fawesome Font
		final Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		
		setContentView(getLayoutResource());

		// VIEW SETUP FROM DEFAULT
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.notices_color));
		}
		// setStatusBarColor exists only from Lollipop (API 21), so older devices keep the theme's
		// status bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.notices_color));
		}
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Notices");
		}
		
		// GATHER PASSED NOTICE ID
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			noteID = extras.getInt("noteid");
		}
		
		// GATHER NOTE DATA
		final Note notice;
		NotesManager notesmanager = new NotesManager(this);
		// The note is fetched and marked read while one connection is open, then the connection is
		// closed before any view work. Opening this screen is what clears the unread styling the
		// list adapter applies.
		notesmanager.open();
		notice = notesmanager.getNote(noteID);
		notesmanager.markNoteRead(noteID);
		notesmanager.close();
		
		// FILL IN VIEW

		// TITLE (will have social icons)
		TextView titletext = (TextView) findViewById(R.id.title_text);
		// Upper-cases only the first character of the title; the title needs at least one
		// character, since charAt(0) on an empty builder throws.
		StringBuilder sb = new StringBuilder(notice.getTitle());
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		String pre_icon_title = sb.toString();
		// Non-global notices get a social icon prefix: type "twitter" with title "trip" becomes
		// the twitter_icon string, a space and "Trip". Other non-global types keep the plain title
		// but still get the icon font.
		if (!notice.getType().equals("global"))
		{
			switch (notice.getType())
			{
				case "twitter":
					pre_icon_title = getResources().getString(R.string.twitter_icon) + " " + pre_icon_title;
					break;
				case "instagram":
					pre_icon_title = getResources().getString(R.string.instagram_icon) + " " + pre_icon_title;
					break;
				case "facebook":
					pre_icon_title = getResources().getString(R.string.facebook_icon) + " " + pre_icon_title;
					break;
			}

			// The icon strings only render as glyphs in the FontAwesome typeface loaded above, so
			// the whole title switches to it.
			titletext.setTypeface(font);
		}
		titletext.setText(pre_icon_title);

		// DESCRIPTION
		TextView desctext = (TextView) findViewById(R.id.desc_text);
		desctext.setText(notice.getMessage());

		// DATE
		TextView datetext = (TextView) findViewById(R.id.date_text);
		datetext.setText(notice.getDate());

		// ATTACHMENT
		final CardView attachmentcard = (CardView) findViewById(R.id.attachment_card);
		TextView attachmenticon = (TextView) findViewById(R.id.attachmenticon);
		// An empty link hides the card entirely; otherwise the card opens the link and its icon
		// uses the icon font.
		if (notice.getUrlLink().length() > 0)
		{
			final String url = notice.getUrlLink();
			attachmenticon.setTypeface(font);
			attachmentcard.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Uri.parse does not check the link, so a link with no app to open it makes
					// startActivity throw; the user is told instead.
					i.setData(Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(NoticeActivity.this, R.string.link_not_opened, Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Social notices relabel the card with the social attachment string, while global ones
			// keep the layout's text.
			if (!notice.getType().equals("global"))
			{
				TextView btn_text = (TextView) findViewById(R.id.attachment_text);
				btn_text.setText(getResources().getString(R.string.notice_attachment_str_social));
			}
		} else
		{
			attachmentcard.setVisibility(View.GONE);
		}

		// TAGS
		FlowLayout tagcontainer = (FlowLayout) findViewById(R.id.tag_container);
		TagManager tagmanager = new TagManager(this);
		tagmanager.open();
		// Ids of tags attached to this note, looked up with item type "Note". TagManager stays
		// open through the loop because each id is resolved with getTag.
		List<Integer> tag_ids = tagmanager.getAllTagIdsForItem(notice.getId(), "Note");

		for (int i = 0; i < tag_ids.size(); i++)
		{
			Tag tag = tagmanager.getTag(tag_ids.get(i));
			LayoutInflater inflater = LayoutInflater.from(this);
			View tagview = inflater.inflate(R.layout.tag, null, false);

			// TAG TEXT
			TextView tagTV = (TextView) tagview.findViewById(R.id.tag_text);
			tagTV.setText(tag.getTitle());
			// Active is stored as a string: only the exact value "true" gets black text, and
			// anything else gets white.
			if (tag.getActive().equals("true"))
			{
				tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.black));
			} else
			{
				tagTV.setTextColor(ContextCompat.getColor(this, android.R.color.white));
			}

			// TAG COLOUR
			GradientDrawable drawable = (GradientDrawable) tagTV.getBackground();
			// The cast needs the tag layout's background to be a GradientDrawable. The stored hex
			// must be a form Color.parseColor accepts, such as #RRGGBB, or it throws
			// IllegalArgumentException.
			drawable.setColor(Color.parseColor(tag.getHexcolor()));

			tagcontainer.addView(tagview);
		}
		// Closed only after every tag id has been resolved.
		tagmanager.close();
	}
	
	// LAYOUT RESOURCE
	private int getLayoutResource()
	{
		return R.layout.notice_activity;
	}
	
	@Override
	protected void onPause()
	{
		// Sets the slide animation pair used as this activity leaves the foreground; it is set
		// before super.onPause().
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// finishAfterTransition plays any exit transition and exists only from Lollipop, so
			// older devices just finish.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				finishAfterTransition();
			}
			else
			{
				finish();
			}
			
			// Returning true marks the up press as handled so it does not reach the superclass.
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// SOME DEBUGGING FUNCS
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("homeroom", "onResume()");
	}	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Log.d("homeroom", "onBackPressed()");
	}	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		Log.d("homeroom", "onWindowFocusChanged()");
	}
}
