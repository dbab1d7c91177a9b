/*
 * Builds a drop-down popup, anchored to a toggle button, that lists the current user's downloaded
 * EPUBs that hold at least one note or bookmarked page. From it the user can delete notes or
 * bookmarks for one EPUB, or for all EPUBs at once. The constructor loads the user's EPUB list
 * once into allEpubs, and refreshEpubList filters it into settingsEpubs, the same list object the
 * expandable adapter renders. Each group row is one EPUB with two fixed child rows, notes and
 * bookmarks, whose buttons open a yes/no dialog before deleting. After every deletion the
 * activity's user data is cleared and the list is filtered again.
 */
package com.welvitia.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.NotesTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsController extends PopupController
{
	/**
	 * Action codes carried by child rows; confirmChildAction switches on them to pick the dialog
	 * title, the message and which delete runs.
	 */
	private final static int	ACTION_DELETE_NOTES		= 0;
	private final static int	ACTION_DELETE_BOOKMARKS	= 1;
	/**
	 * Tags stored on a group's indicator image; the group's click listener reads them to decide
	 * between collapsing and expanding.
	 */
	private final static String	TAB_GROUP_COLLAPSED		= "group_collapses";
	private final static String	TAB_GROUP_EXPANDED		= "group_expanded";

	private Popup				popup					= null;
	private View				toggleButton			= null;
	private ExpandableListView	list					= null;
	/**
	 * allEpubs holds every EPUB of the user, read once in the constructor; settingsEpubs is the
	 * filtered subset on screen and is shared by reference with the adapter.
	 */
	private List<EPUBInfo>		allEpubs;
	private List<EPUBInfo>		settingsEpubs;

	private ExpandableListAdapter	adapter				= null;

	private UserEPUBTable			userEpubDatabase	= null;

	private UserAuthentification.UserDetails	currentUser	= null;
	private ThumbUtils				thumbUtils			= null;

	public SettingsController(EPUBReaderActivity parentActivity, View newToggleButton, UserAuthentification.UserDetails newCurrentUser)
	{
		super(parentActivity);

		// grab references
		this.toggleButton = newToggleButton;
		this.currentUser = newCurrentUser;

		// inflate our popup's view
		final View view, popupView;
		popupView = parentActivity.getLayoutInflater().inflate(R.layout.popup_settings, null);

		// Clear-all asks for confirmation only when something is listed; with a null or empty
		// filtered list it shows a dialog that only informs and deletes nothing.
		view = popupView.findViewById(R.id.popup_settings_clearAll);
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(settingsEpubs != null && settingsEpubs.size() != 0)
				{
					confirmClearAll();
				}
				else
				{
					confirmNoSettings();
				}
			}
		});

		list = (ExpandableListView) popupView.findViewById(R.id.popup_settings_list);

		// refresh list
		userEpubDatabase = new UserEPUBTable(parentActivity);
		userEpubDatabase.open();
		// allEpubs is never reassigned after this, so every later refresh filters this snapshot.
		allEpubs = userEpubDatabase.listByUser(currentUser.UIDUser);
		userEpubDatabase.close();

		// The adapter receives this same list instance, and refreshEpubList changes it in place
		// before notifying the adapter, so replacing it with a new list would leave the adapter
		// showing the old one.
		settingsEpubs = new ArrayList<EPUBInfo>();
		adapter = new ExpandableListAdapter(parentActivity.getApplicationContext(), settingsEpubs);
		list.setAdapter(adapter);
		list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		// Uses userEpubDatabase and adapter, so it has to run after both are created above.
		refreshEpubList();

		this.popup = new Popup(parentActivity);
		this.popup.setContent(popupView);

		int width = parentActivity.getResources().getDimensionPixelSize(R.dimen.popup_settings_width);
		int height = parentActivity.getResources().getDimensionPixelSize(R.dimen.popup_settings_height);

		popup.setWidth(width);
		popup.setHeight(height);
	}

	@Override
	public void show()
	{
		int offSetLeft = activity.getResources().getDimensionPixelSize(R.dimen.popup_settings_position_x);
		int offSetY = activity.getResources().getDimensionPixelSize(R.dimen.popup_settings_position_y);

		// The negative x offset shifts the popup left of the toggle button's left edge by the
		// configured dimension; the list is then refiltered so each opening reflects the current
		// database.
		popup.showAsDropDown(toggleButton, -offSetLeft, offSetY);

		// refresh list
		refreshEpubList();
	}

	@Override
	public void hide()
	{
		popup.dismiss();
	}

	@Override
	public void toggle()
	{
		if(popup.isShowing())
		{
			hide();
		}
		else
		{
			show();
		}
	}

	@Override
	public boolean isVisible()
	{
		return popup.isShowing();
	}

	/**
	 * Update the list of displayed EPUB.
	 */
	private void refreshEpubList()
	{
		// Rebuilds settingsEpubs from allEpubs, keeping an EPUB only if it is non-null, has notes
		// or bookmarked pages, and is downloaded. For example, a downloaded EPUB with 0 notes and
		// 2 bookmarked pages is kept, and one with 0 notes and 0 bookmarks is dropped.
		settingsEpubs.clear();
		// The user EPUB table stays open for the whole loop because each pass reads that EPUB's
		// bookmarks from it; the notes table is opened and closed per EPUB just to count its
		// notes.
		userEpubDatabase.open();

		for(EPUBInfo epub : allEpubs)
		{
			if(epub != null)
			{
				NotesTable notes = new NotesTable(this.activity, currentUser, epub);
				notes.open();
				int notesCount = notes.getCount();

				notes.close();

				// The test is negated: the EPUB is skipped only when both the notes count and the
				// bookmark count are zero. The download check is made only after that.
				if(!(notesCount == 0 && userEpubDatabase.get(currentUser, epub).bookmarkedPages.size() == 0))
				{
					if(epub.isDownloaded())
					{
						settingsEpubs.add(epub);
					}
				}
			}

		}

		userEpubDatabase.close();
		// Redraws the rows from the refilled settingsEpubs.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a dialog with only a close button, saying there is nothing to clear.
	 */
	private void confirmNoSettings()
	{
		final LayoutInflater inflater;
		final View dialogContent;
		final View dialogFooter;
		final PopupBuilder dialogBuilder;
		final AlertDialog dialog;

		// get the inflater from the activity
		inflater = activity.getLayoutInflater();

		dialogBuilder = new PopupBuilder(this.activity);

		// set title
		dialogBuilder.setTitle(activity.getString(R.string.settings_epub_clearAll_confirm_title));

		// add content
		dialogContent = inflater.inflate(R.layout.popup_notes_delete_confirm_content, null);
		TextView dialogText = (TextView) dialogContent.findViewById(R.id.popup_notes_confirm);
		dialogText.setText(R.string.settings_epub_clearAll_confirm_empty);
		dialogText.setMinLines(2);
		dialogBuilder.setContent(dialogContent);

		// add footer
		dialogFooter = inflater.inflate(R.layout.popup_shared_footer_close, null);
		dialogBuilder.setFooter(dialogFooter);

		// bind footer actions
		dialog = dialogBuilder.create();
		// The dialog is created before the footer listener is bound because the listener captures
		// it in order to dismiss it.
		dialogFooter.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Confirm before clearing all settings.
	 */
	private void confirmClearAll()
	{
		final LayoutInflater inflater;
		final View dialogContent;
		final View dialogFooter;
		final PopupBuilder dialogBuilder;
		final AlertDialog dialog;

		// get the inflater from the activity
		inflater = activity.getLayoutInflater();

		dialogBuilder = new PopupBuilder(this.activity);

		// set title
		dialogBuilder.setTitle(activity.getString(R.string.settings_epub_clearAll_confirm_title));

		// add content
		dialogContent = inflater.inflate(R.layout.popup_notes_delete_confirm_content, null);
		TextView dialogText = (TextView) dialogContent.findViewById(R.id.popup_notes_confirm);
		dialogText.setText(R.string.settings_epub_clearAll_confirm);
		dialogText.setMinLines(2);
		dialogBuilder.setContent(dialogContent);

		// add footer
		dialogFooter = inflater.inflate(R.layout.popup_shared_footer_yes_no, null);
		dialogBuilder.setFooter(dialogFooter);

		// bind footer actions
		dialog = dialogBuilder.create();
		// The no button only dismisses; nothing is deleted.
		dialogFooter.findViewById(R.id.popup_no).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialogFooter.findViewById(R.id.popup_yes).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Deletion runs before the dialog is dismissed, and clearAll refreshes the list
				// itself.
				clearAll();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Clears all settings (bookmarks and notes) for all EPUBs.
	 */
	private void clearAll()
	{
		// Iterates allEpubs rather than the filtered list, so every EPUB of the user is cleared,
		// including those not shown in the popup.
		for(EPUBInfo epub : allEpubs)
		{
			// remove bookmarks and notes for EPUB
			clearNotes(epub);
			clearBookmarks(epub);
		}

		// Runs once after all database writes; the list is then refiltered so cleared EPUBs drop
		// out of the popup.
		activity.clearUserData();
		refreshEpubList();
	}

	/**
	 * Deletes all notes for an EPUB.
	 */
	private void clearNotes(EPUBInfo epub)
	{
		NotesTable notesDb;
		// Unlike the notes table used for counting in refreshEpubList, this one is built from the
		// activity and the EPUB only. It is opened and closed around the single removeByEPUB call.
		notesDb = new NotesTable(activity, epub);
		notesDb.open();
		Log.d("SETTINGS", "clear notes for " + epub.getUid());
		notesDb.removeByEPUB();
		notesDb.close();

	}

	/**
	 * Clear all bookmarked pages for an epub.
	 */
	private void clearBookmarks(EPUBInfo epub)
	{
		userEpubDatabase.open();
		Log.d("SETTINGS", "clear bookmarks for " + epub.getUid());
		// Reads the user's record for this EPUB, replaces its bookmark list with null and writes
		// the record back. The table is opened and closed on each call.
		UserEPUBTable.UserEPUB userEPUB = userEpubDatabase.get(currentUser, epub);
		userEPUB.bookmarkedPages = null;
		userEpubDatabase.update(userEPUB);
		userEpubDatabase.close();

	}

	/**
	 * Confirm and perform a per-epub action (from a child row in the list).
	 * 
	 * @param childElement the child row holding the action
	 * @param epub the EPUB the action applies to
	 */
	private void confirmChildAction(final ChildElements childElement, final EPUBInfo epub)
	{
		final LayoutInflater inflater;

		final View dialogContent;
		final View dialogFooter;
		final PopupBuilder dialogBuilder;

		// get the inflater from the activity
		inflater = activity.getLayoutInflater();

		dialogBuilder = new PopupBuilder(this.activity);

		// set title
		switch(childElement.action)
		{
			case ACTION_DELETE_BOOKMARKS:
				dialogBuilder.setTitle(activity.getString(R.string.settings_epub_bookmarks_confirm_title));
				break;

			case ACTION_DELETE_NOTES:
				dialogBuilder.setTitle(activity.getString(R.string.settings_epub_notes_confirm_title));
				break;
		}

		// add content
		dialogContent = inflater.inflate(R.layout.popup_notes_delete_confirm_content, null);
		// The confirmation message is a format pattern into which the EPUB title is substituted
		// below.
		TextView dialogText = (TextView) dialogContent.findViewById(R.id.popup_notes_confirm);

		dialogText.setMinLines(3);

		// set body text
		String messageTranslation = "";
		switch(childElement.action)
		{
			case ACTION_DELETE_BOOKMARKS:
				messageTranslation = activity.getString(R.string.settings_epub_bookmarks_confirm);
				break;

			case ACTION_DELETE_NOTES:
				messageTranslation = activity.getString(R.string.settings_epub_notes_confirm);
				break;

			default:
				// Unknown action codes end the method here, so no dialog appears.
				return;
		}

		// fill in format in text
		dialogText.setText(String.format(messageTranslation, epub.getTitle()));

		// add content view
		dialogBuilder.setContent(dialogContent);

		// add footer
		dialogFooter = inflater.inflate(R.layout.popup_shared_footer_yes_no, null);
		dialogBuilder.setFooter(dialogFooter);

		// bind footer actions
		final AlertDialog dialog = dialogBuilder.create();
		// The no button only dismisses the dialog.
		dialogFooter.findViewById(R.id.popup_no).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialogFooter.findViewById(R.id.popup_yes).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Runs the delete that matches this row. Then the activity's user data is cleared
				// and the list is refiltered, so the EPUB leaves the popup once it has neither
				// notes nor bookmarks.
				switch(childElement.action)
				{
					case ACTION_DELETE_BOOKMARKS:
						clearBookmarks(epub);
						break;

					case ACTION_DELETE_NOTES:
						clearNotes(epub);
						break;

					default:
						break;
				}

				activity.clearUserData();

				refreshEpubList();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Adapter over the shared settingsEpubs list: each EPUB is a group, and every group has
	 * exactly two children, notes at position 0 and bookmarks at position 1. It also implements
	 * the ThumbUtils callback so that cover images arriving later reach their views.
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter implements ThumbUtils.HTMLToBitmapInterface
	{
		private LayoutInflater	inflater	= null;					// used to
																	// inflate
																	// view
		private List<EPUBInfo>	epubs;								// displayed
																	// epubs

		public ExpandableListAdapter(Context context, List<EPUBInfo> epubs)
		{
			inflater = LayoutInflater.from(context);
			this.epubs = epubs;
		}

		// Group
		@Override
		public int getGroupCount()
		{
			return epubs.size();
		}

		@Override
		public EPUBInfo getGroup(int groupPosition)
		{
			return epubs.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			// Ids are positions, so with hasStableIds true an id means whichever EPUB sits at that
			// position after a refresh.
			return groupPosition;
		}

		// Children
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Fixed at two to match the two cases in getChild; a larger count without a new case
			// there makes getChild return null for the extra row.
			return 2;
		}

		@Override
		public ChildElements getChild(int groupPosition, int childPosition)
		{
			// A new element is built on each call, so its strings are read from resources every
			// time a row is bound.
			switch(childPosition)
			{
				case 0:
					return new ChildNotes();

				case 1:
					return new ChildBookmarks();
			}

			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		// get views

		@Override
		public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupHolder groupHolder;
			// View-holder pattern: a recycled row reuses the views cached in its tag instead of
			// looking them up again.
			if(convertView == null)
			{
				// inflate the group view
				convertView = inflater.inflate(R.layout.popup_settings_list_group, null);

				// create holder
				groupHolder = new GroupHolder();
				groupHolder.cover = (ImageView) convertView.findViewById(R.id.popup_settings_group_cover);
				groupHolder.title = (TextView) convertView.findViewById(R.id.popup_settings_group_title);
				groupHolder.indicator = (ImageView) convertView.findViewById(R.id.popup_settings_group_indicator);

				// bind the holder to the view
				convertView.setTag(groupHolder);
			}
			else
			{
				// get content from view's holder
				groupHolder = (GroupHolder) convertView.getTag();
			}

			// get epub
			EPUBInfo epub = getGroup(position);

			// get title and set text
			groupHolder.title.setText(epub.getTitle());

			// get cover and set in imageview

			Bitmap b = ImageUtils.getCover(activity, this, thumbUtils, activity.epubManager, groupHolder.cover, epub.getCover(), true);
			if(b == null)
				groupHolder.cover.setImageBitmap(b);

			// The indicator image and tag are set on every bind because a recycled convertView may
			// carry another group's state.
			if(isExpanded)
			{
				groupHolder.indicator.setImageResource(R.drawable.ic_action_collapse);
				groupHolder.indicator.setTag(TAB_GROUP_EXPANDED);
			}
			else
			{
				groupHolder.indicator.setImageResource(R.drawable.ic_action_expand);
				groupHolder.indicator.setTag(TAB_GROUP_COLLAPSED);
			}

			// Group clicks are handled here: the indicator's tag decides whether this position
			// collapses or expands. The click does nothing when the indicator is missing or not
			// visible.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ImageView indicator = (ImageView) v.findViewById(R.id.popup_settings_group_indicator);
					if(indicator != null)
					{
						if(indicator.getVisibility() == ImageView.VISIBLE)
						{
							// if the indicator is expanded, collapse it
							if(indicator.getTag().equals(TAB_GROUP_EXPANDED))
							{
								indicator.setImageResource(R.drawable.ic_action_expand);
								list.collapseGroup(position);
							}
							else
							{
								indicator.setImageResource(R.drawable.ic_action_collapse);
								list.expandGroup(position);
							}
						}
					}
				}
			});

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ChildHolder childHolder;
			if(convertView == null)
			{
				// inflate the child view
				convertView = inflater.inflate(R.layout.popup_settings_list_child, null);

				// create holder
				childHolder = new ChildHolder();
				childHolder.title = (TextView) convertView.findViewById(R.id.popup_settings_child_title);
				childHolder.button = (Button) convertView.findViewById(R.id.popup_settings_child_action);

				// bind the holder to the view
				convertView.setTag(childHolder);
			}
			else
			{
				// get content from view's holder
				childHolder = (ChildHolder) convertView.getTag();
			}

			// get child
			final ChildElements element = getChild(groupPosition, childPosition);
			// Both are final so the button listener can capture them; the listener is set again on
			// each bind because a recycled view may now show another EPUB or action.
			final EPUBInfo epub = getGroup(groupPosition);

			if(childHolder.title != null)
			{
				childHolder.title.setText(element.title);
			}

			if(childHolder.button != null)
			{
				childHolder.button.setText(element.button);
				childHolder.button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						confirmChildAction(element, epub);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Child rows cannot be selected; their action is reached only through the row's
			// button.
			return false;
		}

		// holders
		class GroupHolder
		{
			ImageView	cover;
			TextView	title;
			ImageView	indicator;
		}

		class ChildHolder
		{
			TextView	title;
			Button		button;
		}

		@Override
		public void imageLoaded(Bitmap image, ImageView iv)
		{
			// Receives a loaded image together with its target view; the adapter passed itself and
			// the group's cover view to ImageUtils.getCover.
			iv.setImageBitmap(image);
		}

		@Override
		public void onActivityDestroyed()
		{
			thumbUtils.clearQueue();
		}
	}

	/**
	 * Model to handle an element for a group.
	 */
	private class ChildElements
	{
		String	title;
		String	button;
		/**
		 * Holds one of the ACTION_ codes, which confirmChildAction switches on.
		 */
		int		action;

		public ChildElements(String title, String button, int action)
		{
			this.title = title;
			this.button = button;
			this.action = action;
		}
	}

	/**
	 * Preset bookmarks row built from string resources with ACTION_DELETE_BOOKMARKS.
	 */
	private class ChildBookmarks extends ChildElements
	{
		public ChildBookmarks()
		{
			super(activity.getResources().getString(R.string.settings_epub_bookmarks_title), activity.getResources().getString(R.string.settings_epub_bookmarks_action), ACTION_DELETE_BOOKMARKS);
		}
	}

	/**
	 * Preset notes row built from string resources with ACTION_DELETE_NOTES.
	 */
	private class ChildNotes extends ChildElements
	{
		public ChildNotes()
		{
			super(activity.getResources().getString(R.string.settings_epub_notes_title), activity.getResources().getString(R.string.settings_epub_notes_action), ACTION_DELETE_NOTES);
		}
	}
}
