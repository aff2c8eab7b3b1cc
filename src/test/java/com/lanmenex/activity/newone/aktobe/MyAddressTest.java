/*
 * Checks the client's "my addresses", kept in the local database. The first test seeds order
 * history through HistoryTest.history and walks from the main screen to settings and on to the
 * address list. There it marks one row favourite, which moves it to the top with a label, deletes
 * the other row, and then uses the remaining address to fill the main screen's destination fields.
 * The second test writes history for two phones and reads DataBaseHelper directly to see which
 * route points are saved as addresses.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetec.client.Client;
import com.melmetec.greendao.MyAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.model.StreetList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lanmenex.activity.newone.aktobe.HistoryTest.history;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My addresses, added from order history, kept in Settings, used by the order form. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressTest {
    /**
     * Every test signs in with this phone in verifiedUser, and the history rows and saved
     * addresses are checked against it.
     */
    private static final String PHONE = "77011234567";

    @Before
    public void verifiedUser() throws Exception {
        AppDriver.signIn(PHONE);
    }

    @Test
    public void addressesFromHistoryAreListedToggledDeletedAndFillTheForm() throws Exception {
        // As the rows below show, the arguments after the third come in triples of street, house
        // and porch; the avenue with no house does not become an address.
        history(PHONE, "", 0, "ул.Маресьева", "5", "2", "пр.Абилкайыр хана", null, null, "ул.Айтеке би", "3", null);

        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
        main.get().findViewById(R.id.btnSettings).performClick();
        Activity settings = AppDriver.launch(shadowOf(main.get()).getNextStartedActivity());
        settings.findViewById(R.id.btnMyAddress).performClick();
        Activity mine = AppDriver.launch(shadowOf(settings).getNextStartedActivity());
        ListView list = (ListView) mine.findViewById(R.id.lsAddress);
        // The rows join street, house as "д." and porch as "п."; a porch that is null is left out.
        assertEquals(Arrays.asList("ул.Маресьева д.5 п.2", "ул.Айтеке би д.3"), rows(list));

        list.performItemClick(null, 1, 1);
        // The first choice of the row menu marks the row favourite; that row then moves first and
        // shows the favourite label.
        AppDriver.pick(0); // to_favorite
        assertEquals(Arrays.asList("ул.Айтеке би д.3 " + mine.getString(R.string.favorite), "ул.Маресьева д.5 п.2"), rows(list));
        list.performItemClick(null, 1, 1);
        // The second choice removes the row, leaving only the favourite.
        AppDriver.pick(1); // delete
        assertEquals(Arrays.asList("ул.Айтеке би д.3 " + mine.getString(R.string.favorite)), rows(list));

        // The main screen is paused and resumed, as it would be on returning from settings, before
        // its my-address button is used.
        main.pause().resume();
        main.get().findViewById(R.id.btnMyAddressTo).performClick();
        // The only remaining address is picked, and it fills both the destination street and the
        // building fields.
        AppDriver.pick(0);
        assertEquals("ул.Айтеке би", ((TextView) main.get().findViewById(R.id.editAddressTo)).getText().toString());
        assertEquals("3", ((TextView) main.get().findViewById(R.id.editBuildingTo)).getText().toString());
    }

    @Test
    public void autoAddKeepsPointsWithBuildingOrObjectOncePerPhone() {
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        StreetList object = new StreetList();
        object.Id = 1;
        object.Name = "ТРЦ Керуен";
        // Registers the shopping centre name as a building object, so a point with that name and
        // no house counts as an address.
        db.addAllBuildObject(Arrays.asList(object));
        db.close();
        history(PHONE, "", 0, "ТРЦ Керуен", null, null, "пр.Абилкайыр хана", null, null, "ул.Маресьева", "5", null);
        // The lower-case "ул.маресьева" 5 with no porch adds nothing new, but the same street with
        // porch 1 is kept separately, so the porch tells entries apart.
        history(PHONE, "", 0, "ул.маресьева", "5", null, "ТРЦ Керуен", null, null, "ул.Маресьева", "5", "1");
        // The phone is switched so that this history belongs to another client, then restored so
        // the list read below is this test's own.
        Client.getInstance().setPhoneNumber("77022223344");
        history("77022223344", "", 0, "ул.Есет батыра", "1", null);
        Client.getInstance().setPhoneNumber(PHONE);

        db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        List<String> mine = new ArrayList<>();
        for (MyAddress a : db.getMyAddressList()) mine.add(a.getAddress() + "/" + a.getBuilding() + "/" + a.getPorch());
        db.close();
        // Worked result: the object kept without a house, "ул.Маресьева/5/null" stored once in the
        // spelling first seen, and "/5/1" for the porch variant; the house-less avenue and the
        // other phone's street are absent.
        assertEquals(Arrays.asList("ТРЦ Керуен/null/null", "ул.Маресьева/5/null", "ул.Маресьева/5/1"), mine);
    }

    /**
     * Builds each row fresh from the adapter and appends the favourite label's text only when it
     * is visible, so a row's text shows its favourite state.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
            TextView favorite = (TextView) row.findViewById(R.id.lblFavorite);
            rows.add(favorite.getVisibility() == View.VISIBLE ? text + " " + favorite.getText() : text);
        }
        return rows;
    }
}
