/*
 * Wraps the app's ORMLite DAOs in static helpers that sync server models into local tables and
 * read them back for screens. Each addUpdate method looks up the stored row by a server-side key.
 * It either copies the incoming fields onto that row or inserts the incoming object, then resolves
 * foreign links such as child or contact and writes once more. A changed modifyDate clears a row's
 * read flag. The getUnread query builders select those rows, the hasUnread methods count them, and
 * the setRead methods mark them read on a background thread and send a redraw broadcast. The
 * reader methods build filtered, ordered queries; some join child-activity rows to activities, and
 * a few compute date windows from midnight today.
 */
package com.zenvatra.daycarechannelbase.data;

import android.text.TextUtils;
import android.util.Log;

import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.daycarechannelbase.DaycareUtilities;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DAOManager {

	/**
	 * Log tag used by every error log in the class, including the ones written from the background
	 * threads of the setRead methods.
	 */
	private static String TAG = "DAOManager";

	/**
	 * Syncs one activity from the server model: it matches on activityId, then either copies the
	 * incoming fields onto the stored row or inserts the model itself, and finally rebuilds the
	 * activity's child-activity rows. Failures inside RuntimeExceptionDao calls surface as runtime
	 * exceptions, not SQLException.
	 */
	public static void addUpdateActivity(ActivityEntity apiModel) throws SQLException{
		RuntimeExceptionDao<ActivityEntity, Integer> activityDAO = DaycareApplication.getDataManager().getActivityEntityDao();
		RuntimeExceptionDao<ActivityChildEntity, Integer> activityChildDAO = DaycareApplication.getDataManager().getActivityChildEntityDao();

		// queryForFirst returns null when no row has this activityId, which selects the insert
		// branch below.
		ActivityEntity activity = activityDAO.queryBuilder().where().eq("activityId", apiModel.activityId).queryForFirst();

		if (activity != null) {
			activity.activityDate = apiModel.activityDate;
			activity.arrivalDate = apiModel.arrivalDate;
			activity.cancelationText = apiModel.cancelationText;
			activity.childrenAttending = apiModel.childrenAttending;
			activity.childrenNeeded = apiModel.childrenNeeded;
			activity.departureDate = apiModel.departureDate;
			activity.description = apiModel.description;
			activity.equipment = apiModel.equipment;
			activity.activityType = apiModel.activityType;
			activity.activityTypeLink = apiModel.activityTypeLink;
			activity.fee = apiModel.fee;
			activity.deleted = apiModel.deleted;
			activity.isCanceled = apiModel.isCanceled;
			activity.name = apiModel.name;
			activity.link = apiModel.link;
			activity.registrationDate = apiModel.registrationDate;

			// Only a real change of modifyDate marks the activity unread again. Example: stored T1
			// and incoming T2 sets isRead false. Incoming T1 leaves isRead as it was. Incoming
			// null leaves isRead alone, but the next line still overwrites modifyDate with null.
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(activity.modifyDate)) {
				activity.isRead = false;
			}
			activity.modifyDate = apiModel.modifyDate;
			activityDAO.update(activity);

		} else {
			// On insert, the incoming object becomes the working row, so the child links below
			// attach to it.
			activityDAO.create(apiModel);
			activity = apiModel;
		}

		// Deletes the child-activity rows currently attached to the activity, so the incoming list
		// fully replaces them instead of adding duplicates on each sync.
		if (activity.childrenActivities != null) {
			for (ActivityChildEntity activityChild : activity.childrenActivities) {
				activityChildDAO.delete(activityChild);
			}
		}

		// Each incoming link is inserted first. Its child (created as a placeholder by getChild if
		// unknown) and its parent activity are then set and written with update.
		for (ActivityChildEntity item : apiModel.childrenMap) {
			activityChildDAO.create(item);
			item.child = getChild(item.childId);
			item.activity = activity;
			activityChildDAO.update(item);
		}

	}

	/**
	 * Builds, without running, a query over child-activity rows that are not deleted and whose
	 * activity is neither deleted nor read. One unread activity with two children yields two rows.
	 */
	public static QueryBuilder<ActivityChildEntity, Integer> getUnreadActivitiesQuery() throws SQLException {
		QueryBuilder<ActivityEntity, Integer> activityQueryBuilder = DaycareApplication.getDataManager().getActivityEntityDao().queryBuilder();
		activityQueryBuilder.where().eq("deleted", false).and().eq("isRead", false);

		QueryBuilder<ActivityChildEntity, Integer> activityChildQueryBuilder = DaycareApplication.getDataManager().getActivityChildEntityDao().queryBuilder();
		activityChildQueryBuilder.where().eq("deleted", false);

		// join ties the two builders through their foreign relation. The result still returns
		// ActivityChildEntity rows, filtered by both where clauses.
		return activityChildQueryBuilder.join(activityQueryBuilder);
	}

	/**
	 * True when at least one row matches; countOf runs a COUNT query instead of loading rows.
	 */
	public static boolean hasUnreadActivities() throws SQLException {
		QueryBuilder<ActivityChildEntity, Integer> qb = getUnreadActivitiesQuery();
		return qb.countOf() > 0;
	}

	/**
	 * Unlike the other unread queries, text messages are filtered only on isRead, so deleted rows
	 * are included.
	 */
	public static QueryBuilder<TextMessageEntity, Integer> getUnreadMessagesQuery() throws SQLException{
		QueryBuilder<TextMessageEntity, Integer> qb = DaycareApplication.getDataManager().getTextMessageEntityDao().queryBuilder();
		qb.where().eq("isRead", false);
		return qb;
	}

	public static boolean hasUnreadMessages() throws SQLException {
		return getUnreadMessagesQuery().countOf() > 0;
	}

	/**
	 * Unread requests exclude deleted rows. setRequestsRead reuses this builder, so both agree on
	 * which rows are unread.
	 */
	public static QueryBuilder<RequestEntity, Integer> getUnreadRequestsQuery() throws SQLException{
		QueryBuilder<RequestEntity, Integer> qb = DaycareApplication.getDataManager().getRequestEntityDao().queryBuilder();
		qb.where().eq("deleted", false).and().eq("isRead", false);
		return qb;
	}

	public static boolean hasUnreadRequests() throws SQLException {
		return getUnreadRequestsQuery().countOf() > 0;
	}

	/**
	 * Counts only media whose type is exactly "Image" or "Video"; media of any other type never
	 * count as unread here.
	 */
	public static QueryBuilder<MediaEntity, Integer> getUnreadMediasQuery() throws SQLException{
		QueryBuilder<MediaEntity, Integer> mediaQB = DaycareApplication.getDataManager().getMediaEntityDao().queryBuilder();
		// The nested and/or form puts the type test in parentheses: deleted = false AND isRead =
		// false AND (type Image OR type Video).
		Where<MediaEntity, Integer> where = mediaQB.where();
		where.and(
			where.eq("deleted", false),
			where.eq("isRead", false),
			where.or( where.eq("mediaType", "Image"), where.eq("mediaType", "Video") )
		);
		return mediaQB;
	}
	
	public static boolean hasUnreadMedias() throws SQLException {
		return getUnreadMediasQuery().countOf() > 0;
	}

	/**
	 * Applies the same deleted and isRead filter as requests, here to pick-up rows.
	 */
	public static QueryBuilder<PickUpEntity, Integer> getUnreadPickupsQuery() throws SQLException{
		QueryBuilder<PickUpEntity, Integer> pickUpQB = DaycareApplication.getDataManager().getPickUpEntityDao().queryBuilder();
		pickUpQB.where().eq("deleted", false).and().eq("isRead", false);
		return pickUpQB;
	}

	public static boolean hasUnreadPickups() throws SQLException {
		boolean has;
		has = getUnreadPickupsQuery().countOf() > 0;
		return has;
	}

	/**
	 * Restricts unread invoices to the accounting framework id currently stored in preferences, so
	 * changing that preference changes which invoices count.
	 */
	public static QueryBuilder<AccountingInvoiceEntity, Integer> getUnreadInvoicesQuery() throws SQLException{
		int frameworkId = PreferencesManager.getInstance().getAccountingFrameworkId();
		QueryBuilder<AccountingInvoiceEntity, Integer> requestQB = DaycareApplication.getDataManager().getAccountingInvoiceEntityDao().queryBuilder();
		requestQB.where().eq("deleted", false).and().eq("frameworkId", frameworkId).and().eq("isRead", false);
		return requestQB;
	}

	public static boolean hasUnreadInvoices() throws SQLException {
		return getUnreadInvoicesQuery().countOf() > 0;
	}

	/**
	 * Marks every unread media row read on a new background thread and returns at once. Callers
	 * cannot wait for it, and errors are only logged.
	 */
	public static void setMediasRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<MediaEntity, Integer> mediaUnreadQuery = DAOManager.getUnreadMediasQuery();
					List<MediaEntity> unreadMedias = mediaUnreadQuery.query();

					// Each row is updated on its own, so a failure partway leaves the earlier rows
					// already marked read.
					for (MediaEntity media : unreadMedias) {
						media.isRead = true;
						DaycareApplication.getDataManager().getMediaEntityDao().update(media);
					}

					// Broadcasts a redraw only when something changed, so an already-read list
					// sends nothing.
					if (unreadMedias.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Media read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Runs the unread-request query in the background, sets isRead on each row and writes it back.
	 */
	public static void setRequestsRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<RequestEntity, Integer> requestUnreadQuery = DAOManager.getUnreadRequestsQuery();
					List<RequestEntity> unreadRequests = requestUnreadQuery.query();

					for (RequestEntity request : unreadRequests) {
						request.isRead = true;
						DaycareApplication.getDataManager().getRequestEntityDao().update(request);
					}

					if (unreadRequests.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Requests read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Uses the same background pattern for text messages. Because the unread message query ignores
	 * deleted, deleted messages are marked read too.
	 */
	public static void setMessagesRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<TextMessageEntity, Integer> messageUnreadQuery = DAOManager.getUnreadMessagesQuery();
					List<TextMessageEntity> unreadMessages = messageUnreadQuery.query();

					for (TextMessageEntity message : unreadMessages) {
						message.isRead = true;
						DaycareApplication.getDataManager().getTextMessageEntityDao().update(message);
					}

					if (unreadMessages.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Messages read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Works on child-activity rows from the joined query, so an activity linked to several
	 * children is set and updated once per row; the repeated writes store the same value.
	 */
	public static void setActivitiesRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<ActivityChildEntity, Integer> activityUnreadQuery = DAOManager.getUnreadActivitiesQuery();
					List<ActivityChildEntity> unreadActivityChildren = activityUnreadQuery.query();

					for (ActivityChildEntity activityChild : unreadActivityChildren) {
						// The read flag lives on the activity, not on the child link, so the write
						// goes through the activity DAO.
						activityChild.activity.isRead = true;
						DaycareApplication.getDataManager().getActivityEntityDao().update(activityChild.activity);
					}
					if (unreadActivityChildren.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Activities read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Uses the same background pattern for non-deleted, unread pick-ups.
	 */
	public static void setPickupsRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<PickUpEntity, Integer> requestQueryBuilder = DAOManager.getUnreadPickupsQuery();
					List<PickUpEntity> unreadPickUps = requestQueryBuilder.query();

					for (PickUpEntity request : unreadPickUps) {
						request.isRead = true;
						DaycareApplication.getDataManager().getPickUpEntityDao().update(request);
					}

					if (unreadPickUps.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Requests read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Only invoices of the current framework are touched, because this reuses
	 * getUnreadInvoicesQuery.
	 */
	public static void setInvoicesRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<AccountingInvoiceEntity, Integer> requestQueryBuilder = DAOManager.getUnreadInvoicesQuery();
					List<AccountingInvoiceEntity> unreadInvoices = requestQueryBuilder.query();

					for (AccountingInvoiceEntity request : unreadInvoices) {
						request.isRead = true;
						DaycareApplication.getDataManager().getAccountingInvoiceEntityDao().update(request);
					}

					if (unreadInvoices.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting Invoices read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Returns the stored child with this childId. When none exists, it inserts and returns a
	 * placeholder row, so callers always get a non-null child to link to.
	 */
	public static ChildEntity getChild(int childid) throws SQLException{
		RuntimeExceptionDao<ChildEntity, Integer> childDAO = DaycareApplication.getDataManager().getChildEntityDao();

		ChildEntity child = childDAO.queryBuilder().where().eq("childId", childid).queryForFirst();

		if (child == null) {
			child = new ChildEntity();
			child.childId = childid;
			child.childName = "Your child"; // Placeholder name
			childDAO.create(child);
		}

		return child;
	}

	/**
	 * Returns the contact flagged as main user, creating one with a generic first name and an
	 * empty last name the first time. getOtherContacts later filters this row out.
	 */
	public static ContactEntity getUser() throws SQLException{
		RuntimeExceptionDao<ContactEntity, Integer> contactDAO = DaycareApplication.getDataManager().getContactEntityDao();

		ContactEntity user = contactDAO.queryBuilder().where().eq("isMainUser", true).queryForFirst();

		if (user == null) {
			user = new ContactEntity();
			user.isMainUser = true;
			user.firstName = "You";
			user.lastName = "";
			contactDAO.create(user);
		}

		return user;
	}

	/**
	 * Follows the same find-or-create rule as getChild, keyed on contactId. Pick-ups and parent
	 * messages use it, so their contact link is never null.
	 */
	public static ContactEntity getContact(int contactId) throws SQLException{
		RuntimeExceptionDao<ContactEntity, Integer> contactDAO = DaycareApplication.getDataManager().getContactEntityDao();

		ContactEntity contact = contactDAO.queryBuilder().where().eq("contactId", contactId).queryForFirst();

		if (contact == null) {
			contact = new ContactEntity();
			contact.contactId = contactId;
			contact.firstName = "new contact";
			contact.lastName = "";
			contactDAO.create(contact);
		}

		return contact;
	}

	/**
	 * Unlike getChild, no placeholder is created: it returns null when the id is unknown, which
	 * leaves a schedule's activity link empty.
	 */
	public static ClassScheduleActivityEntity getClassScheduleActivity(int classScheduleActivityId) throws SQLException{
		RuntimeExceptionDao<ClassScheduleActivityEntity, Integer> scheduleActivityDAO = DaycareApplication.getDataManager().getClassScheduleActivityEntityDao();

		ClassScheduleActivityEntity scheduleActivity = scheduleActivityDAO.queryBuilder().where().eq("classScheduleActivityId", classScheduleActivityId)
			.queryForFirst();

		return scheduleActivity;
	}

	/**
	 * Syncs a request keyed on requestId. Unlike addUpdateActivity, the existing row is not
	 * written inside the branch; one update after the child link is set writes both the copied
	 * fields and the link.
	 */
	public static void addUpdateRequest(RequestEntity apiModel) throws SQLException{

		RuntimeExceptionDao<RequestEntity, Integer> requestDAO = DaycareApplication.getDataManager().getRequestEntityDao();

		RequestEntity activity = requestDAO.queryBuilder().where().eq("requestId", apiModel.requestId).queryForFirst();

		if (activity != null) {
			activity.requestItem = apiModel.requestItem;
			activity.requestItemLink = apiModel.requestItemLink;
			activity.isCompleted = apiModel.isCompleted;
			activity.comments = apiModel.comments;
			activity.dueDate = apiModel.dueDate;
			activity.deleted = apiModel.deleted;
			// Same unread rule as activities: a non-null, different modifyDate clears isRead.
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(activity.modifyDate)) {
				activity.isRead = false;
			}
			activity.modifyDate = apiModel.modifyDate;
		} else {
			requestDAO.create(apiModel);
			activity = apiModel;
		}
		// getChild may insert a placeholder child, so a request for an unknown child still gets a
		// link.
		activity.child = getChild(apiModel.childId);
		requestDAO.update(activity);
	}

	/**
	 * Syncs a text message keyed on textMessageId, then rebuilds its per-device child message rows
	 * from childrenMap. The parameter txtmsg is the incoming model and txtMsg the stored row; only
	 * their case differs.
	 */
	public static void addUpdateTextMessages(TextMessageEntity txtmsg) throws SQLException{

		RuntimeExceptionDao<TextMessageEntity, Integer> txtMsgDAO = DaycareApplication.getDataManager().getTextMessageEntityDao();
		RuntimeExceptionDao<ChildDeviceMessageEntity, Integer> childMessageDAO = DaycareApplication.getDataManager().getChildDeviceMessageEntityDao();

		TextMessageEntity txtMsg = txtMsgDAO.queryBuilder().where().eq("textMessageId", txtmsg.textMessageId).queryForFirst();

		if (txtMsg != null) { // object found update
			txtMsg.deleted = txtmsg.deleted;
			txtMsg.messageDate = txtmsg.messageDate;
			txtMsg.title = txtmsg.title;
			txtMsg.text = txtmsg.text;

			if (txtmsg.modifyDate != null && !txtmsg.modifyDate.equals(txtMsg.modifyDate)) {
				txtMsg.isRead = false;
			}

			txtMsg.modifyDate = txtmsg.modifyDate;
			txtMsgDAO.update(txtMsg);
		} else { // this object does not exist in the data base, so create
			txtMsgDAO.create(txtmsg);
			txtMsg = txtmsg;
		}

		// Deletes the child-message rows attached to the stored message before the incoming ones
		// are inserted, so repeated syncs do not pile up duplicates.
		if (txtMsg.childrenMessage != null) {
			for (ChildDeviceMessageEntity childDeviceMsg : txtMsg.childrenMessage) {
				childMessageDAO.delete(childDeviceMsg);
			}
		}
		// Each item is inserted, then linked to the stored message and written again. Unlike
		// activity links, no child lookup happens here.
		for (ChildDeviceMessageEntity item : txtmsg.childrenMap) {
			childMessageDAO.create(item);
			item.textMessage = txtMsg;
			childMessageDAO.update(item);
		}

	}

	/**
	 * Syncs a subscription keyed on childSubscriptionId, copying the weekday flags, day count and
	 * check-in/out times. The single update after linking the child writes the result of either
	 * branch.
	 */
	public static void addUpdateChildSubscription(ChildSubscriptionEntity apiModel) throws SQLException{
		RuntimeExceptionDao<ChildSubscriptionEntity, Integer> subscriptionDAO = DaycareApplication.getDataManager().getChildSubscriptionEntityDao();

		ChildSubscriptionEntity subscription = subscriptionDAO.queryBuilder().where().eq("childSubscriptionId", apiModel.childSubscriptionId).queryForFirst();

		if (subscription != null) {
			subscription.startDate = apiModel.startDate;
			subscription.endDate = apiModel.endDate;
			subscription.monday = apiModel.monday;
			subscription.tuesday = apiModel.tuesday;
			subscription.wednesday = apiModel.wednesday;
			subscription.thursday = apiModel.thursday;
			subscription.friday = apiModel.friday;
			subscription.saturday = apiModel.saturday;
			subscription.sunday = apiModel.sunday;
			subscription.numberOfDays = apiModel.numberOfDays;
			subscription.checkInTime = apiModel.checkInTime;
			subscription.checkOutTime = apiModel.checkOutTime;
			subscription.deleted = apiModel.deleted;
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(subscription.modifyDate)) {
				subscription.isRead = false;
			}
			subscription.modifyDate = apiModel.modifyDate;
		} else {
			subscriptionDAO.create(apiModel);
			subscription = apiModel;
		}

		subscription.child = getChild(apiModel.childId);
		subscriptionDAO.update(subscription);
	}

	/**
	 * Pick-ups are keyed on childTrackingId. After copying, both the child and the contact are
	 * resolved with find-or-create lookups before the one final update.
	 */
	public static void addUpdatePickUp(PickUpEntity apiModel) throws SQLException{
		RuntimeExceptionDao<PickUpEntity, Integer> pickUpDAO = DaycareApplication.getDataManager().getPickUpEntityDao();

		PickUpEntity pickUp = pickUpDAO.queryBuilder().where().eq("childTrackingId", apiModel.childTrackingId).queryForFirst();

		if (pickUp != null) {
			pickUp.date = apiModel.date;
			pickUp.link = apiModel.link;
			pickUp.action = apiModel.action;
			pickUp.deleted = apiModel.deleted;
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(pickUp.modifyDate)) {
				pickUp.isRead = false;
			}
			pickUp.modifyDate = apiModel.modifyDate;
		} else {
			pickUpDAO.create(apiModel);
			pickUp = apiModel;
		}

		pickUp.child = getChild(apiModel.childId);
		pickUp.contact = getContact(apiModel.contactId);
		pickUpDAO.update(pickUp);
	}

	/**
	 * Daily forms are not matched on a server id. A form is found by the pair (child, date), using
	 * the child row returned by getChild.
	 */
	public static void addUpdateDailyForm(DailyFormEntity apiModel) throws SQLException{
		RuntimeExceptionDao<DailyFormEntity, Integer> dfDAO = DaycareApplication.getDataManager().getDailyFormEntityDao();

		ChildEntity child = getChild(apiModel.childId);

		// getDailyForm returns null both when nothing matches and when the query fails; either
		// case goes to the insert branch.
		DailyFormEntity dailyForm = getDailyForm(child, apiModel.date);

		if (dailyForm != null) {
			// A new modifyDate resets the form to unread and replaces its modifyDate, body and
			// title. An unchanged or null modifyDate takes only a non-null body and keeps the
			// title. Example: the same modifyDate with a null body leaves the stored fields
			// untouched before the final update.
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(dailyForm.modifyDate)) {
				dailyForm.isRead = false;
				dailyForm.modifyDate = apiModel.modifyDate;
				dailyForm.body = apiModel.body;
				dailyForm.title = apiModel.title;
			} else if (apiModel.body != null) {
				dailyForm.body = apiModel.body;
			}
		} else {
			// A newly inserted form gets its child link here; the update below writes it.
			dfDAO.create(apiModel);
			dailyForm = apiModel;
			dailyForm.child = child;
		}
		dfDAO.update(dailyForm);
	}

	/**
	 * Albums are keyed on albumId and carry no read flag, so a sync never marks them unread.
	 */
	public static void addUpdateAlbum(AlbumEntity apiModel) throws SQLException{
		RuntimeExceptionDao<AlbumEntity, Integer> albumDAO = DaycareApplication.getDataManager().getAlbumEntityDao();

		AlbumEntity album = albumDAO.queryBuilder().where().eq("albumId", apiModel.albumId).queryForFirst();

		if (album != null) {
			album.albumDate = apiModel.albumDate;
			album.deleted = apiModel.deleted;
			album.title = apiModel.title;
		} else {
			albumDAO.create(apiModel);
			album = apiModel;
		}

		albumDAO.update(album);
	}

	/**
	 * Syncs a media item keyed on albumMediaId. mediaType is copied too; it decides whether the
	 * item appears in getMedias and in the unread counts.
	 */
	public static void addUpdateMedia(MediaEntity apiModel) throws SQLException{
		RuntimeExceptionDao<MediaEntity, Integer> mediaDAO = DaycareApplication.getDataManager().getMediaEntityDao();

		MediaEntity media = mediaDAO.queryBuilder().where().eq("albumMediaId", apiModel.albumMediaId).queryForFirst();

		if (media != null) {
			media.mediaDate = apiModel.mediaDate;
			media.deleted = apiModel.deleted;
			media.title = apiModel.title;
			media.link = apiModel.link;
			media.thumbnail = apiModel.thumbnail;
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(media.modifyDate)) {
				media.isRead = false;
			}
			media.modifyDate = apiModel.modifyDate;
			media.mediaType = apiModel.mediaType;
		} else {
			mediaDAO.create(apiModel);
			media = apiModel;
		}
		// The album link is looked up by albumId on every sync. When that album is not stored yet,
		// the link becomes null, so it only holds if the album was synced first.
		media.album = DaycareApplication.getDataManager().getAlbumEntityDao().queryBuilder().where().eq("albumId", apiModel.albumId).queryForFirst();
		mediaDAO.update(media);
	}

	/**
	 * Products are keyed on productId; invoice links later find them by the same productId.
	 */
	public static void addUpdateAccountingProduct(AccountingProductEntity apiModel) throws SQLException{
		RuntimeExceptionDao<AccountingProductEntity, Integer> accountingProductDAO = DaycareApplication.getDataManager().getAccountingProductEntityDao();

		AccountingProductEntity product = accountingProductDAO.queryBuilder().where().eq("productId", apiModel.productId).queryForFirst();

		if (product != null) {
			product.name = apiModel.name;
			product.deleted = apiModel.deleted;
			product.frameworkId = apiModel.frameworkId;
		} else {
			accountingProductDAO.create(apiModel);
			product = apiModel;
		}

		accountingProductDAO.update(product);
	}

	/**
	 * Syncs an invoice keyed on invoiceSharingId, then replaces its product links. The helper call
	 * reloads the invoice by invoiceSharingId, so the row must already be stored; the create in
	 * the else branch covers new invoices.
	 */
	public static void addUpdateAccountingInvoice(AccountingInvoiceEntity apiModel) throws SQLException{
		RuntimeExceptionDao<AccountingInvoiceEntity, Integer> accountingInvoiceDAO = DaycareApplication.getDataManager().getAccountingInvoiceEntityDao();

		AccountingInvoiceEntity invoice = accountingInvoiceDAO.queryBuilder().where().eq("invoiceSharingId", apiModel.invoiceSharingId).queryForFirst();

		if (invoice != null) {
			invoice.deleted = apiModel.deleted;
			invoice.frameworkId = apiModel.frameworkId;
			invoice.amount = apiModel.amount;
			invoice.balance = apiModel.balance;
			invoice.invoiceNumber = apiModel.invoiceNumber;
			invoice.invoiceDate = apiModel.invoiceDate;
			invoice.dueDate = apiModel.dueDate;
			invoice.viewLink = apiModel.viewLink;
			invoice.invoiceId = apiModel.invoiceId;
			invoice.customerId = apiModel.customerId;
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(invoice.modifyDate)) {
				invoice.isRead = false;
			}
			invoice.modifyDate = apiModel.modifyDate;
		} else {
			accountingInvoiceDAO.create(apiModel);
			invoice = apiModel;
		}

		// Runs before the final update. The helper reads the stored invoice row only to get its
		// local id.
		addUpdateAccountingInvoiceProducts(apiModel.invoiceSharingId, apiModel.productIds);

		invoice.child = getChild(apiModel.childId);

		accountingInvoiceDAO.update(invoice);
	}

	/**
	 * Replaces all product links of one invoice: it deletes every link row pointing to the
	 * invoice, then inserts one link per id in productListIds. An empty list leaves the invoice
	 * with no products.
	 */
	private static void addUpdateAccountingInvoiceProducts(int invoiceSharingId, List<String> productListIds) throws SQLException{
		RuntimeExceptionDao<AccountingInvoiceProductEntity, Integer> invoiceProductDAO = DaycareApplication.getDataManager().getAccountingInvoiceProductEntityDao();
		RuntimeExceptionDao<AccountingInvoiceEntity, Integer> accountingInvoiceDAO = DaycareApplication.getDataManager().getAccountingInvoiceEntityDao();
		RuntimeExceptionDao<AccountingProductEntity, Integer> accountingProductDAO = DaycareApplication.getDataManager().getAccountingProductEntityDao();
		
		AccountingInvoiceEntity invoice = accountingInvoiceDAO.queryBuilder().where().eq("invoiceSharingId", invoiceSharingId).queryForFirst();
	
		DeleteBuilder<AccountingInvoiceProductEntity, Integer> idb = invoiceProductDAO.deleteBuilder();
		// Deletes by the invoice's local id, which is the value the foreign column "invoice"
		// holds.
		idb.where().eq("invoice", invoice.id);
		idb.delete();
		
		for (String productId : productListIds) {
			AccountingInvoiceProductEntity invoiceProduct = new AccountingInvoiceProductEntity();
			invoiceProduct.invoice = invoice;
			// A product id that matches no stored product leaves this link's product null.
			invoiceProduct.product = accountingProductDAO.queryBuilder().where().eq("productId", productId).queryForFirst();
			invoiceProductDAO.create(invoiceProduct);
		}
	}
	
	/**
	 * Schedule activities are keyed on classScheduleActivityId. addUpdateClassSchedule only looks
	 * them up and never creates them.
	 */
	public static void addUpdateClassScheduleActivity(ClassScheduleActivityEntity apiModel) throws SQLException{
		RuntimeExceptionDao<ClassScheduleActivityEntity, Integer> scheduleActivityDAO = DaycareApplication.getDataManager()
			.getClassScheduleActivityEntityDao();

		ClassScheduleActivityEntity scheduleActivity = scheduleActivityDAO.queryBuilder().where().eq("classScheduleActivityId",
			apiModel.classScheduleActivityId).queryForFirst();

		if (scheduleActivity != null) {
			scheduleActivity.deleted = apiModel.deleted;
			scheduleActivity.description = apiModel.description;
			scheduleActivity.color = apiModel.color;
			scheduleActivity.isAutoComplete = apiModel.isAutoComplete;
		} else {
			scheduleActivityDAO.create(apiModel);
			scheduleActivity = apiModel;
		}

		scheduleActivityDAO.update(scheduleActivity);
	}

	/**
	 * Syncs a class schedule entry keyed on classScheduleId. The activity link is resolved again
	 * from classScheduleActivityId on every sync, so a changed id moves the link.
	 */
	public static void addUpdateClassSchedule(ClassScheduleEntity scheduleModel) throws SQLException{
		RuntimeExceptionDao<ClassScheduleEntity, Integer> scheduleDAO = DaycareApplication.getDataManager().getClassScheduleEntityDao();

		ClassScheduleEntity schedule = scheduleDAO.queryBuilder().where().eq("classScheduleId", scheduleModel.classScheduleId).queryForFirst();

		if (schedule != null) {
			schedule.weekday = scheduleModel.weekday;
			schedule.classId = scheduleModel.classId;
			schedule.startTime = scheduleModel.startTime;
			schedule.endTime = scheduleModel.endTime;
			schedule.deleted = scheduleModel.deleted;
			schedule.classScheduleActivityId = scheduleModel.classScheduleActivityId;
		} else {
			scheduleDAO.create(scheduleModel);
			schedule = scheduleModel;
		}

		// This is null when the referenced activity row does not exist. The inner join in
		// getAllClassSchedules then leaves this schedule out.
		schedule.scheduleActivity = getClassScheduleActivity(schedule.classScheduleActivityId);

		scheduleDAO.update(schedule);
	}

	/**
	 * Shared reader behind the three public activity lists. It filters the activity side (not
	 * deleted, optionally not canceled, optionally before or after now) and the link side (not
	 * deleted), and returns child-activity rows. A null activityDateGreaterThanNow means no date
	 * filter.
	 */
	private static List<ActivityChildEntity> getChildActivities(boolean includeCanceled, boolean orderByRegistrationDate, Boolean activityDateGreaterThanNow)
		throws SQLException {

		RuntimeExceptionDao<ActivityChildEntity, Integer> activityChildDAO = DaycareApplication.getDataManager().getActivityChildEntityDao();

		QueryBuilder<ActivityEntity, Integer> activityQueryBuilder = DaycareApplication.getDataManager().getActivityEntityDao().queryBuilder();

		Where<ActivityEntity, Integer> where = activityQueryBuilder.where();
		where.eq("deleted", false);

		// Sort keys are added in order: first registration date ascending or activity date
		// descending, then id descending as the tie-breaker.
		if (orderByRegistrationDate) {
			activityQueryBuilder.orderBy("registrationDate", true);
		} else {
			activityQueryBuilder.orderBy("activityDate", false);
		}

		if (!includeCanceled) {
			where.and().eq("isCanceled", false);
		}

		// True keeps activities strictly after the current moment; false keeps those at or before
		// it. Each call takes a fresh new Date().
		if (activityDateGreaterThanNow != null) {
			if (activityDateGreaterThanNow) {
				where.and().gt("activityDate", new Date());
			} else {
				where.and().le("activityDate", new Date());
			}
		}

		activityQueryBuilder.orderBy("id", false);

		QueryBuilder<ActivityChildEntity, Integer> activityChildQueryBuilder = activityChildDAO.queryBuilder();
		activityChildQueryBuilder.where().eq("deleted", false);

		// join modifies and returns the same builder, so the query below runs the joined form.
		activityChildQueryBuilder.join(activityQueryBuilder);

		return activityChildQueryBuilder.query();
	}

	/**
	 * Returns all children sorted case-insensitively by name, dropping rows with a null name after
	 * the query. Placeholders from getChild have a name, so they are kept.
	 */
	public static List<ChildEntity> getChildren() throws SQLException{
		// orderByRaw passes the clause through as SQL. COLLATE NOCASE makes "anna" and "Anna" sort
		// together.
		QueryBuilder<ChildEntity, Integer> qb = DaycareApplication.getDataManager().getChildEntityDao().queryBuilder().orderByRaw("childName COLLATE NOCASE");
		List<ChildEntity> children = qb.query();
		Iterator<ChildEntity> i = children.iterator();
		while (i.hasNext()) {
			ChildEntity c = i.next();
			if (c.childName == null) {
				i.remove();
			}
		}
		return children;
	}

	/**
	 * Builds the same name-sorted list as getChildren, with null-name rows removed in memory.
	 */
	public static List<ChildEntity> getChildrenAvailableForPickup(Boolean getOther) throws SQLException{
		QueryBuilder<ChildEntity, Integer> qb = DaycareApplication.getDataManager().getChildEntityDao().queryBuilder().orderByRaw("childName COLLATE NOCASE");
		List<ChildEntity> children = qb.query();
		Iterator<ChildEntity> i = children.iterator();
		while (i.hasNext()) {
			ChildEntity c = i.next();
			if (c.childName == null) {
				i.remove();
			}
		}
		return children;
	}

	/**
	 * Returns all contacts sorted case-insensitively by first name, except the main user, which is
	 * removed in memory after the query.
	 */
	public static List<ContactEntity> getOtherContacts() throws SQLException{
		QueryBuilder<ContactEntity, Integer> qb = DaycareApplication.getDataManager().getContactEntityDao().queryBuilder().orderByRaw("firstName COLLATE NOCASE");
		List<ContactEntity> contacts = qb.query();
		Iterator<ContactEntity> i = contacts.iterator();
		while (i.hasNext()) {
			ContactEntity c = i.next();
			if (c.isMainUser) {
				i.remove();
			}
		}
		return contacts;
	}

	/**
	 * Past activities: canceled ones included, activity date at or before now, newest first.
	 */
	public static List<ActivityChildEntity> getHistoryChildActivities() throws SQLException {
		return getChildActivities(true, false, false);
	}

	/**
	 * Future activities: canceled ones included, activity date after now, earliest registration
	 * date first.
	 */
	public static List<ActivityChildEntity> getUpcomingChildActivities() throws SQLException {
		return getChildActivities(true, true, true);
	}

	/**
	 * Every non-canceled activity regardless of date, newest activity date first.
	 */
	public static List<ActivityChildEntity> getAllChildActivities() throws SQLException {
		return getChildActivities(false, false, null);
	}

	/**
	 * Non-deleted image and video media, in whatever order the database returns, since no sort is
	 * set.
	 */
	public static List<MediaEntity> getMedias() throws SQLException{
		QueryBuilder<MediaEntity, Integer> qb = DaycareApplication.getDataManager().getMediaEntityDao().queryBuilder();
		Where<MediaEntity, Integer> where = qb.where();
		where.and(
			where.eq("deleted", false),
			where.or( where.eq("mediaType", "Image"), where.eq("mediaType", "Video") )
		);
		return qb.query();
	}

	/**
	 * Non-deleted requests with the given completion state. Open requests sort by due date soonest
	 * first and completed ones latest first, because the ascending flag is !completed.
	 */
	public static List<RequestEntity> getRequests(boolean completed) throws SQLException{
		QueryBuilder<RequestEntity, Integer> qb = DaycareApplication.getDataManager().getRequestEntityDao().queryBuilder();
		Where<RequestEntity, Integer> where = qb.where();
		where.eq("isCompleted", completed);
		where.and().eq("deleted", false);
		qb.orderBy("dueDate", !completed);
		return qb.query();
	}

	/**
	 * All non-deleted requests, open and completed, by due date ascending.
	 */
	public static List<RequestEntity> getAllRequests() throws SQLException{
		QueryBuilder<RequestEntity, Integer> qb = DaycareApplication.getDataManager().getRequestEntityDao().queryBuilder();
		Where<RequestEntity, Integer> where = qb.where();
		where.eq("deleted", false);
		qb.orderBy("dueDate", true);
		return qb.query();
	}

	/**
	 * Every daily form, deleted or not, unsorted. RuntimeExceptionDao turns SQL errors into
	 * runtime exceptions, so nothing checked is thrown.
	 */
	public static List<DailyFormEntity> getDailyForms() {
		return DaycareApplication.getDataManager().getDailyFormEntityDao().queryForAll();
	}

	/**
	 * Looks up by local primary key, not by the server requestId, and returns null when absent.
	 */
	public static RequestEntity getRequest(int id) {
		return DaycareApplication.getDataManager().getRequestEntityDao().queryForId(id);
	}

	/**
	 * All text messages, deleted ones included, newest first.
	 */
	public static List<TextMessageEntity> getTextMessages() throws SQLException{
		QueryBuilder<TextMessageEntity, Integer> qb = DaycareApplication.getDataManager().getTextMessageEntityDao().queryBuilder();
		qb.orderBy("messageDate", false);
		return qb.query();
	}

	/**
	 * Matches on the childDeviceTextMessageId column, not the local id, and returns null when
	 * absent.
	 */
	public static ChildDeviceMessageEntity getChildDeviceMessage(int id) throws SQLException{
		return DaycareApplication.getDataManager().getChildDeviceMessageEntityDao().queryBuilder().where().eq("childDeviceTextMessageId", id).queryForFirst();
	}

	/**
	 * Resolves a device message to its child through getChild, which inserts a placeholder child
	 * when the childId is unknown.
	 */
	public static ChildEntity getChildforMessage(int id) throws SQLException{
		final ChildDeviceMessageEntity childDeviceMessage = getChildDeviceMessage(id);
		return getChild(childDeviceMessage.childId);
	}

	/**
	 * Stores the rating on the child-activity row with local id id. The float is truncated toward
	 * zero, so 4.9 is stored as 4. If no row has that id, nothing happens.
	 */
	public static void updateActivityRating(int childId, int contactId, float rating, int id) {
		RuntimeExceptionDao<ActivityChildEntity, Integer> activityChildDAO = DaycareApplication.getDataManager().getActivityChildEntityDao();

		ActivityChildEntity activityChild = activityChildDAO.queryForId(id);

		if (activityChild != null) {
			activityChild.rating = (int) rating;
			activityChildDAO.update(activityChild);
		}
	}

	/**
	 * Sets the link row's status string. "ISATTENDING" is the value getRemindersForActivities
	 * filters on for activity-date reminders. If no row has that id, nothing happens.
	 */
	public static void updateActivityJoining(int childId, int contactId, boolean joinSelected, int id) {
		RuntimeExceptionDao<ActivityChildEntity, Integer> activityChildDAO = DaycareApplication.getDataManager().getActivityChildEntityDao();

		ActivityChildEntity activityChild = activityChildDAO.queryForId(id);

		if (activityChild != null) {
			activityChild.status = joinSelected ? "ISATTENDING" : "ISNOTATTENDING";
			activityChildDAO.update(activityChild);
		}

	}

	/**
	 * Matches the exact date value and the child's local id, so a date with a different time of
	 * day finds no form. Query errors are logged and give null.
	 */
	public static DailyFormEntity getDailyForm(ChildEntity child, Date date) {
		DailyFormEntity dailyForm = null;
		RuntimeExceptionDao<DailyFormEntity, Integer> dfDAO = DaycareApplication.getDataManager().getDailyFormEntityDao();

		try {
			dailyForm = dfDAO.queryBuilder().where().eq("date", date).and().eq("child", child.id).queryForFirst();
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return dailyForm;
	}

	/**
	 * Returns the most recent form by date across all children, or null when the table is empty or
	 * the query fails.
	 */
	public static DailyFormEntity getLatestDailyForm() {
		DailyFormEntity dailyForm = null;
		RuntimeExceptionDao<DailyFormEntity, Integer> dfDAO = DaycareApplication.getDataManager().getDailyFormEntityDao();

		try {
			dailyForm = dfDAO.queryBuilder().orderBy("date", false).queryForFirst();
		} catch (SQLException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		return dailyForm;
	}

	/**
	 * Selects unread daily forms with no deleted filter, consistent with getDailyForms, which
	 * lists every form.
	 */
	public static QueryBuilder<DailyFormEntity, Integer> getUnreadDailyFormsQuery() throws SQLException{
		QueryBuilder<DailyFormEntity, Integer> dailyFormQB = DaycareApplication.getDataManager().getDailyFormEntityDao().queryBuilder();
		dailyFormQB.where().eq("isRead", false);
		return dailyFormQB;
	}

	public static boolean hasUnreadDailyForms() throws SQLException {
		QueryBuilder<DailyFormEntity, Integer> dailyFormQB = getUnreadDailyFormsQuery();
		return dailyFormQB.countOf() > 0;
	}

	/**
	 * Marks daily forms read in the background, with the same broadcast-only-on-change rule as the
	 * other setRead methods.
	 */
	public static void setDailyFormsRead() {
		Thread thread = new Thread() {
			public void run() {
				try {
					QueryBuilder<DailyFormEntity, Integer> dailyFormQueryBuilder = DAOManager.getUnreadDailyFormsQuery();
					List<DailyFormEntity> unreadDailyForms = dailyFormQueryBuilder.query();

					for (DailyFormEntity dailyForm : unreadDailyForms) {
						dailyForm.isRead = true;
						DaycareApplication.getDataManager().getDailyFormEntityDao().update(dailyForm);
					}

					if (unreadDailyForms.size() > 0) {
						DaycareUtilities.sendDrawerRedrawBroadcast();
					}

				} catch (Exception ex) {
					Log.e(TAG, "error setting daily forms read.", ex);
				}
			}
		};

		thread.start();
	}

	/**
	 * Returns open, non-deleted requests due on or before midnight at the start of the day 1 +
	 * daysAhead days from today. Example: daysAhead 0 gives tonight's midnight as the cut-off, so
	 * anything due today or already overdue is returned; there is no lower bound.
	 */
	public static List<RequestEntity> getRemindersForRequests(int daysAhead) throws SQLException{
		Calendar cal = Calendar.getInstance();
		// Truncating to midnight makes the window depend only on the calendar day, not on the time
		// the check runs.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		cal.add(Calendar.DATE, 1 + daysAhead);
		Date tomorrow = cal.getTime();

		QueryBuilder<RequestEntity, Integer> qb = DaycareApplication.getDataManager().getRequestEntityDao().queryBuilder();
		Where<RequestEntity, Integer> where = qb.where();
		where.eq("isCompleted", false);
		where.and().eq("deleted", false);
		where.and().le("dueDate", tomorrow);

		return qb.query();
	}

	/**
	 * Returns activities that have at least one matching child link within a window from midnight
	 * today to midnight 1 + daysAhead days later, both ends inclusive. Registration reminders test
	 * registrationDate and links with status "PENDING"; the other mode tests activityDate and
	 * links with status "ISATTENDING".
	 */
	public static List<ActivityEntity> getRemindersForActivities(int daysAhead, boolean isRequestRegistration) throws SQLException {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Date today = cal.getTime();
		// Example: daysAhead 1 gives today 00:00 to 00:00 two days later, covering today, tomorrow
		// and anything exactly at the closing midnight.
		cal.add(Calendar.DATE, 1 + daysAhead);
		Date tomorrow = cal.getTime();

		QueryBuilder<ActivityChildEntity, Integer> activityChildQueryBuilder = DaycareApplication.getDataManager().getActivityChildEntityDao().queryBuilder();
		Where<ActivityChildEntity, Integer> where = activityChildQueryBuilder.where();
		where.eq("deleted", false);

		QueryBuilder<ActivityEntity, Integer> activityQueryBuilder = DaycareApplication.getDataManager().getActivityEntityDao().queryBuilder();
		Where<ActivityEntity, Integer> where2 = activityQueryBuilder.where();
		where2.eq("deleted", false).and().eq("isCanceled", false);

		if (isRequestRegistration) {
			where2.and().ge("registrationDate", today);
			where2.and().le("registrationDate", tomorrow);
			where.and().eq("status", "PENDING");
		} else {
			where2.and().ge("activityDate", today);
			where2.and().le("activityDate", tomorrow);
			where.and().eq("status", "ISATTENDING");
		}

		// The activity builder is the outer query here, so the result is activities. distinct
		// collapses duplicates when several children of one activity match.
		return activityQueryBuilder.join(activityChildQueryBuilder).distinct().query();
	}

	/**
	 * Returns subscriptions that overlap the period: start strictly before the period end, and
	 * either no end date or an end on or after the period start. Example with a period from day 10
	 * to day 20: a start on day 20 is excluded, an end on day 10 is included, and an open-ended
	 * start on day 5 is included.
	 */
	public static List<ChildSubscriptionEntity> getChildSubscriptionsInPeriod(Date periodStartDate, Date periodEndDate) throws SQLException{

		QueryBuilder<ChildSubscriptionEntity, Integer> qb = DaycareApplication.getDataManager().getChildSubscriptionEntityDao().queryBuilder();
		Where<ChildSubscriptionEntity, Integer> where = qb.where();
		where.and(
			where.eq("deleted", false),
			where.lt("startDate", periodEndDate),
			where.or(
				where.isNull("endDate"),
				where.ge("endDate", periodStartDate)
			)
		);
		return qb.query();
	}

	/**
	 * Non-deleted pick-ups, newest date first.
	 */
	public static List<PickUpEntity> getAllPickUps() throws SQLException{
		QueryBuilder<PickUpEntity, Integer> qb = DaycareApplication.getDataManager().getPickUpEntityDao().queryBuilder();
		Where<PickUpEntity, Integer> where = qb.where();
		where.eq("deleted", false);
		qb.orderBy("date", false);
		return qb.query();
	}

	/**
	 * Non-deleted invoices of the framework currently stored in preferences, latest due date
	 * first.
	 */
	public static List<AccountingInvoiceEntity> getAllInvoices() throws SQLException{
		int frameworkId = PreferencesManager.getInstance().getAccountingFrameworkId();
		QueryBuilder<AccountingInvoiceEntity, Integer> qb = DaycareApplication.getDataManager().getAccountingInvoiceEntityDao().queryBuilder();
		qb.where().eq("deleted", false).and().eq("frameworkId", frameworkId);
		qb.orderBy("dueDate", false);
		return qb.query();
	}

	/**
	 * Splits invoices on balance. showPaid true keeps a balance at or below zero, and false keeps
	 * a balance above zero. Example: a balance of exactly 0 is listed as paid, and any positive
	 * balance as open.
	 */
	public static List<AccountingInvoiceEntity> getListOfInvoices(boolean showPaid) throws SQLException{
		int frameworkId = PreferencesManager.getInstance().getAccountingFrameworkId();
		QueryBuilder<AccountingInvoiceEntity, Integer> qb = DaycareApplication.getDataManager().getAccountingInvoiceEntityDao().queryBuilder();
		if (showPaid) {
			qb.where().eq("deleted", false).and().eq("frameworkId", frameworkId).and().le("balance", 0);
		} else {
			qb.where().eq("deleted", false).and().eq("frameworkId", frameworkId).and().gt("balance", 0);
		}
		qb.orderBy("dueDate", false);
		return qb.query();
	}

	/**
	 * Joins the names of the invoice's linked products with ", ". Products A and B give "A, B",
	 * and an invoice with no links gives an empty string.
	 */
	public static String getInvoiceProducts(AccountingInvoiceEntity invoice) {
		List<String> productNames = new ArrayList<String>();
		for (AccountingInvoiceProductEntity invoiceProduct : invoice.invoiceProducts) {
			productNames.add(invoiceProduct.product.name);
		}

		return TextUtils.join(", ", productNames);
	}

	/**
	 * Groups non-deleted schedules whose activity is also non-deleted into a map of classId to
	 * weekday to list. Each list keeps the query's ascending startTime order, because entries are
	 * appended in result order.
	 */
	public static HashMap<Integer, HashMap<Integer, List<ClassScheduleObject>>> getAllClassSchedules() throws SQLException {

		QueryBuilder<ClassScheduleActivityEntity, Integer> scheduleActivityQB = DaycareApplication.getDataManager().getClassScheduleActivityEntityDao()
			.queryBuilder();
		scheduleActivityQB.where().eq("deleted", false);

		QueryBuilder<ClassScheduleEntity, Integer> scheduleQB = DaycareApplication.getDataManager().getClassScheduleEntityDao().queryBuilder();
		scheduleQB.where().eq("deleted", false);
		// join is an inner join, so schedules without a stored, non-deleted activity are dropped.
		scheduleQB.join(scheduleActivityQB);
		scheduleQB.orderBy("startTime", true);

		List<ClassScheduleEntity> schedules = scheduleQB.query();

		// convert schedules to a Map organized by classId and weekday
		HashMap<Integer, HashMap<Integer, List<ClassScheduleObject>>> map = new HashMap<Integer, HashMap<Integer, List<ClassScheduleObject>>>();
		for (ClassScheduleEntity schedule : schedules) {
			// Creates the per-class map the first time a classId is seen.
			HashMap<Integer, List<ClassScheduleObject>> weekdayMap = map.get(schedule.classId);
			if (weekdayMap == null) {
				weekdayMap = new HashMap<Integer, List<ClassScheduleObject>>();
				map.put(schedule.classId, weekdayMap);
			}
			// The weekday key is read from the wrapper object rather than directly from the
			// entity.
			ClassScheduleObject schedObj = new ClassScheduleObject(schedule);
			List<ClassScheduleObject> scheduleList = weekdayMap.get(schedObj.weekday);
			if (scheduleList == null) {
				scheduleList = new ArrayList<ClassScheduleObject>();
				weekdayMap.put(schedObj.weekday, scheduleList);
			}

			scheduleList.add(schedObj);
		}

		return map;
	}

	/**
	 * Syncs a parent message keyed on parentMessageId. isRead is copied from the server, while the
	 * separate isReadByUser flag is the one reset when modifyDate changes. Child links are rebuilt
	 * from childIds, and the contact and item links are resolved on every sync.
	 */
	public static void addUpdateParentMessage(ParentMessageEntity apiModel) throws SQLException{
		RuntimeExceptionDao<ParentMessageEntity, Integer> parentMessageDAO = DaycareApplication.getDataManager().getParentMessageEntityDao();
		RuntimeExceptionDao<ParentMessageChildEntity, Integer> parentMessageChildDAO = DaycareApplication.getDataManager().getParentMessageChildEntityDao();
		RuntimeExceptionDao<ParentMessageItemEntity, Integer> parentMessageItemDAO = DaycareApplication.getDataManager().getParentMessageItemEntityDao();

		ParentMessageEntity parentMessage = parentMessageDAO.queryBuilder().where().eq("parentMessageId", apiModel.parentMessageId).queryForFirst();

		if (parentMessage != null) {
			parentMessage.deleted = apiModel.deleted;
			parentMessage.messageDate = apiModel.messageDate;
			parentMessage.comments = apiModel.comments;
			parentMessage.isRead = apiModel.isRead;
			parentMessage.readDate = apiModel.readDate;
			parentMessage.parentMessageId = apiModel.parentMessageId;
			if (apiModel.modifyDate != null && !apiModel.modifyDate.equals(parentMessage.modifyDate)) {
				parentMessage.isReadByUser = false;
			}
			parentMessage.modifyDate = apiModel.modifyDate;
		} else {
			parentMessageDAO.create(apiModel);
			parentMessage = apiModel;
		}

		// Deletes the existing child links before one is inserted per incoming childId, so the
		// stored set matches the latest server list.
		if (parentMessage.children != null) {
			for (ParentMessageChildEntity parentMessageChild : parentMessage.children) {
				parentMessageChildDAO.delete(parentMessageChild);
			}
		}

		// Each link row is inserted blank, then given its message and its child (find-or-create),
		// and updated.
		for (int childId : apiModel.childIds) {
			ParentMessageChildEntity child = new ParentMessageChildEntity();
			parentMessageChildDAO.create(child);
			child.parentMessage = parentMessage;
			child.child = getChild(childId);
			parentMessageChildDAO.update(child);
		}
		parentMessage.contact = getContact(apiModel.contactId);
		// This is null when the referenced item is not stored, since items are never created here.
		parentMessage.parentMessageItem = parentMessageItemDAO.queryBuilder().where().eq("parentMessageItemId", apiModel.parentMessageItemId).queryForFirst();
		parentMessageDAO.update(parentMessage);
	}

	/**
	 * Items are keyed on parentMessageItemId. An existing row gets the copied fields and an
	 * update; a new one is inserted as given.
	 */
	public static void addUpdateParentMessageItem(ParentMessageItemEntity apiModel) throws SQLException{
		RuntimeExceptionDao<ParentMessageItemEntity, Integer> parentMessageItemDAO = DaycareApplication.getDataManager().getParentMessageItemEntityDao();

		ParentMessageItemEntity parentMessageItem = parentMessageItemDAO.queryBuilder().where().eq("parentMessageItemId", apiModel.parentMessageItemId)
			.queryForFirst();

		if (parentMessageItem != null) {
			parentMessageItem.deleted = apiModel.deleted;
			parentMessageItem.allowComments = apiModel.allowComments;
			parentMessageItem.parentMessageItemId = apiModel.parentMessageItemId;
			parentMessageItem.text = apiModel.text;
			parentMessageItem.validBefore = apiModel.validBefore;
			parentMessageItem.validAfter = apiModel.validAfter;
			parentMessageItem.timezone = apiModel.timezone;
			parentMessageItemDAO.update(parentMessageItem);
		} else {
			parentMessageItemDAO.create(apiModel);
		}

	}

	/**
	 * Non-deleted parent messages, newest first.
	 */
	public static List<ParentMessageEntity> getParentMessages() throws SQLException{
		QueryBuilder<ParentMessageEntity, Integer> parentMessageQueryBuilder = DaycareApplication.getDataManager().getParentMessageEntityDao().queryBuilder();

		Where<ParentMessageEntity, Integer> where = parentMessageQueryBuilder.where();
		where.eq("deleted", false);
		parentMessageQueryBuilder.orderBy("messageDate", false);

		return parentMessageQueryBuilder.query();
	}

	/**
	 * Non-deleted items sorted by text ascending.
	 */
	public static List<ParentMessageItemEntity> getParentMessageItems() throws SQLException{
		QueryBuilder<ParentMessageItemEntity, Integer> parentMessageItemQueryBuilder = DaycareApplication.getDataManager().getParentMessageItemEntityDao()
			.queryBuilder();

		Where<ParentMessageItemEntity, Integer> where = parentMessageItemQueryBuilder.where();
		where.eq("deleted", false);
		parentMessageItemQueryBuilder.orderBy("text", true);

		return parentMessageItemQueryBuilder.query();
	}

	/**
	 * Looks up by local primary key and returns null when absent.
	 */
	public static ParentMessageEntity getParentMessageById(int id) throws SQLException{
		QueryBuilder<ParentMessageEntity, Integer> parentMessageQueryBuilder = DaycareApplication.getDataManager().getParentMessageEntityDao().queryBuilder();

		Where<ParentMessageEntity, Integer> where = parentMessageQueryBuilder.where();
		where.eq("id", id);
		
		return parentMessageQueryBuilder.queryForFirst();
	}


	/**
	 * Looks up media by local id and returns null when absent.
	 */
	public static MediaEntity getMediaById(int id) throws SQLException{
		QueryBuilder<MediaEntity, Integer> qb = DaycareApplication.getDataManager().getMediaEntityDao().queryBuilder();
		Where<MediaEntity, Integer> where = qb.where();
		where.eq("id", id);
		return qb.queryForFirst();
	}

	/**
	 * Sets the downloading flag on the media row with this local id and writes it straight back.
	 * The row is expected to exist.
	 */
	public static void setMediaDownloading(int id, boolean value) throws SQLException{
		RuntimeExceptionDao<MediaEntity, Integer> mediaDAO = DaycareApplication.getDataManager().getMediaEntityDao();
		QueryBuilder<MediaEntity, Integer> qb = mediaDAO.queryBuilder();
		qb.where().eq("id", id);
		MediaEntity mediaItem = qb.queryForFirst();

		mediaItem.isDownloading = value;

		mediaDAO.update(mediaItem);
	}

	/**
	 * Clears localLink on the row, so the item no longer holds a local file reference.
	 */
	public static void setMediaFileNotFound(int id) throws SQLException{
		RuntimeExceptionDao<MediaEntity, Integer> mediaDAO = DaycareApplication.getDataManager().getMediaEntityDao();
		QueryBuilder<MediaEntity, Integer> qb = mediaDAO.queryBuilder();
		qb.where().eq("id", id);
		MediaEntity mediaItem = qb.queryForFirst();

		mediaItem.localLink = null;

		mediaDAO.update(mediaItem);
	}

	/**
	 * Stores the given local path, which may be null, on the row and writes it back.
	 */
	public static void setMediaLocalLink(int id, String value) throws SQLException{
		RuntimeExceptionDao<MediaEntity, Integer> mediaDAO = DaycareApplication.getDataManager().getMediaEntityDao();
		QueryBuilder<MediaEntity, Integer> qb = mediaDAO.queryBuilder();
		qb.where().eq("id", id);
		MediaEntity mediaItem = qb.queryForFirst();

		mediaItem.localLink = value;

		mediaDAO.update(mediaItem);
	}

}
