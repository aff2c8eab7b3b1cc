/*
 * Taxi states with ids 1 to 3, mapped back from an id by valueOfInteger.
 */
package com.melmetec.services.model;

import com.lanmenex.utils.Logger;

import org.eclipse.jdt.annotation.NonNull;

public enum TaxiStateEnum {
	Free(1), Busy(2), WaitingCompanion(3);

	private final int id;

	TaxiStateEnum(final int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Logs and throws a RuntimeException for any other id, for example 0, so callers must pass
	 * only 1, 2 or 3.
	 */
	@NonNull
	public static TaxiStateEnum valueOfInteger(final int id)
	{
		for (final TaxiStateEnum enumObject : TaxiStateEnum.class.getEnumConstants())
		{
			if (enumObject.getId() == id)
			{
				return enumObject;
			}
		}

		Logger.d(TaxiTypeEnum.class.getSimpleName(),
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd -"
				+ id + "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		throw new RuntimeException();
	}
}
