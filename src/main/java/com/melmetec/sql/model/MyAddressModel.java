/*
 * Maps a saved place to an ORMLite table: an address that must not be null, an optional building
 * and porch, a favorite flag and the date it was added. The column names are kept in constants so
 * that queries can name the same columns the annotations use.
 */
package com.melmetec.sql.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lanmenex.utils.StringUtils;

import java.util.Date;

@DatabaseTable
public class MyAddressModel {

	public static final String ID_NAME = "Id";

	public static final String ADDRESS_NAME = "Address";

	public static final String BUILDING_NAME = "Building";

	public static final String PORCH_NAME = "Porch";

	public static final String FAVORITE_NAME = "Favorite";

	public static final String DATE_ADD_NAME = "DateAdd";

	/** Идентификатор */
	@DatabaseField(generatedId = true, columnName = ID_NAME)
	public int Id;
	/** Адрес */
	@DatabaseField(canBeNull = false, columnName = ADDRESS_NAME)
	public String Address;
	/** Дом */
	@DatabaseField(canBeNull = true, columnName = BUILDING_NAME)
	public String Building;
	/** Подъезд */
	@DatabaseField(canBeNull = true, columnName = PORCH_NAME)
	public String Porch;
	/** Признак того что адрес избранный */
	@DatabaseField(columnName = FAVORITE_NAME)
	public boolean Favorite;
	/** Дата добавления */
	@DatabaseField(dataType = DataType.DATE, columnName = DATE_ADD_NAME)
	public Date DateAdd;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists and the CustomSpinner show items by toString, so this returns the address text,
		// passed through StringUtils.defaultString for a null Address.
		return StringUtils.defaultString(Address);
	}
}
