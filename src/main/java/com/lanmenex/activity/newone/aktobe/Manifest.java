package com.lanmenex.activity.newone.aktobe;

/**
 * Автоматически сгенерированный класс
 */
public final class Manifest
{
	/**
	 * This holds the name of the app's own maps permission, which is built from the package name.
	 */
	public static final class permission
	{
		/**
		 *Позволяет приложению получить данные с сервиса Google Maps.
		 */
		public static final String MAPS_RECEIVE =
				"com.lanmenex.activity.newone.aktobe.permission.MAPS_RECEIVE";
	}
}
