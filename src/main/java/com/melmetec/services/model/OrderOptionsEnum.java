/*
 * Order options encoded as single bits of a long mask: each constant holds one bit value,
 * checkMask tests that bit in a combined mask, and valueOfInteger maps one exact bit value back to
 * its constant.
 */
package com.melmetec.services.model;

import com.lanmenex.utils.OldLogger;

import org.eclipse.jdt.annotation.NonNull;

public enum OrderOptionsEnum {
	/**
	 * Bit 6 (value 64) has no constant, so a mask holding only that bit matches no option.
	 */
	BigTrunk (1 << 0), ChildSeat (1 << 1), CreditCard (1 << 2), NonCash (1 << 3), Pets (1 << 4), English (1 << 5), Gorod (1 << 7), Condiceoner (1 << 8), Curer(1 << 9), Table(1 << 10);

	private final long id;

	OrderOptionsEnum(final long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * Linear search for an exact id; a combined mask such as 3 (BigTrunk plus ChildSeat) matches
	 * nothing, is logged and ends in a RuntimeException, never null.
	 */
	@NonNull
	public static OrderOptionsEnum valueOfInteger(final int id)
	{
		for (final OrderOptionsEnum enumObject : OrderOptionsEnum.class.getEnumConstants())
		{
			if (enumObject.getId() == id)
			{
				return enumObject;
			}
		}

		OldLogger.w(OrderOptionsEnum.class.getSimpleName(),
				"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd -"
				+ id + "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		throw new RuntimeException();
	}

    /**
     * True when this option's bit is set; for mask 10 (binary 1010) ChildSeat (2) and NonCash (8)
     * return true and BigTrunk (1) false.
     */
    public boolean checkMask(long mask) {
        return ((mask & id) != 0);
    }
}
