/*
 * Manages performer rows per city. It reads them with an optional taxi-type bit filter, reads
 * favorites and their ids, inserts new performers as favorites, and saves favorite flags. City
 * matching uses LIKE throughout, getFavoritePerformerId builds on getFavoritePerformer, and
 * addPerformer calls isExists before each insert.
 */
package com.melmetec.sql;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.melmetec.services.model.PerformerInfo;
import com.melmetec.sql.model.PerformersModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Класс для работы с таблицей Performers
 *
 */
public class PerformersDao extends BaseDaoEx<PerformersModel, Integer> {

    protected PerformersDao(ConnectionSource connectionSource, Class<PerformersModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<PerformersModel> getPerformer(String city, @Nullable final Integer mask) {
        try {
            List<PerformersModel> result = new ArrayList<>();
            List<PerformersModel> list = queryBuilder().where().like("City", city).query();
            // A row is kept when its TaxiTypeMask shares any bit with mask: with mask 4, a row
            // mask of 6 passes (6 & 4 = 4) and a row mask of 3 fails (3 & 4 = 0).
            if (mask != null) {
                for (PerformersModel it : list) {
                    if ((it.TaxiTypeMask & mask) != 0) {
                        result.add(it);
                    }
                }
            } else {
                // With no mask, the query's own list is returned unfiltered.
                result = list;
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<PerformersModel> getFavoritePerformer(String city) {
        try {
            return queryBuilder().where().eq("Favorite", true).and().like("City", city).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<Integer> getFavoritePerformerId(String city) {
        List<PerformersModel> list = getFavoritePerformer(city);
        // Ids come out in the same order as the favorite rows.
        List<Integer> result = new ArrayList<>(list.size());
        for (PerformersModel it : list) {
            result.add(it.PerformerId);
        }
        return result;
    }


    public boolean isExists(int performerId, String city) {
        try {
            // True when at least one row has this performer id in a city that matches by LIKE.
            return queryBuilder().where().eq("PerformerId", performerId).and().like("City", city).countOf() > 0;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void addPerformer(List<PerformerInfo> perfList, String city) {
        try {
            for (PerformerInfo it : perfList) {
                // The check runs per item, so an id repeated within perfList is inserted only
                // once, and ids already stored for the city are skipped.
                if (!isExists(it.Id, city)) {
                    PerformersModel perf = new PerformersModel();
                    perf.City = city;
                    // New performers start as favorites, and ParentId becomes the bit mask that
                    // getPerformer filters on.
                    perf.Favorite = true;
                    perf.PerformerId = it.Id;
                    perf.PerformerName = it.Name;
                    perf.TaxiTypeMask = it.ParentId;
                    create(perf);
                }
            }
        } catch (SQLException e) {
        }

    }

    public void updateFavorite(List<PerformersModel> performers) {
        try {
            for (PerformersModel it : performers) {
                // A new builder for each row keeps each UPDATE limited to that row's id; only
                // Favorite changes, and the other columns stay as stored.
                UpdateBuilder<PerformersModel, Integer> builder = updateBuilder();
                builder.updateColumnValue("Favorite", it.Favorite).where().idEq(it.Id);
                builder.update();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
