/*
 * Carries the phone number passed in, marked non-null, with the inherited client fields.
 */
package com.melmetec.services.request;

import org.eclipse.jdt.annotation.NonNull;

public class MakeCallRequest extends BaseRequest {

    /**
     * Номер телефона
     */
    public final String PhonePerformer;

    public MakeCallRequest(@NonNull String phonePerformer) {
        super();
        PhonePerformer = phonePerformer;
    }
}
