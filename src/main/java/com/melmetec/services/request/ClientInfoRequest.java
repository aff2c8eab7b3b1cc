/*
 * Client info request carrying the client's language and a company logo hash code; both
 * constructors read the language from the app's client, and the no-argument one leaves the hash at
 * 0.
 */
package com.melmetec.services.request;

import com.google.gson.annotations.SerializedName;
import com.lanmenex.activity.newone.aktobe.MyApp;

public class ClientInfoRequest extends BaseRequest {
    @SerializedName("L")
    public final String Locale;

    @SerializedName("CNLH")
    public int CompanyLogoHashCode;

    public ClientInfoRequest(int companyLogoHashCode) {
        CompanyLogoHashCode = companyLogoHashCode;
        Locale = MyApp.getInstance().getClient().getLanguage();
    }

    public ClientInfoRequest() {
        Locale = MyApp.getInstance().getClient().getLanguage();
    }
}
