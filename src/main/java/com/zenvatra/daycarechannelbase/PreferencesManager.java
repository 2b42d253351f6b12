/*
 * Wraps the app's default SharedPreferences in a lazily created singleton, with one typed getter
 * and setter for each stored setting: server and device details, feature flags, sync timestamps,
 * reminders and beacon UUIDs. Each setter opens an editor, writes one key and commits
 * synchronously. Getters fall back to a fixed default when a key is missing. A few setters then
 * notify the app after the commit, either with a drawer-redraw broadcast or by reloading beacons.
 * Reminder values are looked up by index through getReminderKey, and the reminder time is kept as
 * an HH:mm string and turned into its next occurrence when read.
 */
package com.zenvatra.daycarechannelbase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenvatra.dcjuniors.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PreferencesManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PreferencesManager instance;
    /**
     * The application-wide default preferences file, so keys written by other code through the
     * same file are visible here and are also affected by clearAll.
     */
    private SharedPreferences preferences;

    private PreferencesManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Uses the application object as context, so the instance does not hold on to any activity.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            final SharedPreferences preferences
                    = PreferenceManager.getDefaultSharedPreferences(DaycareApplication.getInstance());
            instance = new PreferencesManager(preferences);
        }
        return instance;
    }

    public void setDeviceId(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.deviceId", value);
        // commit() writes to disk synchronously before returning, so a read right after it sees
        // the new value; its boolean result is not checked.
        editor.commit();
    }

    public String getDeviceId() {
        // An empty string means no device id has been stored yet.
        return preferences.getString("daycare.deviceId", "");
    }

    public void setServiceUrl(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.serviceUrl", value);
        editor.commit();
    }

    public String getServiceUrl() {
        return preferences.getString("daycare.serviceUrl", "");
    }

    public void setLogo(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.logo", value);
        editor.commit();
    }

    public String getLogo() {
        return preferences.getString("daycare.logo", "");
    }

    public void setRegistrationPhoneNumber(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.registrationPhoneNumber", value);
        editor.commit();
    }

    public String getRegistrationPhoneNumber() {
        return preferences.getString("daycare.registrationPhoneNumber", "");
    }

    public void setName(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.name", value);
        editor.commit();
    }

    public String getName() {
        // When no name is stored, the app title resource is returned, resolved in the current
        // locale.
        return preferences.getString("daycare.name", DaycareApplication.getInstance().getString(R.string.app_title));
    }

    public void setCurrency(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.currency", value);
        editor.commit();
    }

    public String getCurrency() {
        // Falls back to "USD" when no currency has been saved.
        return preferences.getString("daycare.currency", "USD");
    }

    public void setPickupsEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.pickups_enabled", value);
        editor.commit();
    }

    public boolean isPickupsEnabled() {
        // Pickups are the only feature flag here that defaults to off; the other feature flags
        // default to on until the server writes them.
        return preferences.getBoolean("daycare.pickups_enabled", false);
    }

    public void setAgendaEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.agenda_enabled", value);
        editor.commit();
    }

    public boolean isAgendaEnabled() {
        return preferences.getBoolean("daycare.agenda_enabled", true);
    }

    public void setRequestsEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.requests_enabled", value);
        editor.commit();
    }

    public boolean isRequestsEnabled() {
        return preferences.getBoolean("daycare.requests_enabled", true);
    }

    public void setMessagesEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.messages_enabled", value);
        editor.commit();
    }

    public boolean isMessagesEnabled() {
        return preferences.getBoolean("daycare.messages_enabled", true);
    }

    public void setMediaEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.media_enabled", value);
        editor.commit();
    }

    public boolean isMediaEnabled() {
        return preferences.getBoolean("daycare.media_enabled", true);
    }

    public void setAttendanceEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.attendance_enabled", value);
        editor.commit();
    }

    public boolean isAttendanceEnabled() {
        return preferences.getBoolean("daycare.attendance_enabled", true);
    }

    public void setEventsEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.events_enabled", value);
        editor.commit();
    }

    public boolean isEventsEnabled() {
        return preferences.getBoolean("daycare.events_enabled", true);
    }

    public void setMenuEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.menu_enabled", value);
        editor.commit();
    }

    public boolean isMenuEnabled() {
        return preferences.getBoolean("daycare.menu_enabled", true);
    }

    public void setRegulationsEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.regulations_enabled", value);
        editor.commit();
    }

    public boolean isRegulationsEnabled() {
        return preferences.getBoolean("daycare.regulations_enabled", true);
    }

    public void setTimetableEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.timetable_enabled", value);
        editor.commit();
    }

    public boolean isTimetableEnabled() {
        return preferences.getBoolean("daycare.timetable_enabled", true);
    }

    public void setAccountingFrameworkId(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("daycare.accounting_framework_id", value);
        editor.commit();
    }

    public int getAccountingFrameworkId() {
        return preferences.getInt("daycare.accounting_framework_id", 0);
    }

    /**
     * The stored id counts as present only when it is positive, so the default 0, or any negative
     * value, means no accounting framework.
     */
    public boolean hasAccountingFramework() {
        return getAccountingFrameworkId() > 0;
    }

    public int getNotificationId() {
        // Returns 0 when nothing has been stored.
        return preferences.getInt("daycare.notificationId", 0);
    }

    public void setNotificationId(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("daycare.notificationId", value);
        editor.commit();
    }

    public String getUserFirstName() {
        // Returns an empty string when this key has never been written.
        return preferences.getString("daycare.userFirstName", "");
    }

    public String getUserLastName() {
        return preferences.getString("daycare.userLastName", "");
    }

    public void setRegistrationId(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.notification.registrationId", value);
        editor.commit();
    }

    public String getRegistrationId() {
        // Kept under a different key from getValidRegistrationId and
        // getNotificationRegistrationId, so these three values do not stand in for one another.
        return preferences.getString("daycare.notification.registrationId", "");
    }

    public String getUserRelation() {
        return preferences.getString("daycare.userRelation", "");
    }

    public void setUserId(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.userId", value);
        editor.commit();
    }

    public String getUserId() {
        return preferences.getString("daycare.userId", "");
    }

    /**
     * Sync timestamps are stored as plain strings; the empty-string default marks a section that
     * has never been synced.
     */
    public void setFeedsTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.feedsTimeStamp", value);
        editor.commit();
    }

    public String getFeedsTimeStamp() {
        return preferences.getString("daycare.feedsTimeStamp", "");
    }

    public void setActivitiesTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.activitiesTimeStamp", value);
        editor.commit();
    }

    public String getActivitiesTimeStamp() {
        return preferences.getString("daycare.activitiesTimeStamp", "");
    }

    public void setMessageTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.messageTimeStamp", value);
        editor.commit();
    }

    public String getMessageTimeStamp() {
        return preferences.getString("daycare.messageTimeStamp", "");
    }

    public void setRequestsTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.requestsTimeStamp", value);
        editor.commit();
    }

    public String getRequestsTimeStamp() {
        return preferences.getString("daycare.requestsTimeStamp", "");
    }

    public void setPickupsTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.pickupsTimeStamp", value);
        editor.commit();
    }

    public String getPickupsTimeStamp() {
        return preferences.getString("daycare.pickupsTimeStamp", "");
    }

    public void setInvoicesTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.invoicesTimeStamp", value);
        editor.commit();
    }

    public String getInvoicesTimeStamp() {
        return preferences.getString("daycare.invoicesTimeStamp", "");
    }

    public void setSchedulesTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.schedulesTimeStamp", value);
        editor.commit();
    }

    public String getSchedulesTimeStamp() {
        return preferences.getString("daycare.schedulesTimeStamp", "");
    }

    public void setParentMessagesTimeStamp(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.parentMessagesTimeStamp", value);
        editor.commit();
    }

    public String getParentMessagesTimeStamp() {
        return preferences.getString("daycare.parentMessagesTimeStamp", "");
    }

    /**
     * Removes every key in the default preferences file, including registration_id, appVersion and
     * AZURE_REGISTRATION_ID, and not only the daycare.* keys.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    // Returns the stored registration id only if it was saved by the current app version
    public String getValidRegistrationId() {
        String registrationId = preferences.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // The MIN_VALUE default stands for a missing version, which mismatches any ordinary
        // version code. For example, stored 12 against current 13 returns "".
        int registeredVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != DaycareUtilities.getVersionCode()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Commits before broadcasting, so the drawer reads the new value when it redraws; the two
     * other visibility setters follow the same order.
     */
    public void setMenuVisible(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.menu", value);
        editor.commit();
        DaycareUtilities.sendDrawerRedrawBroadcast();
    }

    public boolean isMenuVisible() {
        return preferences.getBoolean("daycare.menu", true);
    }

    public void setRegulationsVisible(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.regulations", value);
        editor.commit();
        DaycareUtilities.sendDrawerRedrawBroadcast();
    }

    public boolean isRegulationsVisible() {
        return preferences.getBoolean("daycare.regulations", true);
    }

    public void setAttendanceVisible(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.attendance", value);
        editor.commit();
        DaycareUtilities.sendDrawerRedrawBroadcast();
    }

    public boolean isAttendanceVisible() {
        return preferences.getBoolean("daycare.attendance", true);
    }

    /**
     * Indexes 0, 1 and 2 select the activities, requests and vacations reminder keys.
     */
    public void setReminderValue(int index, int value) {
        String key = getReminderKey(index);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getReminderValue(int index) {
        String key = getReminderKey(index);
        // A reminder with no stored value reads as 1.
        return preferences.getInt(key, 1);
    }


    /**
     * Only the hour and minute are kept, formatted with Locale.US so the stored digits do not
     * depend on the device locale; the date part of the argument is dropped.
     */
    public void setReminderTime(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String timeString = sdf.format(time);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daycare.reminders.time", timeString);
        editor.commit();
    }

    // Next occurrence of the stored reminder time, today or tomorrow
    public Date getReminderTime() throws ParseException {
        String defaultTimeString = "07:00";
        String timeString = preferences.getString("daycare.reminders.time", defaultTimeString);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        // Parsing "07:00" gives 07:00 on the epoch date; only its hour and minute are copied onto
        // today's calendar below. A malformed stored string throws ParseException to the caller.
        Date time = sdf.parse(timeString);
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 08:15 a stored 07:00 has already passed today, so 07:00 tomorrow is
        // returned, while a stored 09:30 stays today. Seconds are zeroed, so an exact match with
        // now counts as not passed.
        if (calendar.getTime().before(new Date())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTime();
    }

    public String getReminderTimeText() throws ParseException {
        Date time = getReminderTime();
        // Formats in the device locale with a 12-hour pattern; for example 19:30 shows as "7:30
        // PM" in English.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        return sdf.format(time);
    }

    public void setForceUpdateProfile(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.forceupdateprofile", value);
        editor.commit();
    }

    public boolean isForceUpdateProfile() {
        return preferences.getBoolean("daycare.forceupdateprofile", false);
    }

    public void setCanAddContacts(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("daycare.canAddContacts", value);
        editor.commit();
    }

    public boolean canAddContacts() {
        return preferences.getBoolean("daycare.canAddContacts", false);
    }

    /**
     * The notification hub's registration id, as RegisterWithAzureIntentService stores it.
     */
    public String getNotificationRegistrationId() {
        return preferences.getString("AZURE_REGISTRATION_ID", "");
    }

    /**
     * Joins the values with commas, for example [a, b] becomes "a,b", so a value that contains a
     * comma would come back as several entries.
     */
    public void setAttendanceUuids(List<String> uuids) {
        SharedPreferences.Editor editor = preferences.edit();
        String uuidsString = TextUtils.join(",", uuids);
        editor.putString("daycare.attendance_uuids", uuidsString);
        editor.commit();
        // Beacons reload only after the commit, so the reload reads the new list.
        DaycareApplication.getInstance().reloadBeacons();
    }

    public List<String> getAttendanceUuids() {
        String uuids = preferences.getString("daycare.attendance_uuids", "");
        // An empty stored string gives an empty array and so an empty list. The list from
        // Arrays.asList has a fixed size and cannot be added to.
        return Arrays.asList(TextUtils.split(uuids, ","));
    }

    /**
     * Any index other than 0 to 2 leaves the key null.
     */
    private String getReminderKey(int index) {
        String key = null;
        switch (index) {
            case 0:
                key = "daycare.reminders.activities";
                break;
            case 1:
                key = "daycare.reminders.requests";
                break;
            case 2:
                key = "daycare.reminders.vacations";
                break;
        }
        return key;
    }
}
