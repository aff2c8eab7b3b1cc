package com.melmetec.sql.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One row per ordered trip, kept as history; ORMLite builds the table from the annotated public
 * fields.
 */
@DatabaseTable
public class HistoryAddressModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the field set is compatible.
	 */
	private static final long serialVersionUID = -7015639677200376610L;

	/**
	 * Column names used by queries; changing one renames the column and breaks existing databases.
	 */
	public static final String ID_NAME = "Id";
	public static final String FAVORITE_NAME = "Favorite";
	public static final String DATE_CREATE_NAME = "DateCreate";

	/** Идентификатор */
	@DatabaseField(generatedId = true, columnName = ID_NAME)
	public int Id;
	/** Признак того что адрес избранный */
	@DatabaseField(canBeNull = false, columnName = FAVORITE_NAME)
	public boolean Favorite;
	/** Дата создания */
	@DatabaseField(canBeNull = false, columnName = DATE_CREATE_NAME)
	public Date DateCreate;

	/** Дата подачи */
	@DatabaseField
	public Date DateSupply;

	/** Номер заказа */
	@DatabaseField(canBeNull = false)
	public int OrderId;
	/** Идентификатор исполнителя */
	@DatabaseField(canBeNull = true)
	public int PerformerId;
	/** Признак того что заказ закрыт */
	@DatabaseField
	public boolean Closed;

	/** Маска выбраных опций при заказе */
	@DatabaseField
	public long OrderOptionMask;
	/** Адрес откуда заказана машина */
	@DatabaseField(canBeNull = false)
	public String AddressFrom;
	/** Подъезд с которого заказана машина */
	@DatabaseField(canBeNull = true)
	public String PorchFrom;
	/** Дом с которго заказана машина */
	@DatabaseField(canBeNull = true)
	public String BuildingFrom;
	/** Широта */
	@DatabaseField(canBeNull = true)
	public Double LatitudeFrom;
	/** Долгота */
	@DatabaseField(canBeNull = true)
	public Double LongitudeFrom;

	/** Адрес куда заказана машина */
	@DatabaseField(canBeNull = true)
	public String AddressTo;
	/** Подъезд куда заказана машина */
	@DatabaseField(canBeNull = true)
	public String PorchTo;
	/** Дом куда заказана машина */
	@DatabaseField(canBeNull = true)
	public String BuildingTo;
	/** Широта, куда */
	@DatabaseField(canBeNull = true)
	public Double LatitudeTo;
	/** Долгота, куда */
	@DatabaseField(canBeNull = true)
	public Double LongitudeTo;

	/** Признак междугороднего заказа */
	@DatabaseField
	public boolean Intercity;
	/**
	 * Destination city, nullable; no constraint is declared, so it may be empty for local orders.
	 */
	@DatabaseField
	public String CityTo;

	/** Модель заказанного такси */
	@DatabaseField(canBeNull = true)
	public String TaxisModel;
	/** Тип заказанного такси */
	@DatabaseField
	public int TaxiType;
	/** Заметка */
	@DatabaseField
	public String Note;

	/** Вес груза */
	@DatabaseField
	public int Weight;
	/** Размер груза */
	@DatabaseField
	public int LoadSize;
	/** Заметка по грузу */
	@DatabaseField
	public String GoodsNote;
	/** Признак того что есть оценка */
	@DatabaseField
	public boolean Rate;
}
