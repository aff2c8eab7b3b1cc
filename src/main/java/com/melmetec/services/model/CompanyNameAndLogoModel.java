/*
 * Company name and logo, with the logo held as a Base64 string plus an int hash code.
 */
package com.melmetec.services.model;

import com.google.gson.annotations.SerializedName;

public class CompanyNameAndLogoModel{
    @SerializedName("CN")
    public String CompanyName ;

    @SerializedName("CL")
    public String CompanyLogoBase64 ;

    @SerializedName("HC")
    public int CompanyLogoHashCode ;
}
