package com.lanmenex.web.google.place.model;

/**
 * The "types" strings of Google's geocoding and places answers, one constant per name. The list
 * is Google's documented address types and place types (tables 1 and 2 of the Places web
 * service, and the geocoder's address and component types), plus a few older names the services
 * still send. Constant names must match the strings exactly, so they stay lower case.
 */
public enum AddressTypeEnum {
	// Addresses and their components.
	street_address, route, intersection, political, country, continent, archipelago,
	/**
	 * Gson maps each type string to the constant of that exact name. A string with no constant
	 * here fails the whole answer, so the call gives empty or null.
	 */
	administrative_area_level_1, administrative_area_level_2, administrative_area_level_3,
	administrative_area_level_4, administrative_area_level_5, administrative_area_level_6,
	administrative_area_level_7, colloquial_area, locality, ward, sublocality,
	sublocality_level_1, sublocality_level_2, sublocality_level_3, sublocality_level_4,
	sublocality_level_5, neighborhood, premise, subpremise, plus_code, postal_code,
	postal_code_prefix, postal_code_suffix, postal_town, natural_feature, point_of_interest,
	establishment, landmark, town_square, floor, room, post_box, street_number, geocode,

	// Places.
	accounting, airport, amusement_park, aquarium, art_gallery, atm, bakery, bank, bar,
	/**
	 * New constants can go anywhere for parsing. Only ordinal() values shift when one is inserted.
	 */
	beauty_salon, bicycle_store, book_store, bowling_alley, bus_station, cafe, campground,
	car_dealer, car_rental, car_repair, car_wash, casino, cemetery, church, city_hall,
	clothing_store, convenience_store, courthouse, dentist, department_store, doctor, drugstore,
	electrician, electronics_store, embassy, finance, fire_station, florist, food, funeral_home,
	furniture_store, gas_station, general_contractor, grocery_or_supermarket, gym, hair_care,
	hardware_store, health, hindu_temple, home_goods_store, hospital, insurance_agency,
	jewelry_store, laundry, lawyer, library, light_rail_station, liquor_store,
	local_government_office, locksmith, lodging, meal_delivery, meal_takeaway, mosque,
	movie_rental, movie_theater, moving_company, museum, night_club, painter, park, parking,
	pet_store, pharmacy, physiotherapist, place_of_worship, plumber, police, post_office,
	primary_school, real_estate_agency, restaurant, roofing_contractor, rv_park, school,
	secondary_school, shoe_store, shopping_mall, spa, stadium, storage, store, subway_station,
	supermarket, synagogue, taxi_stand, tourist_attraction, train_station, transit_station,
	travel_agency, university, veterinary_care, zoo
}
