/*
 * Order life-cycle states with fixed integer ids, turned back from an id by valueOfInteger and
 * into user-facing text by getLocalized through Android string resources.
 */
package com.melmetec.services.model;

import android.content.Context;

import com.lanmenex.activity.newone.aktobe.R;
import com.lanmenex.utils.OldLogger;
import com.lanmenex.utils.StringUtils;

import org.eclipse.jdt.annotation.NonNull;

public enum OrderStatusEnum {
    /**
     * Unknown (-1) is the fallback for unrecognised ids, None is 0 and the rest run 1 to 8; these
     * numbers are what OrderStatus writes into a Parcel.
     */
    Unknown(-1), None(0), NewOrder(1), WentToCustomer(2), WaitingCustomer(3), InformedCustomer(4), DrivenCustomer(5), OrderExecuted(6), OrderCanceled(7), DriverLate(8);

    private final int id;

    OrderStatusEnum(final int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Each constant has its own case, so the default branch only matters for a constant added
     * without one; OrderCanceled reads the order_canceled_by_dispatcher resource rather than an
     * e-prefixed one.
     */
    @NonNull
    public String getLocalized(Context context)
    {
        String result = null ;
        switch (this)
        {
            case Unknown: result = context.getString(R.string.eUnknown) ; break;
            case None: result = context.getString(R.string.eNone) ; break;
            case NewOrder: result = context.getString(R.string.eNewOrder) ; break;
            case WentToCustomer: result = context.getString(R.string.eWentToCustomer) ; break;
            case WaitingCustomer: result = context.getString(R.string.eWaitingCustomer) ; break;
            case InformedCustomer: result = context.getString(R.string.eInformedCustomer) ; break;
            case DrivenCustomer: result = context.getString(R.string.eDrivenCustomer) ; break;
            case OrderExecuted: result = context.getString(R.string.eOrderExecuted) ; break;
            case OrderCanceled: result = context.getString(R.string.order_canceled_by_dispatcher) ; break;
            case DriverLate: result = context.getString(R.string.eDriverLate) ; break;
            default: result = context.getString(R.string.eUnknown) ; break;
        }
        return StringUtils.defaultString(result);
    }

    /**
     * Unlike the other id lookups here it does not throw: an unmatched id such as 9 is logged and
     * mapped to Unknown, so OrderStatus can rebuild from any stored id.
     */
    public static OrderStatusEnum valueOfInteger(final int id) {
        for (final OrderStatusEnum enumObject : OrderStatusEnum.class.getEnumConstants()) {
            if (enumObject.getId() == id) {
                return enumObject;
            }
        }

        OldLogger.w(OrderStatusEnum.class.getSimpleName(),
                "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd -"
                + id + "\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        return Unknown;
    }
}
