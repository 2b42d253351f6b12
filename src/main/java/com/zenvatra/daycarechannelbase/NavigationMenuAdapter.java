/*
 * Builds the navigation drawer entries once, at construction, from the feature flags in
 * PreferencesManager, and serves them to a list as a ListAdapter. Each entry has a fixed numeric
 * menu id, but its position depends on which features are enabled, so getMenuId and
 * getPositionForId translate between the two. getView also works out each row's unread marker from
 * DAOManager or PreferencesManager and stores it on the item, where hasUnreadData reads it back.
 * The item list never changes after construction and observers are not kept.
 */
package com.zenvatra.daycarechannelbase;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.dcjuniors.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Adapter that wraps the items in the menu
 *
 */
public class NavigationMenuAdapter implements ListAdapter {

	private List<DrawerItem> items = new ArrayList<DrawerItem>();
	private String tag = NavigationMenuAdapter.class.getSimpleName();
	
	/**
	 * Create the menu
	 */
	public NavigationMenuAdapter() {
		Resources resources = DaycareApplication.getInstance().getResources();
	    
		// Feeds and Settings are always added; the others depend on flags. Order of adding is
		// display order, and the third argument is the menu id, e.g. with only agenda and
		// activities enabled: feeds 0 at position 0, agenda 1 at 1, activities 6 at 2, settings 10
		// at 3.
		items.add(new DrawerItem(resources.getString(R.string.menu_feeds),R.drawable.menu_feeds,0));
		
		if (PreferencesManager.getInstance().isAgendaEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_agenda),R.drawable.menu_agenda,1));
		}
		
		if (PreferencesManager.getInstance().isRequestsEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_requests),R.drawable.menu_request,2));
		}

		if (PreferencesManager.getInstance().isMessagesEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_messages),R.drawable.menu_message,3));
		}
		
		if (PreferencesManager.getInstance().isMediaEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_media),R.drawable.menu_media,4));
		}
		
		if (PreferencesManager.getInstance().isAttendanceEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_attendance),R.drawable.menu_attendance,5));
		}
		
		if (PreferencesManager.getInstance().isEventsEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_activities),R.drawable.menu_activities,6));
		}
		
		if (PreferencesManager.getInstance().isMenuEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_nutrition),R.drawable.menu_nutrition,7));
		}
		
		if (PreferencesManager.getInstance().isRegulationsEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_regulations),R.drawable.menu_regulation,8));
		}
		
        if (PreferencesManager.getInstance().isTimetableEnabled()) {
            // Schedules, id 12, is added before pickups and invoices, so ids do not rise with
            // position.
            items.add(new DrawerItem(resources.getString(R.string.menu_schedules),R.drawable.menu_schedules,12));
        }	
		
		if (PreferencesManager.getInstance().isPickupsEnabled()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_pickups),R.drawable.menu_pickups,9));
		}
        
		if (PreferencesManager.getInstance().hasAccountingFramework()) {
			items.add(new DrawerItem(resources.getString(R.string.menu_invoices),R.drawable.menu_invoices,11));
		}
		
		items.add(new DrawerItem(resources.getString(R.string.menu_settings),R.drawable.menu_settings,10));
	}
	
	/**
	 * Get the ID of the menu item
	 * 
	 * @param postion Menu postion
	 * @return Menu ID that represents the item
	 */
	public int getMenuId(int postion) {
		// A position outside the list throws IndexOutOfBoundsException.
		return items.get(postion).id;
	}	
	
	/**
	 * Get the menu position associated with the ID
	 * 
	 * @param id Menu ID
	 * @return Menu position
	 */
	public int getPositionForId(int id) {
		// Returns the index of the first item with this id, or -1 when that feature is disabled
		// and its item was never added.
		for(DrawerItem item : items) {
			if(item.id == id) {
				return items.indexOf(item);
			}
		}
		
		return -1;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the menu id, not the position.
		return ((DrawerItem)getItem(position)).id;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(convertView == null) {
			// Rows are reused when offered; a new row is inflated with no parent, so its root
			// layout parameters are not taken from the list.
			view = LayoutInflater.from(DaycareApplication.getInstance()).inflate(R.layout.drawer_list_item,null);
		}
		else {
			view = convertView;
		}
		
		DrawerItem item = (DrawerItem)getItem(position);
		TextView textView = (TextView) view.findViewById(R.id.drawer_item_text);
		textView.setText(item.title);
		((ImageView)view.findViewById(R.id.drawer_item_image)).setImageResource(item.iconRes);
		ImageView flag = (ImageView)view.findViewById(R.id.drawer_item_flag);
		// The marker is hidden and cleared before the lookup, so a reused row or a failed lookup
		// never shows a stale marker.
		flag.setVisibility(View.GONE);
		item.hasUnread = false; 
		
		try {
			switch (item.id) {
            case 1: // agenda
                item.hasUnread = DAOManager.hasUnreadDailyForms();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 5: // attendance
                // For attendance, nutrition and regulations, unread means the matching "visible"
                // preference is false.
                item.hasUnread = PreferencesManager.getInstance().isAttendanceVisible() ? false : true;
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 4: // media
                item.hasUnread = DAOManager.hasUnreadMedias();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 3: // messages
                item.hasUnread = DAOManager.hasUnreadMessages();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 7: // nutrition
                item.hasUnread = PreferencesManager.getInstance().isMenuVisible() ? false : true;
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 9: // pickups
                item.hasUnread = DAOManager.hasUnreadPickups();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 8: // regulations
                item.hasUnread = PreferencesManager.getInstance().isRegulationsVisible() ? false : true;
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;

            case 2: // requests
                item.hasUnread = DAOManager.hasUnreadRequests();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;

            // Schedules never shows a marker, and its hasUnread stays false.
            case 12: // schedules
                flag.setVisibility(View.GONE);
                break;
            case 6: // activities
                item.hasUnread = DAOManager.hasUnreadActivities();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            case 11: // invoices
                item.hasUnread = DAOManager.hasUnreadInvoices();
                flag.setVisibility(item.hasUnread ? View.VISIBLE : View.GONE);
                break;
            // Feeds (0) and settings (10) fall here and keep the marker hidden.
            default:
                break;
            }
		}
		catch(Exception ex2) {
			// Any lookup error is logged and the row is still returned with the marker hidden.
			Log.e(tag, "Error when showing menu has data",ex2);
		}
		
		return view;
	}
	
	/**
	 * Does the item at the index have unread data?
	 * 
	 * @param index Item index that has the flag to check
	 * @return true if there is an unread item
	 */
	public boolean hasUnreadData(int index) {
	    // The value is the one stored the last time getView drew that row, so it is false before
	    // the row has been drawn; an index at or past the end also gives false.
	    if(index < getCount()) {
            DrawerItem item = (DrawerItem) getItem(index);
            if(item != null) {
                return item.hasUnread;
            }
	    }
	    
        return false;
	}
	
	/**
	 * Holds information for different menu items
	 */
	class DrawerItem {
		public String title; // Item title
		public int id; // Item identifier
		public int iconRes; // Icon resource for this menu item
		public boolean hasUnread = false; // Is there new data for this item?

		
		/**
		 * The arguments come in the order title, icon, id, which differs from the field order.
		 */
		public DrawerItem(String title, int iconRes, int id) {
			this.title = title;
			this.iconRes = iconRes;
			this.id = id;
		}
		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Observers are not stored, since the item list is fixed once the constructor returns.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}

	/**
	 * One view type only, so any row offered for reuse can be used at any position.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return items.size() == 0;
	}

}
