/*
 * Holds one permission name constant, nested as Manifest.permission.
 */
package com.melmetec.greendao;

public final class Manifest 
{
	  public static final class permission 
	  {
		    public static final String MAPS_RECEIVE = "com.lanmenex.activity.newone.aktobe.permission.MAPS_RECEIVE";
	  }
}
