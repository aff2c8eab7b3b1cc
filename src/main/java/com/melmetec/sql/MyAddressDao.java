/*
 * Keeps the user's saved addresses without duplicates and caps the non-favorite ones at the 10
 * most recently added. Inserting an address that is already present only refreshes its DateAdd,
 * and every insert or update is followed by trimming.
 */
package com.melmetec.sql;

import com.j256.ormlite.support.ConnectionSource;
import com.melmetec.sql.model.MyAddressModel;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Класс для работы с таблицей MyAddress
 *
 */
public class MyAddressDao extends BaseDaoEx<MyAddressModel, Integer> {

    protected MyAddressDao(ConnectionSource connectionSource, Class<MyAddressModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public List<MyAddressModel> getAll() throws SQLException {
        return queryBuilder().orderBy("Favorite", false).orderBy("DateAdd", false).query();
    }

    @Override
    public int create(MyAddressModel data) throws SQLException {
        // Matches on address, building and porch using LIKE rather than equality; the first match
        // found counts as the duplicate.
        MyAddressModel adr = queryBuilder().where().like("Address", data.Address).and().like("Building", data.Building).and().like("Porch", data.Porch).queryForFirst();
        if (adr == null) {
            int numCreate = super.create(data);
            shrinkList();
            return numCreate;
        } else {
            adr.DateAdd = new Date();
            // Goes through the overriding update, so trimming still runs; the value returned is
            // the update count, not an insert count.
            return update(adr);
        }
    }

    @Override
    public int update(MyAddressModel data) throws SQLException {
        int numUpdate = super.update(data);
        shrinkList();
        return numUpdate;
    }


    /**
     * Оставляет только определенное количество записей
     *
     * @throws SQLException
     */
    private void shrinkList() throws SQLException {
        List<MyAddressModel> adrsID = queryBuilder().selectColumns("Id").orderBy("DateAdd", false).where().eq("Favorite", false).query();
        if (adrsID != null && adrsID.size() > 0) {
            // Rows from index 10 onward are removed: with 12 non-favorite rows, the two with the
            // oldest DateAdd are deleted by id.
            for (int i = 10; i < adrsID.size(); i++) {
                deleteById(adrsID.get(i).Id);
            }
        }
    }

}
