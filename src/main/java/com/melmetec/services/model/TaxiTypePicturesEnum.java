/*
 * Picture ids per taxi class, numbered 1 to 7, with a strict lookup.
 */
package com.melmetec.services.model;

import com.lanmenex.utils.OldLogger;

import org.eclipse.jdt.annotation.NonNull;

public enum TaxiTypePicturesEnum {
	/**
	 * Same names as TaxiTypeEnum but sequential ids: CargoTaxi is 3 here and 4 there, so an id
	 * from one enum must not be looked up in the other.
	 */
	Economy(1), Comfort(2), CargoTaxi(3), MicroBus(4), Business(5), Premium(6), Any(7);

	private final int id;

	TaxiTypePicturesEnum(final int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Any id outside 1 to 7 is logged and throws a RuntimeException.
	 */
	@NonNull
	public static TaxiTypePicturesEnum valueOfInteger(final int id)
	{
		for (final TaxiTypePicturesEnum enumObject : TaxiTypePicturesEnum.class.getEnumConstants())
		{
			if (enumObject.getId() == id)
			{
				return enumObject;
			}
		}

		OldLogger.w(TaxiTypeEnum.class.getSimpleName(),
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd -"
				+ id + "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		throw new RuntimeException();
	}
}
