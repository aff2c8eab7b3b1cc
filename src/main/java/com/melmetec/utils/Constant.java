package com.melmetec.utils;

/**
 * Константы для приложения
 */
public class Constant {
	/** Название файла с настройками */
	public static final String PREFERENCES_FILE_NAME = "TaxiUaPreferences";
	/** Название файла с историей адресов */
	public static final String HISTORY_ADDRESS_FILE_NAME = "HistoryAddress";
	/** Настройки локали */
	public static final String LOCALE_PREFERENCES_NAME = "LocalePreferences";
	/** Имя экстры с ИД заказа */
	public static final String ORDER_ID_EXTRAS_NAME = "OrderIdExtras";
	/** Имя поля для про перечисления заказного такси */
	public static final String TAXIS_MODEL_EXTRAS_NAME = "TaxisModelExtras";
	/** Имя поля для про ид исполнителя от которого выполняется заказ */
	public static final String PERFORMER_ID_EXTRAS_NAME = "PerformerIdExtras";
	/** Имя поля для получения информации о заказе */
	public static final String ORDER_INFO_EXTRAS_NAME = "OrderInfoExtras";
	/** Настройки сохраняющие предпочтения не говорить */
	public static final String NOT_SPEAK_PREFERENCE_NAME = "NotSpeakPreferences";
	/** Экстра для описания типа такси */
	public static final String TAXI_TYPE_EXTRAS_NAME = "TaxiTypeExtras";
	/** Имя файла с сохранённым номером телефона */
	public static final String PHONE_NUMBER_PREFERENCES_NAME = "PhoneNumberPreferences";
	/** Имя экстры для ошибки не найденных такси */
	public static final String TAXI_NOT_FOUND_EXTRAS_NAME = "TaxiNotFoundExtras";
	/** Имя экстры для закрытия экрана после отображения диалога */
	public static final String TAXI_NOT_FOUND_CLOSE_DIALOG_EXTRAS_NAME = "TaxiNotFoundCloseDialogExtras";
	/** Экстра для поля активный заказ */
	public static final String STATUS_ORDER_EXTRAS_NAME = "StatusOrderExtras";
	/** Экстры для обнаружения выполнения заказа */
	public static final String STATUS_ORDER_RECEIVER_NAME = "StatusOrderReceiverName";
	/** Обозначение рубля */
	public static final String RUB = "р";
	/**
	 * Currency symbols shown next to prices.
	 */
	public static final String TENGE = "₸";
	public static final String GRN = "₴";
	public static final String DOLLAR = "$";
	public static final String EURO = "€";
	/** Имя относительной интенции */
	public static final String TAXIS_LIST_ID_EXSTRAS_NAME = "TaxisListIdExtras";
	/** Имя относительной интенции */
	public static final String PERF_LIST_ID_EXSTRAS_NAME = "PerfListIdExtras";
	/**
	 * Preference key; its value equals the constant name, unlike the other keys.
	 */
	public static final String CLIENT_NAME_PREFERENCES_NAME = "CLIENT_NAME_PREFERENCES_NAME";
	/** SharedPreference с признаком подтверждённого номера */
	public static final String PHONE_NUMBER_VERIFIED_PREFERENCES_NAME = "IsNumberVerifiedPreferences";
	/** Имя поля для получения кода возврата от активити */
	public static final int FINISH_ME_REQUEST_CODE_FOR_RESULT = 0x10000000;
	/** Ключ для Google */
	public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
	/** Ключ для Google Map */
	public static final String GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAP_API_KEY";
	/** Имя поля для получения времени подачи */
	public static final String DATE_SUPPLY_EXTRAS_NAME = "DateSupplyExtras";
	/** Имя поля для получения признака междугороднего заказа */
	public static final String INTERCITY_EXTRAS_NAME = "IntercityExtras";
	/** Имя поля для получения признака закрытия активити после завершения заказа */
	public static final String FINISH_AFTER_COMPLITE_EXTRAS_NAME = "FinishAfterCompliteExtras";
	/** Имя поля для получения адреса */
	public static final String GET_ADDRESS_FROM_LOCATION_EXSTRAS_NAME = TAXIS_LIST_ID_EXSTRAS_NAME;
	/** Имя поля для получения цены от исполнителей */
	public static final String GET_PERF_PRICE_REQUEST_EXTRAS_NAME = "GetPerfPriceRequestExtras";
	/** Взвращаемое имя адреса из map */
	public static final String MAP_ADDRESS_RESULT_EXTRAS_NAME = "MapAddressResultExtras";
	/** ИД строки с историей */
	public static final String HISTORY_ADDRESS_ID_EXTRAS_NAME = "OrderHistoryExtras";
	/** Экстра с информацией по грузу */
	public static final String GOODS_NOTE_EXTRAS_NAME = "GoodsNoteExtras";
	/** Экстра для текущего адреса */
	public static final String CURRENT_LOCATION_EXTRAS_NAME = "CurrentLocationExtras";
	/** Дополнительические адреса */
	public static final String ADDITIONAL_LOCATION_EXTRAS_NAME = "AdditionalLocationExtras";
	/** Экстра для веса груза */
	public static final String WEIGHT_EXTRAS_NAME = "WeightExtras";
	/** Экстра для размера груза */
	public static final String LOAD_SIZE_EXTRAS_NAME = "LoadSizeExtras";
	/** Экстра для количества секунд */
	public static final String SAFE_CLOSE_SECONDS_EXTRAS_NAME = "SafeCloseSecondExtras";

}
