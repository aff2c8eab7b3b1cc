package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.AutoCompleteTextView;

import com.melmetec.client.ClientPreferences;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.model.StreetList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The street and object sync that the main screen starts, and the order form it tells. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity main;
    private Intent sent;

    @Test
    public void mainScreenSyncsStreetsAndObjectsAndRefetchesOnlyOnANewHash() throws Exception {
        AppDriver.signIn("77011234567");
        main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The intent is kept and replayed for each sync, as if the main screen sent it again.
        sent = shadowOf(main).getNextStartedService();
        assertEquals(DownloaderService.class.getName(), sent.getComponent().getClassName());

        ListAdapter form = sync();
        assertEquals(12, form.getCount());
        assertEquals("пр. Абилкайыр хана", form.getItem(0));
        assertEquals("Центральный рынок", form.getItem(11));

        // the same hash: the stored streets are not fetched again
        StreetList street = new StreetList();
        street.Id = 1;
        street.Name = "ул.Тестовая";
        DataBaseHelper db = new DataBaseHelper(app);
        db.addAllStreet(Collections.singletonList(street));
        db.close();
        form = sync();
        // The count falls from 12 to 5, so with an unchanged hash the form lists what is stored
        // rather than a new download.
        assertEquals(5, form.getCount());
        // Stored as "ул.Тестовая", listed with a space after "ул.".
        assertEquals("ул. Тестовая", form.getItem(0));

        // another hash: the full list is fetched
        new ClientPreferences(app).StreetsHash("0");
        assertEquals(12, sync().getCount());
    }

    /** Runs the service on the intent that the main screen sent; returns the order form's address list once it is told. */
    private ListAdapter sync() throws Exception {
        AutoCompleteTextView from = main.findViewById(R.id.editAddressFrom);
        ListAdapter before = from.getAdapter();
        Robolectric.buildService(DownloaderService.class, sent).create().startCommand(0, 1);
        // Waits for both a new adapter and the progress panel gone, because the list is swapped
        // before the sync is over.
        AppDriver.runUntil(() -> from.getAdapter() != before && main.findViewById(R.id.llProgressDB).getVisibility() == View.GONE, 10000);
        return from.getAdapter();
    }
}
