/*
 * Stores address history and lists favorites first, newest first. After every insert or update it
 * trims the table so that at most 15 non-favorite rows remain; favorites are never trimmed.
 */
package com.melmetec.sql;

import com.j256.ormlite.support.ConnectionSource;
import com.melmetec.sql.model.HistoryAddressModel;

import java.sql.SQLException;
import java.util.List;

/**
 * Класс для работы с таблицей HistoryAddress
 *
 */
public class HistoryAddressDao extends BaseDaoEx<HistoryAddressModel, Integer> {
    private final static int MAX_HISTORY_ADDRESS = 15;


    protected HistoryAddressDao(ConnectionSource connectionSource, Class<HistoryAddressModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    @Override
    public List<HistoryAddressModel> getAll() {
        try {
            // Sorting Favorite descending puts favorites before the rest; within each group, the
            // newest DateCreate comes first.
            return queryBuilder().orderBy("Favorite", false).orderBy("DateCreate", false).query();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public int create(HistoryAddressModel data) throws SQLException {
        int numCreate = super.create(data);
        // Trimming after the insert keeps the cap even when the new row pushes the non-favorite
        // count past 15.
        shrinkList();
        return numCreate;
    }

    @Override
    public int update(HistoryAddressModel data) throws SQLException {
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
        // Loads only the ids of non-favorite rows, newest first; with 18 such rows, indexes 15 to
        // 17, which are the three oldest, are deleted.
        List<HistoryAddressModel> adrs = queryBuilder().selectColumns("Id").orderBy("DateCreate", false).where().eq("Favorite", false).query();
        if (adrs != null && adrs.size() > 0) {
            for (int i = MAX_HISTORY_ADDRESS; i < adrs.size(); i++) {
                delete(adrs.get(i));
            }
        }
    }

    public int getNumNotFavorite() {
        try {
            // Counts only the rows that the trimming is allowed to remove.
            return (int) queryBuilder().where().eq("Favorite", false).countOf();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

}
