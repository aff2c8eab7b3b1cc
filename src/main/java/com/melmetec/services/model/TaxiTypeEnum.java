/*
 * Taxi classes whose ids are distinct powers of two from 1 to 64, with a localized label per class
 * taken from Android string resources and a strict lookup from an id.
 */
package com.melmetec.services.model;

import android.content.Context;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.StringUtils;

import org.eclipse.jdt.annotation.NonNull;

public enum TaxiTypeEnum {
	/**
	 * Each id is a separate bit (Any is 64), so no id equals the sum of others.
	 */
	Economy(1), Comfort(2), CargoTaxi(4), MicroBus(8), Business(16), Premium(32), Any(64);

	private final int id;

	TaxiTypeEnum(final int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * All seven constants have a case; Premium takes its text from the eTaxiType_VIP resource.
	 */
	@NonNull
	public String getLocalized(@NonNull Context context)
	{
		String result = null ;
		switch (this)
		{
			case Any: result = context.getString(R.string.eTaxiType_Any) ; break;
			case Economy: result = context.getString(R.string.eTaxiType_Economy) ; break;
			case Comfort: result = context.getString(R.string.eTaxiType_Comfort) ; break;
			case Premium: result = context.getString(R.string.eTaxiType_VIP) ; break;
			case CargoTaxi: result = context.getString(R.string.eTaxiType_CargoTaxi) ; break;
			case MicroBus: result = context.getString(R.string.eTaxiType_MicroBus) ; break;
			case Business: result = context.getString(R.string.eTaxiType_Business) ; break;
		}
		return StringUtils.defaultString(result);
	}

	/**
	 * Only exact ids match: 3, the sum of Economy and Comfort, matches nothing, is logged and
	 * throws a RuntimeException.
	 */
	@NonNull
	public static TaxiTypeEnum valueOfInteger(final int id)
	{
		for (final TaxiTypeEnum enumObject : TaxiTypeEnum.class.getEnumConstants())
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
