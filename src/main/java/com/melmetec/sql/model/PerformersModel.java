/*
 * ORMLite row for a performer: its external PerformerId, a display name, a favorite flag, a bit
 * mask of taxi types and a city, with column-name constants for building queries.
 */
package com.melmetec.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PerformersModel {

	public static final String ID = "Id";
	public static final String PERFORMER_ID = "PerformerId";
	public static final String PERFORMER_NAME = "PerformerName";
	public static final String FAVORITE = "Favorite";
	public static final String TAXI_TYPE_MASK = "TaxiTypeMask";
	public static final String CITY = "City";

	/** Идентификатор */
	@DatabaseField(generatedId = true, columnName = ID)
	public int Id;
	/** Идентификатор исполнителя */
	@DatabaseField(canBeNull = false, columnName = PERFORMER_ID)
	public int PerformerId;
	/** Имя исполнителя */
	@DatabaseField(canBeNull = false, columnName = PERFORMER_NAME)
	public String PerformerName;
	/** Признак того что исполнитель избранный */
	@DatabaseField(canBeNull = true, columnName = FAVORITE)
	public boolean Favorite;
	/** Маска флагов типов такси */
	@DatabaseField(canBeNull = false, columnName = TAXI_TYPE_MASK)
	public int TaxiTypeMask;
	/** Город */
	@DatabaseField(canBeNull = false, columnName = CITY)
	public String City;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Adapters that render items by toString show the performer's name.
		return PerformerName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality looks only at the generated row Id, not at PerformerId. For example, two
		// objects not yet stored both hold Id 0 and compare equal, while two rows for the same
		// performer with different Ids do not.
		return Id == ((PerformersModel) o).Id;
	}
}
