/*
 * Keeps the app's local SQLite database through ORMLite. The constructor fixes the file name, the
 * schema version and a raw table-config resource. onCreate builds the table for each of the twenty
 * entity types on a fresh install, and onUpgrade carries an existing file forward from its stored
 * version one step at a time. The typed DAOs are fetched on first request and then cached in
 * fields, so later calls on the same helper return the same DAO object. clearData deletes rows but
 * keeps the tables, and close releases the connection.
 */
package com.zenvatra.daycarechannelbase.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zenvatra.daycarechannelbase.DaycareApplication;
import com.zenvatra.daycarechannelbase.PreferencesManager;
import com.zenvatra.dcjuniors.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DataManager extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DataManager.class.getSimpleName();

	private static final String DATABASE_NAME = "DaycareChannel.db";
	/**
	 * onUpgrade has steps for stored versions 1 through 11. Raising this to 13 means adding a case
	 * 12 after case 11, so that it runs both on its own and as the tail of every older chain.
	 */
	private static final int DATABASE_VERSION = 12;

	/**
	 * Each DAO field stays null until its getter first runs, so no DAO exists before some code
	 * asks for it.
	 */
	private RuntimeExceptionDao<ActivityChildEntity, Integer> activityChildRuntimeDao = null;
	private RuntimeExceptionDao<ActivityEntity, Integer> activityRuntimeDao = null;
	private RuntimeExceptionDao<ChildEntity, Integer> childRuntimeDao = null;
	private RuntimeExceptionDao<ContactEntity, Integer> contactRuntimeDao = null;
	private RuntimeExceptionDao<AlbumEntity, Integer> albumRuntimeDao = null;
	private RuntimeExceptionDao<DailyFormEntity, Integer> dailyFormRuntimeDao = null;
	private RuntimeExceptionDao<MediaEntity, Integer> mediaRuntimeDao = null;
	private RuntimeExceptionDao<RequestEntity, Integer> requestRuntimeDao = null;
	private RuntimeExceptionDao<ClassScheduleActivityEntity, Integer> classScheduleActivityRuntimeDao = null;
	private RuntimeExceptionDao<TextMessageEntity, Integer> textMessageRuntimeDao = null;
	private RuntimeExceptionDao<ChildDeviceMessageEntity, Integer> childDeviceMessageRuntimeDao = null;
	private RuntimeExceptionDao<ChildSubscriptionEntity, Integer> childSubscriptionRuntimeDao = null;
	private RuntimeExceptionDao<PickUpEntity, Integer> pickUpRuntimeDao = null;
	private RuntimeExceptionDao<AccountingProductEntity, Integer> accountingProductRuntimeDao = null;
	private RuntimeExceptionDao<AccountingInvoiceEntity, Integer> accountingInvoiceRuntimeDao = null;
	private RuntimeExceptionDao<AccountingInvoiceProductEntity, Integer> accountingInvoiceProductRuntimeDao = null;
	private RuntimeExceptionDao<ClassScheduleEntity, Integer> classScheduleRuntimeDao = null;
	private RuntimeExceptionDao<ParentMessageEntity, Integer> parentMessageRuntimeDao = null;
	private RuntimeExceptionDao<ParentMessageChildEntity, Integer> parentMessageChildRuntimeDao = null;
	private RuntimeExceptionDao<ParentMessageItemEntity, Integer> parentMessageItemRuntimeDao = null;

	public DataManager(Context context) {
		// The null is SQLite's cursor factory, which leaves the default in place. The raw resource
		// id lets ORMLite read table configurations from that file instead of building them by
		// reflection.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Any SQLException is logged and rethrown unchecked, so a failed table creation aborts the
		// database open instead of leaving a half-built schema in use.
		try {
			Log.i(TAG, "onCreate");

			TableUtils.createTable(connectionSource, ActivityChildEntity.class);
			TableUtils.createTable(connectionSource, ChildEntity.class);
			TableUtils.createTable(connectionSource, ActivityEntity.class);
			TableUtils.createTable(connectionSource, AlbumEntity.class);
			TableUtils.createTable(connectionSource, DailyFormEntity.class);
			TableUtils.createTable(connectionSource, RequestEntity.class);
			TableUtils.createTable(connectionSource, MediaEntity.class);
			TableUtils.createTable(connectionSource, TextMessageEntity.class);
			TableUtils.createTable(connectionSource, ChildDeviceMessageEntity.class);
			TableUtils.createTable(connectionSource, ContactEntity.class);
			TableUtils.createTable(connectionSource, ChildSubscriptionEntity.class);
			TableUtils.createTable(connectionSource, PickUpEntity.class);
			TableUtils.createTable(connectionSource, AccountingProductEntity.class);
			TableUtils.createTable(connectionSource, AccountingInvoiceEntity.class);
			TableUtils.createTable(connectionSource, AccountingInvoiceProductEntity.class);
			TableUtils.createTable(connectionSource, ClassScheduleActivityEntity.class);
			TableUtils.createTable(connectionSource, ClassScheduleEntity.class);
			TableUtils.createTable(connectionSource, ParentMessageItemEntity.class);
			TableUtils.createTable(connectionSource, ParentMessageEntity.class);
			TableUtils.createTable(connectionSource, ParentMessageChildEntity.class);
		} catch (SQLException e ) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	public void clearData() {
		// A SQLException is only logged. If one table fails, the tables cleared before it stay
		// empty, the ones after it keep their rows, and the caller gets no signal.
		try {
			Log.i(TAG, "clear Database");

			// Link tables such as ActivityChildEntity and AccountingInvoiceProductEntity are
			// emptied before ActivityEntity, ChildEntity and the accounting product and invoice
			// tables. The ParentMessage tables are cleared in the middle.
			TableUtils.clearTable(connectionSource, ActivityChildEntity.class);
			TableUtils.clearTable(connectionSource, AlbumEntity.class);
			TableUtils.clearTable(connectionSource, DailyFormEntity.class);
			TableUtils.clearTable(connectionSource, ContactEntity.class);
			TableUtils.clearTable(connectionSource, RequestEntity.class);
			TableUtils.clearTable(connectionSource, MediaEntity.class);
			TableUtils.clearTable(connectionSource, TextMessageEntity.class);
			TableUtils.clearTable(connectionSource, ChildDeviceMessageEntity.class);
			TableUtils.clearTable(connectionSource, ChildSubscriptionEntity.class);
			TableUtils.clearTable(connectionSource, PickUpEntity.class);
			TableUtils.clearTable(connectionSource, AccountingInvoiceProductEntity.class);
			TableUtils.clearTable(connectionSource, ClassScheduleEntity.class);

			TableUtils.clearTable(connectionSource, ParentMessageChildEntity.class);
			TableUtils.clearTable(connectionSource, ParentMessageEntity.class);
			TableUtils.clearTable(connectionSource, ParentMessageItemEntity.class);

			TableUtils.clearTable(connectionSource, AccountingInvoiceEntity.class);
			TableUtils.clearTable(connectionSource, ClassScheduleActivityEntity.class);
			TableUtils.clearTable(connectionSource, AccountingProductEntity.class);
			TableUtils.clearTable(connectionSource, ActivityEntity.class);
			TableUtils.clearTable(connectionSource, ChildEntity.class);

		} catch (SQLException e) {
			Log.e(TAG, "Can't clear database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVers, int newVers) {
		Log.i(TAG, "onUpgrade");

		// No case ends in break, so execution starts at the stored version and falls through every
		// later step to case 11. For example, oldVers 9 creates the three ParentMessage tables,
		// sets the force-update flag in case 10, then adds the MediaEntity columns. newVers is
		// never read, and an oldVers with no matching case changes nothing.
		switch (oldVers) {

			case 1:
				// The execSQL calls sit outside every try block, so a failing ALTER is not caught
				// here and stops the remaining steps.
				sqLiteDatabase.execSQL("ALTER TABLE requestentity ADD COLUMN deleted SMALLINT");
			case 2:
				// With DEFAULT 1, rows that already exist take the value 1 in the new isRead
				// columns. Rows from version 1 get the deleted column with no default.
				sqLiteDatabase.execSQL("ALTER TABLE activityentity ADD COLUMN isRead SMALLINT DEFAULT 1");
				sqLiteDatabase.execSQL("ALTER TABLE requestentity ADD COLUMN isRead SMALLINT DEFAULT 1");
				sqLiteDatabase.execSQL("ALTER TABLE dailyformentity ADD COLUMN isRead SMALLINT DEFAULT 1");
				sqLiteDatabase.execSQL("ALTER TABLE mediaentity ADD COLUMN isRead SMALLINT DEFAULT 1");
				sqLiteDatabase.execSQL("ALTER TABLE dailyformentity ADD COLUMN title TEXT");
			case 3:
				sqLiteDatabase.execSQL("ALTER TABLE activityentity ADD COLUMN modifyDate VARCHAR");
				sqLiteDatabase.execSQL("ALTER TABLE requestentity ADD COLUMN modifyDate VARCHAR");
				sqLiteDatabase.execSQL("ALTER TABLE dailyformentity ADD COLUMN modifyDate VARCHAR");
				sqLiteDatabase.execSQL("ALTER TABLE mediaentity ADD COLUMN modifyDate VARCHAR");

				sqLiteDatabase.execSQL("ALTER TABLE textmessageentity ADD COLUMN isRead SMALLINT DEFAULT 1");
				sqLiteDatabase.execSQL("ALTER TABLE textmessageentity ADD COLUMN modifyDate VARCHAR");
			case 4:
				sqLiteDatabase.execSQL("ALTER TABLE activityentity ADD COLUMN link TEXT");
			case 5:
				sqLiteDatabase.execSQL("ALTER TABLE childentity ADD COLUMN birthDay INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE childentity ADD COLUMN birthMonth INTEGER");
				sqLiteDatabase.execSQL("ALTER TABLE childentity ADD COLUMN birthYear INTEGER");

				// This step creates the contact table. If preferences hold a first name, it copies
				// the name and relationship from preferences into the user contact and saves it
				// through the application's DataManager, not the connectionSource passed in. A
				// SQLException is printed and ignored, and execution falls through to case 6.
				try {
					TableUtils.createTable(connectionSource, ContactEntity.class);
					if (!TextUtils.isEmpty(PreferencesManager.getInstance().getUserFirstName())) {
						ContactEntity currentUser = DAOManager.getUser();
						currentUser.firstName = PreferencesManager.getInstance().getUserFirstName();
						currentUser.lastName = PreferencesManager.getInstance().getUserLastName();
						currentUser.relationship = PreferencesManager.getInstance().getUserRelation();
						DaycareApplication.getDataManager().getContactEntityDao().update(currentUser);

						// The flag is set only when a stored first name was found, because it sits
						// inside the if.
						PreferencesManager.getInstance().setForceUpdateProfile(true);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}


			case 6:
				try {
					TableUtils.createTable(connectionSource, ChildSubscriptionEntity.class);
					TableUtils.createTable(connectionSource, PickUpEntity.class);
					// The flag is set only after both tables are created, since an exception jumps
					// past it to the catch.
					PreferencesManager.getInstance().setForceUpdateProfile(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			case 7:
				try {
					TableUtils.createTable(connectionSource, AccountingProductEntity.class);
					TableUtils.createTable(connectionSource, AccountingInvoiceEntity.class);
					TableUtils.createTable(connectionSource, AccountingInvoiceProductEntity.class);
					PreferencesManager.getInstance().setForceUpdateProfile(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}

			case 8:
				// SQLite matches table names without regard to case, so ChildEntity here is the
				// same table as the childentity altered in case 5.
				sqLiteDatabase.execSQL("ALTER TABLE ChildEntity ADD COLUMN className TEXT");
				sqLiteDatabase.execSQL("ALTER TABLE ChildEntity ADD COLUMN classId INT");
				try {
					TableUtils.createTable(connectionSource, ClassScheduleActivityEntity.class);
					TableUtils.createTable(connectionSource, ClassScheduleEntity.class);

					PreferencesManager.getInstance().setForceUpdateProfile(true);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			// This step sets no flag itself, but it falls through into case 10, so an upgrade from
			// 9 still ends with the force-update flag set.
			case 9:
				try {
					TableUtils.createTable(connectionSource, ParentMessageItemEntity.class);
					TableUtils.createTable(connectionSource, ParentMessageEntity.class);
					TableUtils.createTable(connectionSource, ParentMessageChildEntity.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			case 10:
				// Upgrading from version 10 only sets the preference flag before falling into the
				// MediaEntity column step.
				PreferencesManager.getInstance().setForceUpdateProfile(true);
			case 11:
				// This is the last step in the chain. The new columns have no default, so existing
				// media rows hold NULL in them.
				sqLiteDatabase.execSQL("ALTER TABLE MediaEntity ADD COLUMN localLink TEXT");
				sqLiteDatabase.execSQL("ALTER TABLE MediaEntity ADD COLUMN thumbnail TEXT");
				sqLiteDatabase.execSQL("ALTER TABLE MediaEntity ADD COLUMN isDownloading SMALLINT");

		}
	}


	/**
	 * Every getter follows this check-then-fetch pattern. getRuntimeExceptionDao wraps ORMLite's
	 * checked SQLException in an unchecked exception. The null check has no lock, so two threads
	 * calling at once could each fetch and assign a DAO.
	 */
	public RuntimeExceptionDao<ActivityChildEntity, Integer> getActivityChildEntityDao() {
		if (null == activityChildRuntimeDao) {
			activityChildRuntimeDao = getRuntimeExceptionDao(ActivityChildEntity.class);
		}

		return activityChildRuntimeDao;
	}

	public RuntimeExceptionDao<ActivityEntity, Integer> getActivityEntityDao() {
		if (null == activityRuntimeDao) {
			activityRuntimeDao = getRuntimeExceptionDao(ActivityEntity.class);
		}

		return activityRuntimeDao;
	}

	public RuntimeExceptionDao<ChildEntity, Integer> getChildEntityDao() {
		if (null == childRuntimeDao) {
			childRuntimeDao = getRuntimeExceptionDao(ChildEntity.class);
		}

		return childRuntimeDao;
	}

	public RuntimeExceptionDao<ContactEntity, Integer> getContactEntityDao() {
		if (null == contactRuntimeDao) {
			contactRuntimeDao = getRuntimeExceptionDao(ContactEntity.class);
		}

		return contactRuntimeDao;
	}

	public RuntimeExceptionDao<AlbumEntity, Integer> getAlbumEntityDao() {
		if (null == albumRuntimeDao) {
			albumRuntimeDao = getRuntimeExceptionDao(AlbumEntity.class);
		}

		return albumRuntimeDao;
	}

	public RuntimeExceptionDao<DailyFormEntity, Integer> getDailyFormEntityDao() {
		if (null == dailyFormRuntimeDao) {
			dailyFormRuntimeDao = getRuntimeExceptionDao(DailyFormEntity.class);
		}

		return dailyFormRuntimeDao;
	}

	public RuntimeExceptionDao<MediaEntity, Integer> getMediaEntityDao() {
		if (null == mediaRuntimeDao) {
			mediaRuntimeDao = getRuntimeExceptionDao(MediaEntity.class);
		}

		return mediaRuntimeDao;
	}


	/**
	 * The getters below repeat the same caching, one field per entity type. A new entity needs a
	 * field, a getter, a create call here and in onUpgrade, and a clear call.
	 */
	public RuntimeExceptionDao<RequestEntity, Integer> getRequestEntityDao() {
		if (null == requestRuntimeDao) {
			requestRuntimeDao = getRuntimeExceptionDao(RequestEntity.class);
		}

		return requestRuntimeDao;
	}

	public RuntimeExceptionDao<TextMessageEntity, Integer> getTextMessageEntityDao() {
		if (null == textMessageRuntimeDao) {
			textMessageRuntimeDao = getRuntimeExceptionDao(TextMessageEntity.class);
		}

		return textMessageRuntimeDao;
	}

	public RuntimeExceptionDao<ChildDeviceMessageEntity, Integer> getChildDeviceMessageEntityDao() {
		if (null == childDeviceMessageRuntimeDao) {
			childDeviceMessageRuntimeDao = getRuntimeExceptionDao(ChildDeviceMessageEntity.class);
		}

		return childDeviceMessageRuntimeDao;
	}

	public RuntimeExceptionDao<ChildSubscriptionEntity, Integer> getChildSubscriptionEntityDao() {
		if (null == childSubscriptionRuntimeDao) {
			childSubscriptionRuntimeDao = getRuntimeExceptionDao(ChildSubscriptionEntity.class);
		}

		return childSubscriptionRuntimeDao;
	}

	public RuntimeExceptionDao<PickUpEntity, Integer> getPickUpEntityDao() {
		if (null == pickUpRuntimeDao) {
			pickUpRuntimeDao = getRuntimeExceptionDao(PickUpEntity.class);
		}

		return pickUpRuntimeDao;
	}

	public RuntimeExceptionDao<AccountingProductEntity, Integer> getAccountingProductEntityDao() {
		if (null == accountingProductRuntimeDao) {
			accountingProductRuntimeDao = getRuntimeExceptionDao(AccountingProductEntity.class);
		}

		return accountingProductRuntimeDao;
	}

	public RuntimeExceptionDao<AccountingInvoiceEntity, Integer> getAccountingInvoiceEntityDao() {
		if (null == accountingInvoiceRuntimeDao) {
			accountingInvoiceRuntimeDao = getRuntimeExceptionDao(AccountingInvoiceEntity.class);
		}

		return accountingInvoiceRuntimeDao;
	}

	public RuntimeExceptionDao<AccountingInvoiceProductEntity, Integer> getAccountingInvoiceProductEntityDao() {
		if (null == accountingInvoiceProductRuntimeDao) {
			accountingInvoiceProductRuntimeDao = getRuntimeExceptionDao(AccountingInvoiceProductEntity.class);
		}

		return accountingInvoiceProductRuntimeDao;
	}

	public RuntimeExceptionDao<ClassScheduleActivityEntity, Integer> getClassScheduleActivityEntityDao() {
		if (null == classScheduleActivityRuntimeDao) {
			classScheduleActivityRuntimeDao = getRuntimeExceptionDao(ClassScheduleActivityEntity.class);
		}

		return classScheduleActivityRuntimeDao;
	}

	public RuntimeExceptionDao<ClassScheduleEntity, Integer> getClassScheduleEntityDao() {
		if (null == classScheduleRuntimeDao) {
			classScheduleRuntimeDao = getRuntimeExceptionDao(ClassScheduleEntity.class);
		}

		return classScheduleRuntimeDao;
	}

	public RuntimeExceptionDao<ParentMessageItemEntity, Integer> getParentMessageItemEntityDao() {
		if (null == parentMessageItemRuntimeDao) {
			parentMessageItemRuntimeDao = getRuntimeExceptionDao(ParentMessageItemEntity.class);
		}

		return parentMessageItemRuntimeDao;
	}

	public RuntimeExceptionDao<ParentMessageChildEntity, Integer> getParentMessageChildEntityDao() {
		if (null == parentMessageChildRuntimeDao) {
			parentMessageChildRuntimeDao = getRuntimeExceptionDao(ParentMessageChildEntity.class);
		}

		return parentMessageChildRuntimeDao;
	}

	/**
	 * Like the others, this stays cached until close. close resets only the child DAO field, so
	 * this getter keeps returning its first DAO.
	 */
	public RuntimeExceptionDao<ParentMessageEntity, Integer> getParentMessageEntityDao() {
		if (null == parentMessageRuntimeDao) {
			parentMessageRuntimeDao = getRuntimeExceptionDao(ParentMessageEntity.class);
		}

		return parentMessageRuntimeDao;
	}


	@Override
	public void close() {
		// Only childRuntimeDao is reset. After close, getChildEntityDao fetches a new DAO, while
		// every other getter still returns the DAO it cached before.
		super.close();
		childRuntimeDao = null;
	}
}
