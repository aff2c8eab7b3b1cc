/*
 * Points PlaceApi's maps base URL at a TaxiServer through the "google.mapsApiUrl" system property.
 * It then checks geocoding by text and by coordinates, place details, nearby search and
 * autocomplete against that server's answers. The other two tests need no server. They parse
 * service-status strings through PlaceApiGson's Gson, and a WCF-style date through GsonHelper with
 * a GsonWcfDateAdapter.
 */
package com.lanmenex.activity.newone.aktobe;

import com.lanmenex.web.google.place.IAutocomplete;
import com.lanmenex.web.google.place.PlaceApi;
import com.lanmenex.web.google.place.PlaceApiGson;
import com.lanmenex.web.google.place.model.Address;
import com.lanmenex.web.google.place.model.AddressTypeEnum;
import com.lanmenex.web.google.place.model.Bounds;
import com.lanmenex.web.google.place.model.Location;
import com.lanmenex.web.google.place.model.ServiceStatusEnum;
import com.lanmenex.web.gson.GsonHelper;
import com.lanmenex.web.gson.GsonWcfDateAdapter;
import com.lanmenex.web.gson.IGsonAdapter;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import taxiserver.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** PlaceApi's calls to Google's geocoding and places services, here the server stand-in's, and the JSON client's Gson adapters. */
public class PlaceApiTest {

    @Test
    public void geocodeDetailsNearbyAndAutocomplete() throws Exception {
        // Set before any PlaceApi call in this test; every request below goes under the server's
        // "maps/api/" path.
        System.setProperty("google.mapsApiUrl", TaxiServer.start(0).url() + "maps/api/");

        Address street = PlaceApi.geoCode("пр.Абилкайыр хана 10", new Bounds(50.28, 57.17, 0.5), "ru").get(0);
        // Route and street number come back joined by an underscore: "пр.Абилкайыр хана" and "10"
        // give "пр.Абилкайыр хана_10".
        assertEquals("пр.Абилкайыр хана_10", street.getRouteAndStreetNumber());
        assertEquals("Актобе", street.getCity());
        Location at = street.getLocation();
        // Reverse geocoding the returned location must give back the same address.
        assertEquals("пр.Абилкайыр хана_10", PlaceApi.geoCode(at.lat, at.lng, "ru").get(0).getRouteAndStreetNumber());

        Address details = PlaceApi.details("key", street.getReference(), "ru");
        // Details by reference must land on the same point; the locations are compared through
        // toString().
        assertEquals(at.toString(), details.getLocation().toString());
        // Without a key, details yields null instead of an address.
        assertNull(PlaceApi.details(null, street.getReference(), "ru"));

        List<Address> near = PlaceApi.place("key", new Location(50.2832, 57.1712), 300, "ru");
        assertEquals("Центральный рынок", near.get(0).getName());
        // The first nearby result must be a market tagged as a store.
        assertTrue(near.get(0).containType(AddressTypeEnum.store));

        List<Address> found = PlaceApi.autocomplete("Керуен", "key", at, 5000, "ru", IAutocomplete.TypeResultEnum.ESTABLISHMENT);
        // Autocomplete must give exactly one establishment, and its reference must resolve through
        // details to the same name.
        assertEquals(1, found.size());
        assertEquals("ТРЦ Керуен Сити", found.get(0).getName());
        assertEquals("ТРЦ Керуен Сити", PlaceApi.details("key", found.get(0).getReference(), "ru").getName());
    }

    @Test
    public void notFoundAndUnknownErrorStatusesParse() {
        for (String status : new String[] {"NOT_FOUND", "UNKNOWN_ERROR"})
            assertEquals(status, PlaceApiGson.getSpecificGson().fromJson("\"" + status + "\"", ServiceStatusEnum.class).name());
    }

    @Test
    public void wcfDateWithAZoneWestOfUtcParses() {
        Date date = GsonHelper.getGson(new IGsonAdapter[] {new GsonWcfDateAdapter()}).fromJson("\"/Date(1234567890000-0500)/\"", Date.class);
        // The "-0500" zone suffix must not shift the instant: getTime() equals the millisecond
        // count inside the brackets.
        assertEquals(1234567890000L, date.getTime());
    }
}
