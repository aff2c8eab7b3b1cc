/*
 * A static client for a JSON web service: each endpoint method joins a base URL with a service
 * method name and sends the request through JsonWebRequester. The reply is parsed with one shared
 * Gson into a typed Response envelope. Country, city and service lookups go to the fixed
 * BASE_URL_ONE_SERVICE; every other call goes to BASE_URL, which init builds from the server
 * address stored in ClientPreferences and setBaseUrl can change later. Any exception is logged and
 * becomes a null return, so null means the call itself failed. A returned envelope can still carry
 * an error status, which callers test with Response.Check.
 */
package com.melmetec.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanmenex.utils.Logger;
import com.lanmenex.utils.StringUtils;
import com.lanmenex.web.JsonWebRequester;
import com.lanmenex.web.gson.GsonHelper;
import com.lanmenex.web.gson.GsonWcfDateAdapter;
import com.lanmenex.web.gson.IGsonAdapter;
import com.melmetec.client.ClientPreferences;
import com.melmetec.services.model.AuthInfo;
import com.melmetec.services.model.ClientInfo;
import com.melmetec.services.model.CountryMobileModel;
import com.melmetec.services.model.Message;
import com.melmetec.services.model.OrderRoutePoint;
import com.melmetec.services.model.OrderStatus;
import com.melmetec.services.model.PricePerfList;
import com.melmetec.services.model.StatusOrder;
import com.melmetec.services.model.StreetList;
import com.melmetec.services.model.TaxiCoordinateItem;
import com.melmetec.services.request.AddCityChangeStatisticRequest;
import com.melmetec.services.request.BaseRequest;
import com.melmetec.services.request.CancelOrderRequest;
import com.melmetec.services.request.CheckPhoneBySMSRequest;
import com.melmetec.services.request.CheckPhoneRequest;
import com.melmetec.services.request.ClientInfoRequest;
import com.melmetec.services.request.ClientInformedRequest;
import com.melmetec.services.request.CreateOrderRequest;
import com.melmetec.services.request.GetAddressByLocationRequest;
import com.melmetec.services.request.GetChatMessageRequest;
import com.melmetec.services.request.GetOrderStatusRequest;
import com.melmetec.services.request.GetPerfPriceRequest;
import com.melmetec.services.request.GetStatusOrderRequest;
import com.melmetec.services.request.GetStreetCityNewRequest;
import com.melmetec.services.request.GetTaxiCoordinatesRequest;
import com.melmetec.services.request.IdRequest;
import com.melmetec.services.request.MakeCallRequest;
import com.melmetec.services.request.PerfPriceRequest;
import com.melmetec.services.request.SendChatMessageRequest;
import com.melmetec.services.request.SetRatingRequest;
import com.melmetec.utils.OrderStatusEnumDeserializer;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("nls")
public class Services {
	
	private static final String TAG = Services.class.getSimpleName();
	
	/**
	 * Stays null until init runs. setBaseUrl dereferences it first, so calling setBaseUrl before
	 * init throws NullPointerException.
	 */
	private static ClientPreferences mClientPreferences;

	/**
	 * Empty until setBaseUrl runs. Every BASE_URL endpoint therefore needs init (or setBaseUrl) to
	 * have been called, or the request URL is just the bare method name.
	 */
	private static String BASE_URL = "";
	/**
	 * Read once at class load from the system property services.oneServiceUrl, falling back to the
	 * built-in default. It already ends with "/", so method names are appended directly.
	 */
	private static String BASE_URL_ONE_SERVICE = System.getProperty("services.oneServiceUrl", "http://203.0.113.10:18000/PNDMobileClientApiJson.svc/");
	/**
	 * Each method-name constant is appended as-is to a base URL ending in "/", forming the full
	 * endpoint URL.
	 */
	private static final String ONE_SERVICE_GET_ALL_SERVICES_METHOD = "GetAllServicesConnectionByCity";
	private static final String ONE_SERVICE_IS_SERVICE_ACTIVE = "ServiceIsActive";
	private static final String CHECK_PHONE_METHOD = "CheckClient";
	private static final String GET_STREET_CITY_METHOD = "GetStreetCity";
	private static final String GET_OBJECT_CITY_METHOD = "GetObjectCity";
	private static final String ONE_SERVICE_GET_ALL_CITIES_METHOD = "GetAllCitiesByCountry";
	private static final String ONE_SERVICE_GET_ALL_COUNTRIES_METHOD = "GetAllCountries";
	private static final String CHECK_PHONE_BY_SMS_METHOD = "CheckClientCode";
	private static final String CREATE_ORDER_METHOD = "CreateOrder";
	private static final String GET_STATUS_ORDER_METHOD = "GetStatusOrder";
	private static final String CLIENT_INFO_METHOD ="ClientInfo";
	private static final String MAKE_CALL_METHOD = "MakeCall";
	private static final String GET_ORDER_STATUS_METHOD = "GetOrderStatus";
	private static final String CANCEL_ORDER_METHOD = "CancelOrder";
	private static final String SET_RATING_METHOD = "SetRating";
	private static final String GET_CHAT_MESSAGE_METHOD = "GetChatMessage";
	private static final String SEND_CHAT_MESSAGE_METHOD = "SendChatMessage";
	private static final String CLIENT_INFORMED_METHOD = "ClientInformed";
	private static final String GET_PERF_PRICE_METHOD = "GetPerfPrice";
	private static final String PERF_PRICE_METHOD = "PerfPrice";
	private static final String ADD_CITY_CHANGE_STATISTIC_METHOD  = "AddCityChangeStatistic";
	private static final String GET_ADDRESS_BY_LOCATION_METHOD = "GetAddressByLocation";
	private static final String GET_TAXI_COORDINATES_METHOD = "GetTaxiCoordinates";
	
	/**
	 * One Gson instance serves all calls, with the WCF date adapter and the OrderStatus enum
	 * deserializer registered through GsonHelper.
	 */
	private static final Gson gson = GsonHelper.getGson(new IGsonAdapter[] {
		new GsonWcfDateAdapter(),
		new OrderStatusEnumDeserializer()
	});

	/**
	 * The field names mirror the JSON keys of the reply envelope, so Gson maps them by name.
	 * Context holds the payload, whose type each subclass fixes.
	 */
	public static class Response<ContextType> {
		public ContextType Context;
		public int ErrorCode;
		public String ErrorMessage;
		public String Status;
		
		/**
		 * Returns false and logs a warning when Status is null or equals "error" in any letter
		 * case. Status "ok" with a null Context still returns true and is only logged at debug
		 * level, so callers must null-check Context even after Check passes.
		 */
		public boolean Check(String tag) {
			// a missing status counts as an error as well
			if(Status == null || Status.equalsIgnoreCase("error")) {
				Log.w(tag, 	"Response error" + 
							"\r\n" +
							"ErrorCode = " + ErrorCode +
							"\r\n" +
							"ErrorMessage - " + StringUtils.defaultString(ErrorMessage)
				);
				return false;
			}
			
			if(Context == null) {
				Log.d(tag, 	"Context == null" +
							"\r\n" +
							"ErrorMessage: " + StringUtils.defaultString(ErrorMessage) +
							"\r\n" +
							"ErrorCode: " + ErrorCode
				);
			}
			
			return true;
		}
		
		@NonNull
		public String getFormatedErrorMessage() {
			// Stays empty when ErrorMessage is null or blank, so the result is never null.
			// Otherwise the message is followed directly by the code in parentheses, with no
			// space: message "Not found" and code 404 give "Not found(404)".
			String result = "";
			if(!StringUtils.isBlank(ErrorMessage)) {
				result += ErrorMessage + "(" + ErrorCode + ")";
			}
			return result;
		}
	}
	
	/**
	 * These empty subclasses give Gson a concrete class whose superclass carries the resolved type
	 * argument. Gson reads that argument to build Context as the right list or model type instead
	 * of a generic map.
	 */
	public static class ResponseAllCountries extends Response<List<CountryMobileModel>> { }
	public static class ResponseAllCitiesByCountry extends Response<List<CountryMobileModel>> { }
	public static class ResponseAllServicesByCity extends Response<List<CountryMobileModel>> { }
	public static class ResponseClientInfo extends Response<ClientInfo> { }
	public static class ResponseGetStreetCity extends Response<List<StreetList>> { 
		/**
		 * Sent alongside the street list as an extra top-level field. The same envelope type
		 * serves both GetStreetCity and GetObjectCity.
		 */
		public String Md5Hash;
	}
	
	public static class ResponseAddressByLocation extends Response<OrderRoutePoint> { }
	public static class ResponseCheckClient extends Response<AuthInfo> { }
	public static class ResponseInteger extends Response<Integer> { }
	public static class ResponseDouble extends Response<Double> { }
	public static class ResponseBoolean extends Response<Boolean> { }
	public static class ResponseGetStatusOrder extends Response<StatusOrder> { }
	public static class ResponseGetOrderStatus extends Response<OrderStatus> { }
	public static class ResponseGetChatMessage extends Response<List<Message>> { }
	public static class ResponsePerfPrice extends Response<List<PricePerfList>> { }
	public static class ResponseTaxiCoordinates extends Response<List<TaxiCoordinateItem>> { }
	public static class ResponseEmpty extends Response<Object> { }
	public static class ResponseString extends Response<String> { }
	
	public static void setBaseUrl( String baseUrl ) {
		// Stores the address exactly as passed, before normalizing, so preferences keep the short
		// form and init can normalize it again.
		mClientPreferences.ServerAddress( baseUrl );

		if ( !baseUrl.startsWith( "http://" ) ) {
			baseUrl = "http://" + baseUrl;
		}

		if ( !baseUrl.endsWith( "/" ) ) {
			baseUrl += "/";
		}

		if ( !baseUrl.endsWith( "MobileClientApiJson.svc/" ) ) {
			baseUrl += "MobileClientApiJson.svc/";
		}

		BASE_URL = baseUrl;
	}
	
	/**
	 * Must run before any BASE_URL endpoint: it creates the preferences, then rebuilds BASE_URL
	 * from the stored address, which setBaseUrl also writes back to preferences.
	 */
	public static void init( Context context ) {
		mClientPreferences = new ClientPreferences( context );
		setBaseUrl( mClientPreferences.ServerAddress() );
	}


	@Nullable
	public static ResponseAllCountries GetAllCountries(BaseRequest request) {
		try {
			return JsonWebRequester.get(BASE_URL_ONE_SERVICE + ONE_SERVICE_GET_ALL_COUNTRIES_METHOD, request, ResponseAllCountries.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}

	@Nullable
	public static ResponseAllCitiesByCountry GetAllCitiesByCountry(IdRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL_ONE_SERVICE + ONE_SERVICE_GET_ALL_CITIES_METHOD, request, ResponseAllCitiesByCountry.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseAllServicesByCity GetAllServicesByCity(IdRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL_ONE_SERVICE + ONE_SERVICE_GET_ALL_SERVICES_METHOD, request, ResponseAllServicesByCity.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}

	/**
	 * Context carries the service's active flag as a Boolean, which can be null when the reply
	 * omits it.
	 */
	@Nullable
	public static ResponseBoolean IsServiceActive(IdRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL_ONE_SERVICE + ONE_SERVICE_IS_SERVICE_ACTIVE, request, ResponseBoolean.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseClientInfo ClientInfo(ClientInfoRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CLIENT_INFO_METHOD, request, ResponseClientInfo.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseGetStreetCity GetStreetCity(GetStreetCityNewRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_STREET_CITY_METHOD, request, ResponseGetStreetCity.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}

	@Nullable
	public static ResponseGetStreetCity GetObjectCity(GetStreetCityNewRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_OBJECT_CITY_METHOD, request, ResponseGetStreetCity.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseEmpty MakeCall(MakeCallRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + MAKE_CALL_METHOD, request, ResponseEmpty.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseCheckClient CheckPhone(CheckPhoneRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CHECK_PHONE_METHOD, request, ResponseCheckClient.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseInteger CheckPhoneBySMS(CheckPhoneBySMSRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CHECK_PHONE_BY_SMS_METHOD, request, ResponseInteger.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseInteger CreateOrder(CreateOrderRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CREATE_ORDER_METHOD, request, ResponseInteger.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseGetStatusOrder GetStatusOrder(GetStatusOrderRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_STATUS_ORDER_METHOD, request, ResponseGetStatusOrder.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	@Nullable
	public static ResponseGetOrderStatus GetOrderStatus(GetOrderStatusRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_ORDER_STATUS_METHOD, request, ResponseGetOrderStatus.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	
	
	public static ResponseEmpty CancelOrder(CancelOrderRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CANCEL_ORDER_METHOD, request, ResponseEmpty.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	public static ResponseEmpty SetRating(SetRatingRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + SET_RATING_METHOD, request, ResponseEmpty.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	/**
	 * Context is a list of Message; it may still be null after a successful Check.
	 */
	public static ResponseGetChatMessage GetChatMessage(GetChatMessageRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_CHAT_MESSAGE_METHOD, request, ResponseGetChatMessage.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	public static ResponseEmpty SendChatMessage(SendChatMessageRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + SEND_CHAT_MESSAGE_METHOD, request, ResponseEmpty.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	public static ResponseEmpty ClientInformed(ClientInformedRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + CLIENT_INFORMED_METHOD, request, ResponseEmpty.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	/**
	 * Returns its Context as a single String, while PerfPrice below returns a list of
	 * PricePerfList.
	 */
	public static ResponseString GetPerfPrice(GetPerfPriceRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + GET_PERF_PRICE_METHOD, request, ResponseString.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	public static ResponsePerfPrice PerfPrice(PerfPriceRequest request) {
		try {
			return JsonWebRequester.post(BASE_URL + PERF_PRICE_METHOD, request, ResponsePerfPrice.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	/**
	 * The reply is parsed as Void and dropped, and failures are only logged, so the caller gets no
	 * result or error signal.
	 */
	public static void AddCityChangeStatistic(AddCityChangeStatisticRequest request){
		try {
			JsonWebRequester.post(BASE_URL + ADD_CITY_CHANGE_STATISTIC_METHOD, request, Void.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
	}
	
	/**
	 * Context is a single OrderRoutePoint rather than a list.
	 */
	public static ResponseAddressByLocation GetAddressByLocation(GetAddressByLocationRequest request){
		try {
			return JsonWebRequester.post(BASE_URL + GET_ADDRESS_BY_LOCATION_METHOD, request, ResponseAddressByLocation.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
	
	/**
	 * Context is a list of TaxiCoordinateItem. As elsewhere, a thrown exception is logged and
	 * turned into null.
	 */
	public static ResponseTaxiCoordinates GetTaxiCoordinates(GetTaxiCoordinatesRequest request){
		try {
			return JsonWebRequester.post(BASE_URL + GET_TAXI_COORDINATES_METHOD, request, ResponseTaxiCoordinates.class, gson);
		} catch(Exception e) {
			Logger.e(TAG, "Error", e);
		}
		return null;
	}
}
