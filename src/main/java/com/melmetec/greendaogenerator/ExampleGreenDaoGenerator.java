package com.melmetec.greendaogenerator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class ExampleGreenDaoGenerator {
	/**
	 * Passed to Schema as the Java package of the generated classes, which is why the app imports
	 * them from com.melmetec.greendao.
	 */
	private static final String DB_NAME = "com.melmetec.greendao";

	// TODO IMPORTANT !!! PLEASE CHANGE VERSION AFTER MODIFICATION !!! IMPORTANT
	private static final int DB_VERSION = 6;

	public static void main(String args[]) throws Exception {
		// »зменение версии и название пакета
		Schema schema = new Schema(DB_VERSION, DB_NAME);

		// ƒобавл€ем таблицы
		addStreet(schema);
		addObject(schema);
		addMyAddress(schema);
		addHistoryAddress(schema);
		
		// генераци€ entity and DAO
		new DaoGenerator().generateAll(schema, "../GreenDao/src");
	}

	/**
	 * ”лицы
	 * 
	 * @param schema
	 */
	private static void addStreet(Schema schema) {
		// Street and BuildObject have the same shape: the local row id plus an "idd" value and a
		// name, both NOT NULL; DataBaseHelper copies StreetList.Id into idd.
		Entity table = schema.addEntity("Street");
		table.addIdProperty();
		table.addIntProperty("idd").notNull();
		table.addStringProperty("name").notNull();
	}
	
	/**
	 * ќб-€кты строительства
	 * 
	 * @param schema
	 */
	private static void addObject(Schema schema) {
		Entity table = schema.addEntity("BuildObject");
		table.addIdProperty();
		table.addIntProperty("idd").notNull();
		table.addStringProperty("name").notNull();
	}
	
	/**
	 * »стори€ адресов
	 * 
	 * @param schema
	 */
	private static void addHistoryAddress(Schema schema) {
		// No HistoryAddress column is marked notNull, so every field may come back null; the
		// adapter and helper null-check dateCreate and favorite before using them.
		Entity table = schema.addEntity("HistoryAddress");
		table.addIdProperty();
		table.addStringProperty("allInfo");
		table.addBooleanProperty("closed");
		table.addBooleanProperty("rate");
		table.addDateProperty("dateCreate");
		table.addBooleanProperty("favorite");
		table.addStringProperty("phone");
	}
	
	/**
	 * ћои часто посещаемые адреса
	 * 
	 * @param schema
	 */
	private static void addMyAddress(Schema schema) {
		// Only address is required here; whether a building must be present is decided in
		// DataBaseHelper.addMyAddress rather than by the schema.
		Entity table = schema.addEntity("MyAddress");
		table.addIdProperty();
		table.addStringProperty("address").notNull();
		table.addStringProperty("building");
		table.addStringProperty("porch");
		table.addStringProperty("phone");
		table.addBooleanProperty("favorite");
	}
}
