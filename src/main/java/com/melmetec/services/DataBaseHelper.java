/*
 * Wraps a greenDAO session on the writable SQLite database DATABASE_NAME and exposes read and
 * write operations for four tables: streets, build objects, history addresses and saved addresses.
 * The constructor opens the database, creates the session and four DAOs, and opens one full-table
 * cursor per table; each write requeries the matching cursor. Each method catches any exception
 * and falls back to an empty list or array, -1, false, null, or no action. History and
 * saved-address reads keep only rows whose phone matches the current Client's number, and saving a
 * history entry also derives saved addresses from its route points.
 */
package com.melmetec.services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.melmetec.client.Client;
import com.melmetec.greendao.BuildObject;
import com.melmetec.greendao.BuildObjectDao;
import com.melmetec.greendao.DaoMaster;
import com.melmetec.greendao.DaoSession;
import com.melmetec.greendao.HistoryAddress;
import com.melmetec.greendao.HistoryAddressDao;
import com.melmetec.greendao.MyAddress;
import com.melmetec.greendao.MyAddressDao;
import com.melmetec.greendao.Street;
import com.melmetec.greendao.StreetDao;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.StreetList;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper {
	public static final String DATABASE_NAME = "taxi-knopka";

	private DaoMaster mDaoMaster;
	private DaoSession mDaoSession;
	
	private StreetDao mStreetDao;
	private BuildObjectDao mBuildObjectDao;
	private HistoryAddressDao mHistoryAddressDao;
	private MyAddressDao mMyAddressDao;
	
	private SQLiteDatabase mSQLiteDatabase;
	private Cursor mStreetCursor;
	private Cursor mBuildObjectCursor;
	private Cursor mHistoryAddressCursor;
	private Cursor mMyAddressCursor;

	/**
	 * If any step throws, the error is logged with an empty message and the remaining fields stay
	 * null; later calls then fail inside their own try blocks and return their empty defaults.
	 * greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes, so
	 * stored rows are lost on upgrade.
	 */
	public DataBaseHelper(Context context) {
		try {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
			mSQLiteDatabase = helper.getWritableDatabase();

			mDaoMaster = new DaoMaster(mSQLiteDatabase);
			mDaoSession = mDaoMaster.newSession();
			mStreetDao = mDaoSession.getStreetDao();
			mBuildObjectDao = mDaoSession.getBuildObjectDao();
			mHistoryAddressDao = mDaoSession.getHistoryAddressDao();
			mMyAddressDao = mDaoSession.getMyAddressDao();
			
			// Each cursor covers every column of its table and is requeried after each write to
			// that table.
			mStreetCursor = mSQLiteDatabase.query(mStreetDao.getTablename(), mStreetDao.getAllColumns(), null, null, null, null, null);
			mBuildObjectCursor = mSQLiteDatabase.query(mBuildObjectDao.getTablename(), mBuildObjectDao.getAllColumns(), null, null, null, null, null);
			mHistoryAddressCursor = mSQLiteDatabase.query(mHistoryAddressDao.getTablename(), mHistoryAddressDao.getAllColumns(), null, null, null, null, null);
			mMyAddressCursor = mSQLiteDatabase.query(mMyAddressDao.getTablename(), mMyAddressDao.getAllColumns(), null, null, null, null, null);			
		} catch (Exception e) {
			Logger.e("DataBaseHelper", "");
		}
	}

	public void close() {
		try {
			// The database is closed before the cursors; the first exception ends the sequence,
			// and it is swallowed.
			mSQLiteDatabase.close();
			mStreetCursor.close();
			mBuildObjectCursor.close();
			mHistoryAddressCursor.close();
			mMyAddressCursor.close();
		} catch (Exception e) {
		}
	}

	public List<StreetList> getStreetsList() {
		List<StreetList> list;
		try {			
			list = new ArrayList<StreetList>();
			List<Street> streets = mStreetDao.loadAll();
			
			for (Street s : streets) {
				StreetList streetList = new StreetList();
				// The list carries the idd value, not the local row id.
				streetList.Id = s.getIdd();
				streetList.Name = s.getName();
				list.add(streetList);				
			}
		} catch (Exception e) {
			list = new ArrayList<StreetList>();
		}
		return list;
	}
	
	public String[] getStreetsListArray() {
		String[] array;
		try {
			List<Street> streets = mStreetDao.loadAll();
			array = new String[streets.size()];
			for (Street s : streets) {
				// indexOf returns each element's position in the loaded list, so the array keeps
				// load order.
				array[streets.indexOf(s)] = s.getName();				
			}						
		} catch (Exception e) {
			array = new String[0];
		}
		return array;
	}

	/**
	 * Replaces the whole table. If an insert throws partway, the table stays partially filled and
	 * false is returned.
	 */
	public boolean addAllStreet(List<StreetList> streetsList) {
		try {
			// All rows are deleted before inserting, so an empty input list leaves the table empty
			// and returns true.
			mStreetDao.deleteAll();
			for (StreetList s : streetsList) {
				Street streetItem = new Street();
				streetItem.setIdd(s.Id);
				streetItem.setName(fixName(s.Name));					
				mStreetDao.insert(streetItem);
			}
			mStreetCursor.requery();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Forces a single space after each dot: "ul.Lenina" becomes "ul. Lenina", and "ul. Lenina"
	 * first becomes "ul.  Lenina" and then collapses back to "ul. Lenina". A null name throws,
	 * which the callers turn into false.
	 */
	private String fixName(String value) {
		return value.replace(".", ". ")
				.replace("  ", " ");
	}
	
	public List<StreetList> getBuildObjectList() {
		List<StreetList> list;
		try {			
			list = new ArrayList<StreetList>();
			List<BuildObject> buildObjects = mBuildObjectDao.loadAll();
		
			for (BuildObject s : buildObjects) {
				StreetList streetList = new StreetList();
				streetList.Id = s.getIdd();
				streetList.Name = s.getName();
				list.add(streetList);				
			}
		} catch (Exception e) {
			list = new ArrayList<StreetList>();
		}
		return list;
	}
	
	public String[] getBuildObjectListArray() {
		String[] array;
		try {
			List<BuildObject> buildObjects = mBuildObjectDao.loadAll();
			array = new String[buildObjects.size()];
			for (BuildObject s : buildObjects) {
				array[buildObjects.indexOf(s)] = s.getName();				
			}						
		} catch (Exception e) {
			array = new String[0];
		}
		return array;
	}
	
	/**
	 * Same replace-all behaviour as addAllStreet, applied to the build object table.
	 */
	public boolean addAllBuildObject(List<StreetList> buildObjectList) {
		try {
			mBuildObjectDao.deleteAll();
			for (StreetList s : buildObjectList) {
				BuildObject buildObjectItem = new BuildObject();
				buildObjectItem.setIdd(s.Id);
				buildObjectItem.setName(fixName(s.Name));					
				mBuildObjectDao.insert(buildObjectItem);
			}
			mBuildObjectCursor.requery();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails. Saved addresses are derived only after a
	 * successful insert, and a failure there does not change the returned id.
	 */
	public long addHistoryAddress(HistoryAddress address) {
		long id;
		try {
			id = mHistoryAddressDao.insert(address);
			mHistoryAddressCursor.requery();
			addMyAddressesFromHistoryAddress(address);
		} catch (Exception e) {
			id = -1;
		}
		return id;
	}
	
	public void updateHistoryAddress(HistoryAddress address) {
		try {
			mHistoryAddressDao.update(address);
			mHistoryAddressCursor.requery();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when no row has this id or the load fails.
	 */
	public HistoryAddress getHistoryAddress(long id) {
		HistoryAddress res = null;
		try {
			res = mHistoryAddressDao.load(id);
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * Phone numbers are compared ignoring case against Client's current number.
	 */
	public List<HistoryAddress> getHistoryAddressList() {
		List<HistoryAddress> res;
		try {
			String phoneNumber = Client.getInstance().getPhoneNumber();
			List<HistoryAddress> list = mHistoryAddressDao.loadAll();
			res = new ArrayList<HistoryAddress>();
			for (HistoryAddress item : list)
				if (item.getPhone().equalsIgnoreCase(phoneNumber))
					res.add(item);
		} catch (Exception e) {
			res = new ArrayList<HistoryAddress>();
		}
		return res;
	}
	
	public int getNumFavoriteHistoryAddress() {
		int res;
		try {
			List<HistoryAddress> list = mHistoryAddressDao.loadAll();
			res = 0;
			String phoneNumber = Client.getInstance().getPhoneNumber();
			for (HistoryAddress item : list)
				if (item.getPhone().equalsIgnoreCase(phoneNumber) && item.getFavorite() != null && item.getFavorite())
					res++;
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}
	
	/**
	 * Each route point with a non-blank street becomes a candidate non-favorite saved address for
	 * the current phone; addMyAddress decides whether it is kept.
	 */
	private void addMyAddressesFromHistoryAddress(HistoryAddress address) {
		try {
			List<OrderRoutePoint> routePoints = OrderInfo.parse(address.getAllInfo()).OrderRoutePoints;			
			String phoneNumber = Client.getInstance().getPhoneNumber();
			for (OrderRoutePoint item : routePoints) {
				if (!StringUtils.isBlank(item.getStreetName())) {
					MyAddress myAddress = new MyAddress();
					myAddress.setPhone(phoneNumber);
					myAddress.setAddress(item.getStreetName());
					myAddress.setBuilding(item.getHouse());
					myAddress.setPorch(item.getPorch());
					myAddress.setFavorite(false);
					addMyAddress(myAddress);
				}							
			}
		} catch (Exception e) {
		}
	}
	
	public void addMyAddress(MyAddress myAddress) {
		try {
			List<MyAddress> list = mMyAddressDao.loadAll();
			boolean isObject = false;
			String address = myAddress.getAddress(); 
			// An address whose name matches a build object, ignoring case, is allowed to have no
			// building.
			for (StreetList item : getBuildObjectList()) {
				if (item.Name.equalsIgnoreCase(address)) {
					isObject = true;
					break;
				}					
			}
			// A row counts as a duplicate when phone and address match ignoring case, building
			// matches ignoring case or is null on both sides, and porch matches the same way.
			// Existing ("Lenina", "5", null) blocks a new ("lenina", "5", null) but not ("Lenina",
			// "5", "2").
			boolean isDuplicate = false;
			for (MyAddress item : list) {
				if (myAddress.getPhone().equalsIgnoreCase(item.getPhone()) && myAddress.getAddress().equalsIgnoreCase(item.getAddress())) {
					if (myAddress.getBuilding() != null && item.getBuilding() != null && myAddress.getBuilding().equalsIgnoreCase(item.getBuilding())) {
						if (myAddress.getPorch() != null && item.getPorch() != null && myAddress.getPorch().equalsIgnoreCase(item.getPorch())) {
							isDuplicate = true;
							break;
						} else if (myAddress.getPorch() == null && item.getPorch() == null) {
							isDuplicate = true;
							break;
						}
					} else if (myAddress.getBuilding() == null && item.getBuilding() == null) {
						if (myAddress.getPorch() != null && item.getPorch() != null && myAddress.getPorch().equalsIgnoreCase(item.getPorch())) {
							isDuplicate = true;
							break;
						} else if (myAddress.getPorch() == null && item.getPorch() == null) {
							isDuplicate = true;
							break;
						}
					}
				}
			}
			// A non-object address with a null building is dropped, so a bare street name is saved
			// only if it is a build object.
			boolean isCorrectData = (myAddress.getPhone() != null) && (isObject || myAddress.getBuilding() != null);			
			if (!isDuplicate && isCorrectData) {
				mMyAddressDao.insert(myAddress);
				mMyAddressCursor.requery();
			}
		} catch (Exception e) {
		}
	}
	
	public void updateMyAddress(MyAddress address) {
		try {
			mMyAddressDao.update(address);
			mMyAddressCursor.requery();
		} catch (Exception e) {
		}
	}
	
	public void deleteMyAddress(MyAddress address) {
		try {
			mMyAddressDao.delete(address);
			mMyAddressCursor.requery();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the current phone's saved addresses with favorites first and non-favorites after,
	 * each group in load order.
	 */
	public List<MyAddress> getMyAddressList() {
		List<MyAddress> res;
		try {
			String phoneNumber = Client.getInstance().getPhoneNumber();
			List<MyAddress> list = mMyAddressDao.loadAll();
			res = new ArrayList<MyAddress>();
			List<MyAddress> nonFavorites = new ArrayList<MyAddress>();
			for (MyAddress item : list) {
				if (item.getPhone().equalsIgnoreCase(phoneNumber)) {
					if (item.getFavorite())
						res.add(item);
					else
						nonFavorites.add(item);
				}					
			}
			res.addAll(nonFavorites);
		} catch (Exception e) {
			res = new ArrayList<MyAddress>();
		}
		return res;
	}
}
