/*
 * Static helpers used across the app that keep no state of their own; persistent values go through
 * the PreferencesManager singleton and the DAO layer. saveRegistrationResponse copies a server
 * registration reply into preferences and local tables, then asks the drawer to redraw.
 * routeActivity sends a phone without a registration to RegistrationActivity before anything else
 * runs. The image helpers build server image addresses and hand them to Picasso with a
 * placeholder. The date helpers use the device locale for display text, but a fixed pattern and
 * Locale.US for values exchanged with the server.
 */
package com.zenvatra.daycarechannelbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.squareup.picasso.Picasso;
import com.zenvatra.daycarechannelbase.data.ChildDeviceMessageEntity;
import com.zenvatra.daycarechannelbase.data.ChildEntity;
import com.zenvatra.daycarechannelbase.data.ClassScheduleObject;
import com.zenvatra.daycarechannelbase.data.ContactEntity;
import com.zenvatra.daycarechannelbase.data.DAOManager;
import com.zenvatra.daycarechannelbase.data.TextMessageEntity;
import com.zenvatra.daycarechannelbase.messages.TextMessageDetailsActivity;
import com.zenvatra.daycarechannelbase.registration.RegistrationActivity;
import com.zenvatra.daycarechannelbase.service.ConfirmMessageReadService;
import com.zenvatra.daycarechannelbase.service.ReachabilityManager;
import com.zenvatra.daycarechannelbase.service.ServiceResultReceiver;
import com.zenvatra.daycarechannelbase.service.mapping.RegisterParentResponse;
import com.zenvatra.dcjuniors.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Static helpers shared by the screens and services: registration state, dialogs, images and the
 * date formats the server and the screens use.
 */
public class DaycareUtilities {
    /** The server's numeric date; parseDate reads it back. */
    private static final String NUMERIC_DATE = "dd-MM-yyyy";

    // Registration, identity and errors

    /**
     * Stores what the drawer and the screens read: device, daycare, feature flags, children and
     * contacts (the user as the main contact).
     */
    public static void saveRegistrationResponse(RegisterParentResponse response) throws SQLException {
        PreferencesManager preferences = PreferencesManager.getInstance();
        // An empty device id in the reply keeps the one already stored. Every other field below is
        // written exactly as received.
        if (!TextUtils.isEmpty(response.deviceId)) {
            preferences.setDeviceId(response.deviceId);
        }
        preferences.setName(response.name);
        // An empty or null logo is stored as it is. Any other link becomes a full image address
        // through getImageUrl: the service URL with the encoded link as the query value.
        preferences.setLogo(TextUtils.isEmpty(response.logo) ? response.logo : getImageUrl(response.logo));
        preferences.setCurrency(response.currency);
        preferences.setAccountingFrameworkId(response.accountingFrameworkId);
        preferences.setPickupsEnabled(response.pickupsEnabled);
        preferences.setAgendaEnabled(response.agendaEnabled);
        preferences.setRequestsEnabled(response.requestsEnabled);
        preferences.setMessagesEnabled(response.messagesEnabled);
        preferences.setMediaEnabled(response.mediaEnabled);
        preferences.setAttendanceEnabled(response.attendanceEnabled);
        preferences.setEventsEnabled(response.eventsEnabled);
        preferences.setMenuEnabled(response.menuEnabled);
        preferences.setRegulationsEnabled(response.regulationsEnabled);
        preferences.setTimetableEnabled(response.timetableEnabled);
        preferences.setCanAddContacts(response.canAddContacts);
        if (response.children != null) {
            for (ChildEntity child : response.children) {
                // The local primary key is looked up by the server's child id, so update changes
                // the existing row rather than adding one. Each child in the reply must therefore
                // already be stored locally.
                child.id = DAOManager.getChild(child.childId).id;
                DaycareApplication.getDataManager().getChildEntityDao().update(child);
            }
        }
        if (response.user != null) {
            // The user row takes the stored main user's key and is flagged as the main user, so
            // the same row is overwritten.
            response.user.id = DAOManager.getUser().id;
            response.user.isMainUser = true;
            DaycareApplication.getDataManager().getContactEntityDao().update(response.user);
        }
        if (response.contacts != null) {
            for (ContactEntity contact : response.contacts) {
                // Contacts are matched to their local rows by the server contact id, in the same
                // way as the children above.
                contact.id = DAOManager.getContact(contact.contactId).id;
                DaycareApplication.getDataManager().getContactEntityDao().update(contact);
            }
        }
        // Reloads the beacon regions as well.
        preferences.setAttendanceUuids(response.attendanceUuids != null ? response.attendanceUuids : new ArrayList<String>());
        // Sent last, so that receivers redraw from values that are already stored.
        sendDrawerRedrawBroadcast();
    }

    /**
     * A 403 means the server changed what this device may see: the registration details are
     * fetched again on the next feed load.
     */
    public static void handleForbiddenError(Exception e) {
        // Any other status, and any exception that is not an HTTP status error (such as a network
        // failure), leaves the flag untouched.
        if (e instanceof HttpStatusCodeException && ((HttpStatusCodeException) e).getStatusCode() == HttpStatus.FORBIDDEN) {
            PreferencesManager.getInstance().setForceUpdateProfile(true);
        }
    }

    /** Passes a server error's body on, for RegistrationActivity's server actions. */
    public static void putExceptionMessage(Exception e, Bundle bundle) {
        if (e instanceof HttpStatusCodeException) {
            // Only HTTP status errors carry a response body. For any other exception the key is
            // simply absent, so the reader must cope with a missing value.
            bundle.putString("EXTRA_EXCEPTION_MESSAGE", ((HttpStatusCodeException) e).getResponseBodyAsString());
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(DaycareApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * If the package lookup throws, a blank PackageInfo comes back: its version code is 0 and its
     * name is empty, so callers never see an exception.
     */
    private static PackageInfo getPackageInfo() {
        try {
            Context context = DaycareApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            PackageInfo info = new PackageInfo();
            info.versionName = "";
            return info;
        }
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionCodeString() {
        return String.valueOf(getVersionCode());
    }

    public static String getVersionNameAndCode() {
        // For example, version name 2.1 with code 45 gives "2.1 (45)". Locale.US keeps the digits
        // Western on every device.
        return String.format(Locale.US, "%s (%d)", getPackageInfo().versionName, getVersionCode());
    }

    /** A new notification id each call. */
    public static synchronized int nextCounter() {
        // The last id is kept in preferences, so ids keep increasing across restarts. Being
        // synchronized stops two threads from reading the same value and both returning it.
        int next = PreferencesManager.getInstance().getNotificationId() + 1;
        PreferencesManager.getInstance().setNotificationId(next);
        return next;
    }

    public static String stripLeadingZeros(String number) {
        // Only the leading run of zeros is removed: "0044123" becomes "44123", and "000" becomes
        // an empty string. A null number throws.
        return number.replaceFirst("^0+", "");
    }

    // Navigation, broadcasts and dialogs

    public static void sendDrawerRedrawBroadcast() {
        // A local broadcast, so only receivers registered with LocalBroadcastManager in this
        // process get it.
        LocalBroadcastManager.getInstance(DaycareApplication.getInstance()).sendBroadcast(new Intent("ACTION_DRAWER_REDRAW"));
    }

    /**
     * Without a registration the phone goes to registration; otherwise the no-internet overlay
     * follows reachability.
     */
    public static void routeActivity(Activity activity) {
        // The phone counts as unregistered when either the service URL or the user id is empty.
        // getServiceUrl is dereferenced directly, so it must return a non-null string.
        if (PreferencesManager.getInstance().getServiceUrl().isEmpty() || TextUtils.isEmpty(PreferencesManager.getInstance().getUserId())) {
            // RegistrationActivity itself is let through, so it does not restart itself. It then
            // continues to the reachability check below.
            if (!(activity instanceof RegistrationActivity)) {
                activity.startActivity(new Intent(activity, RegistrationActivity.class));
                // finish closes the current screen, so pressing back does not return to it without
                // a registration.
                activity.finish();
                return;
            }
        }
        if (ReachabilityManager.isReachable()) {
            MessageHelper.getInstance().hideMessageView(activity);
        } else {
            MessageHelper.getInstance().showNoInternetMessage(activity);
        }
    }

    public static void setEmptyImageVisible(Activity activity, boolean visible) {
        // A null activity, or a layout without this view, is quietly ignored.
        View emptyImage = activity == null ? null : activity.findViewById(R.id.empty_image);
        if (emptyImage != null) {
            emptyImage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** One button per NamedParams; a click hands its value and extras to the listener. */
    public static void showActionDialog(String title, String text, final List<NamedParams> buttons,
                                        final OnDialogResultListener listener, Activity activity) {
        String[] labels = new String[buttons.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = buttons.get(i).name;
        }
        // Only a dialog with no buttons can be dismissed by back or by an outside tap; otherwise
        // the user has to pick one.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(labels.length == 0);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Two or more buttons show as a list. When there is no title, the message text becomes the
        // title, since an AlertDialog does not show a message and items together. One button shows
        // the text with a single positive button, and no buttons shows the text alone.
        if (labels.length > 1) {
            builder.setTitle(TextUtils.isEmpty(title) ? text : title).setItems(labels, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row index, and it matches the order of buttons because the
                    // labels were built from that list.
                    listener.onDialogResult(buttons.get(which).value, buttons.get(which).extras, dialog);
                }
            });
        } else {
            builder.setMessage(text);
            if (labels.length == 1) {
                builder.setPositiveButton(labels[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogResult(buttons.get(0).value, buttons.get(0).extras, dialog);
                    }
                });
            }
        }
        // The dialog is shown on the UI thread, so callers may call this from a background thread.
        // Only the show call runs there; the builder is already configured.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    /** Shown already; the caller may add a dismiss listener. */
    public static AlertDialog createMessageDialog(Activity activity, String title, String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static AlertDialog createMessageDialogFromResources(Activity activity, int titleResource, int messageResource) {
        return createMessageDialog(activity, activity.getString(titleResource), activity.getString(messageResource));
    }

    public static AlertDialog showDialog(Activity activity, String title, String message, String positiveLabel,
                                         DialogInterface.OnClickListener positive, String negativeLabel,
                                         DialogInterface.OnClickListener negative) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positiveLabel, positive).setNegativeButton(negativeLabel, negative).show();
    }

    /**
     * Shows a received message and tells the server it was read; the receiver, when given, gets
     * the confirmation's result.
     */
    public static void openTextMessageDetails(Activity activity, ServiceResultReceiver receiver, String html, int[] ids) {
        // The screen and the read-confirmation service get the same ids. The service starts right
        // away, not after the user has looked at the screen.
        Intent intent = new Intent(activity, TextMessageDetailsActivity.class);
        intent.putExtra("EXTRA_TEXT_MESSAGE_DETAILS", html);
        intent.putExtra("EXTRA_CHILD_DEVICE_TEXT_MESSAGE_IDS", ids);
        activity.startActivity(intent);

        Intent confirmIntent = new Intent(activity, ConfirmMessageReadService.class);
        confirmIntent.putExtra("EXTRA_RECEIVER", receiver);
        confirmIntent.putExtra("EXTRA_CHILD_DEVICE_TEXT_MESSAGE_ID", ids);
        activity.startService(confirmIntent);
    }

    public static int[] getChildDeviceMessageIds(TextMessageEntity textMessage) {
        // One id per child copy of the message, in list order. A message without children gives an
        // empty array, never null.
        List<Integer> ids = new ArrayList<Integer>();
        if (textMessage.childrenMessage != null) {
            for (ChildDeviceMessageEntity childMessage : textMessage.childrenMessage) {
                ids.add(childMessage.childDeviceTextMessageId);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static void openAttachment(Activity activity, File file) {
        share(activity, file, "image/*");
    }

    public static void shareVideo(Activity activity, File file) {
        share(activity, file, "video/*");
    }

    private static void share(Activity activity, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.button_share)));
    }

    public static void scanMediaFile(Context context, File file) {
        // Asks the system media scanner to index the file, so it appears in gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, so it counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    // Images

    /** The server's image address for a link, with a query string that a width can follow. */
    public static String getImageUrl(String link) {
        // A null or empty link gives null, which loadImage then shows as the placeholder.
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        try {
            // The link is URL-encoded so that its slashes and query characters stay within a
            // single parameter value.
            return PreferencesManager.getInstance().getServiceUrl() + "/DayCareServices/Image.ashx?link=" + URLEncoder.encode(link, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** A bundled drawable by the server's name for it, or the default item art. */
    public static int getDrawableIdByName(String name) {
        Context context = DaycareApplication.getInstance();
        // getIdentifier returns 0 for an unknown name. That case and an empty name both fall back
        // to the default item image.
        int id = TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.default_item;
    }

    public static int contactPlaceholderResource(String gender) {
        // The match ignores case. Anything else, including null or an unknown value, gets the male
        // placeholder.
        if ("F".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender)) {
            return R.drawable.placeholder_female;
        }
        return R.drawable.placeholder_male;
    }

    public static void loadChildImage(Context context, ChildEntity child, ImageView imageView) {
        // A null child, or a child whose fullImageUrl is null, gets the child placeholder.
        loadImage(context, child == null ? null : child.fullImageUrl(), R.drawable.placeholder_child, imageView);
    }

    public static void loadContactImage(Context context, ContactEntity contact, ImageView imageView) {
        loadImage(context, contact == null ? null : contact.fullImageUrl(), contactPlaceholderResource(contact == null ? null : contact.gender), imageView);
    }

    /** A picked local file, or the placeholder when there is no path. */
    public static void loadContactImageFromPath(Context context, ContactEntity contact, String path, ImageView imageView) {
        if (path == null) {
            imageView.setImageResource(contactPlaceholderResource(contact == null ? null : contact.gender));
        } else {
            // The file is decoded at full size on the calling thread. If decoding fails,
            // BitmapFactory returns null and the view is cleared.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private static void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        if (url == null) {
            imageView.setImageResource(placeholder);
        } else {
            // The image is requested at width 200 through ImageUrls, with the placeholder shown
            // until Picasso delivers it.
            Picasso.with(context).load(ImageUrls.withWidth(url, 200)).placeholder(placeholder)
                    .transform(new RoundedBitmapTransform(0)).into(imageView);
        }
    }

    /** The file path of a picked image, or null. */
    public static String getFilePath(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already carries its path. Any other URI is looked up through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A provider that cannot answer returns a null cursor, which is passed back as null.
        if (cursor == null) {
            return null;
        }
        try {
            // The cursor is closed in finally, so it is released even when reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The extension of a link's file name, e.g. "mp4". */
    public static String getFileExtension(String link) {
        // The query and fragment are cut off first, so "a/b.mp4?x=1" gives "mp4". A dot before the
        // last slash belongs to a folder, so "a.b/c" gives "", and so does "file.". A null link
        // throws.
        String name = link.replaceFirst("[?#].*$", "");
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    // Dates, times and formats

    private static String format(String pattern, Date date) {
        // The default locale makes month and day names follow the device language. A new formatter
        // is built on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Local midnight of the server's numeric date, so results can be compared with equals. */
    public static Date parseDate(String text) throws ParseException {
        // Locale.US keeps digit parsing independent of the device language. The parser is lenient
        // by default, so "31-02-2021" rolls over into 3 March rather than failing.
        return new SimpleDateFormat(NUMERIC_DATE, Locale.US).parse(text);
    }

    public static String formatDateNumeric(Date date) {
        return new SimpleDateFormat(NUMERIC_DATE, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return format("d MMM yyyy", date);
    }

    public static String formatDateAndTime(Date date) {
        return format("d MMM yyyy, HH:mm", date);
    }

    public static String formatDateMonthFirst(Date date) {
        return format("MMMM d, yyyy", date);
    }

    public static String formatDateShortMonth(Date date) {
        return format("EEE d MMM", date);
    }

    public static String formatDayOfMonth(Date date) {
        return format("d", date);
    }

    public static String formatMonthYear(Date date) {
        return format("MMMM yyyy", date);
    }

    public static String getDayName(Date date) {
        return format("EEEE", date);
    }

    /** Twelve-hour time with one space before the marker, e.g. "9:30 AM". */
    public static String formatTime(Date date) {
        // Locale.US keeps the marker as AM or PM whatever the device language is.
        return new SimpleDateFormat("h:mm a", Locale.US).format(date);
    }

    public static String formatTimestamp(Date date) {
        return formatDate(date) + " " + formatTime(date);
    }

    /**
     * The time left until due, put into the before text ("in 3 days"), or the immediately text
     * once due. With hours, less than a day shows in hours.
     */
    public static String formatTimeSpan(Date now, Date due, String before, String immediately, boolean hours) {
        // before must contain one %s for the span. With 50 hours left, days is 2, giving "2 days".
        // Days are truncated, so 47 hours gives "1 day". Five hours with hours set gives "5
        // hours"; without it, days is raised from 0 to 1, giving "1 day".
        long left = due.getTime() - now.getTime();
        if (left <= 0) {
            return immediately;
        }
        long days = TimeUnit.MILLISECONDS.toDays(left);
        String span;
        if (days == 0 && hours) {
            // Less than an hour left still shows as "1 hour".
            long h = Math.max(1, TimeUnit.MILLISECONDS.toHours(left));
            span = h + (h == 1 ? " hour" : " hours");
        } else {
            days = Math.max(1, days);
            span = days + (days == 1 ? " day" : " days");
        }
        return String.format(before, span);
    }

    public static String formatMeasurement(double value, int decimals) {
        // For example, 3.14159 with 2 decimals gives "3.14", or "3,14" where the device locale
        // uses a decimal comma.
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    public static String formatScheduleTimeRange(ClassScheduleObject schedule) {
        // Only the hour and minute of each value, read in UTC, are shown, so the device time zone
        // does not shift them.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(schedule.startTime)) + " - " + format.format(new Date(schedule.endTime));
    }

    /** Whole days from one date to another; negative once past. */
    public static int daysBetween(Date from, Date to) {
        // Both dates are moved to local midnight first, so the times of day do not matter: 23:00
        // to 01:00 the next day counts as 1.
        return (int) TimeUnit.MILLISECONDS.toDays(startOfDay(to).getTime() - startOfDay(from).getTime());
    }

    public static String formatDayCount(Date from, Date to) {
        // A null end date gives empty text, and past dates show 0 instead of a negative count.
        return to == null ? "" : String.format(Locale.getDefault(), "%d", Math.max(0, daysBetween(from, to)));
    }

    /** A time of day (ms since midnight) as a clock time; the zone is named beside it. */
    public static String formatTimeInZone(Long time, String timezone) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        // Formatting in UTC shows the value exactly as given. The zone name is only appended, not
        // applied: 30600000 with "EST" gives "08:30 EST".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time)) + (TextUtils.isEmpty(timezone) ? "" : " " + timezone);
    }

    /** Whether the date lies before that time of day on its own day in the given zone. */
    public static boolean isBeforeOffsetTime(Date date, Long time, String timezone) {
        // An empty zone name means the device zone, and an unrecognised name falls back to GMT, as
        // TimeZone does. Hours, minutes and seconds are summed into milliseconds since midnight,
        // with milliseconds ignored. For example, 07:59:59 against 28800000 (08:00) counts as
        // before.
        Calendar calendar = Calendar.getInstance(TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        calendar.setTime(date);
        long sinceMidnight = TimeUnit.HOURS.toMillis(calendar.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(calendar.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND));
        return sinceMidnight < time;
    }

    public static Date startOfDay(Date date) {
        // Midnight in the device's default zone, because toCalendar uses Calendar.getInstance.
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isWithinMonthOf(Calendar month, Date date) {
        if (date == null) {
            return false;
        }
        Calendar calendar = toCalendar(date);
        // Only year and month are compared, each read in its own calendar's zone. A null date is
        // never within the month.
        return calendar.get(Calendar.YEAR) == month.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == month.get(Calendar.MONTH);
    }

    /** The server counts weekdays from Sunday = 0; Calendar from Sunday = 1. */
    public static int toDayOfWeek(int weekday) {
        // For example, server day 0 becomes Calendar.SUNDAY (1), and 6 becomes Calendar.SATURDAY
        // (7).
        return weekday + Calendar.SUNDAY;
    }

    public static Date getTimeFromPicker(TimePicker timePicker, Date date) {
        Calendar calendar = toCalendar(date);
        // The date's day is kept and only the clock time is replaced; seconds and milliseconds are
        // cleared.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whether the day exists in that month; a year of 0 (not given) allows the 29th of February. */
    public static boolean isValidDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // clear wipes the current time, so only the fields set here count. When no year is given,
        // 2000 is used, and as a leap year it lets 29 February pass. A month out of range fails
        // the range test, for example 31 in month 4 fails because April has 30 days.
        calendar.clear();
        calendar.set(year > 0 ? year : 2000, month - 1, 1);
        return month >= 1 && month <= 12 && day >= 1 && day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
