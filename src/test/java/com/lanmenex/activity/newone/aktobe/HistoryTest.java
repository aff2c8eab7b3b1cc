/*
 * Tests the order history screen against rows written straight into the local database. history
 * stores an order as JSON together with its owner's phone; each test then opens HistoryActivity
 * and drives its list. All tests run signed in as PHONE, so rows saved under another phone show
 * what the list leaves out and what the favourite limit counts.
 */
package com.lanmenex.activity.newone.aktobe;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetec.greendao.HistoryAddress;
import com.melmetec.services.DataBaseHelper;
import com.melmetec.services.model.OrderInfo;
import com.melmetec.services.model.OrderRoutePoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order history, reached from the main screen (view, favourite, repeat). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final String PHONE = "77011234567";

    @Before
    public void verifiedUser() throws Exception {
        AppDriver.signIn(PHONE);
    }

    @Test
    public void historyOpensFromMainScreenListsThisPhoneAndRepeatPrefillsTheForm() throws Exception {
        // The points come in street, house and porch triples: pickup first, then two more. The
        // option mask is chosen so that the repeated form has the child seat checked and the big
        // trunk not.
        history(PHONE, "у подъезда", 2 | 16, "ул.Маресьева", "5", "2", "пр.Абилкайыр хана", "10", null, "ул.Айтеке би", "3", null);
        history("77022223344", "чужой", 0, "ул.Есет батыра", "1", null);

        Activity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        main.findViewById(R.id.lblHistory).performClick();
        Activity history = AppDriver.launch(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) history.findViewById(R.id.listHistory);
        // The row saved under the other phone is not listed.
        assertEquals(1, list.getAdapter().getCount());
        TextView from = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lblAddressFrom);
        // The pickup label joins the street, "д." and the house, then "п." and the porch.
        assertEquals("ул.Маресьева д.5 п.2", from.getText().toString());

        list.performItemClick(null, 0, 0);
        AppDriver.pick(1); // repeat_order
        // Repeating finishes the history screen and starts the main screen with the old order's
        // fields.
        assertTrue(history.isFinishing());
        Intent repeat = shadowOf(history).getNextStartedActivity();
        assertEquals(MainScreenActivity.class.getName(), repeat.getComponent().getClassName());

        Activity form = AppDriver.launch(repeat);
        assertEquals("ул.Маресьева", AppDriver.text(form, R.id.editAddressFrom));
        assertEquals("5", AppDriver.text(form, R.id.editBuildingFrom));
        assertEquals("2", AppDriver.text(form, R.id.editPorchFrom));
        assertEquals("пр.Абилкайыр хана", AppDriver.text(form, R.id.editAddressTo));
        assertEquals("10", AppDriver.text(form, R.id.editBuildingTo));
        assertEquals("у подъезда", AppDriver.text(form, R.id.editNote));
        assertTrue(((CheckBox) form.findViewById(R.id.cbChildSeat)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.cbBigTrunk)).isChecked());
        // The third route point appears in the extra-stop rows.
        assertTrue(AppDriver.texts(form.findViewById(R.id.llAddressTo)).contains("ул.Айтеке би"));
    }

    @Test
    public void favouriteLimitIsFiveOfThisPhoneAndNeverBlocksRemoval() throws Exception {
        // The other phone's row is the first insert, so it is read back as id 1 and made a
        // favourite before PHONE's six rows are added.
        history("77022223344", "", 0, "ул.Есет батыра", "1", null);
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        HistoryAddress other = db.getHistoryAddress(1);
        other.setFavorite(true);
        db.updateHistoryAddress(other);
        db.close();
        for (int i = 1; i <= 6; i++) history(PHONE, "", 0, "ул.Маресьева", String.valueOf(i), null);

        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listHistory);
        // Five of PHONE's rows become favourites with no dialog. The sixth is refused with the
        // limit message and stays unmarked, even though the other phone's favourite also exists.
        for (int i = 0; i < 5; i++) {
            list.performItemClick(null, i, i);
            AppDriver.pick(0);
            assertEquals(null, AppDriver.dialog());
        }
        list.performItemClick(null, 5, 5);
        AppDriver.pick(0);
        assertEquals(history.getString(R.string.limit_favorite_message), AppDriver.message());
        assertFalse(item(list, 5).getFavorite());

        // Removing a favourite at the limit is allowed, after which the sixth row can be marked.
        list.performItemClick(null, 0, 0);
        AppDriver.pick(0);
        assertFalse(item(list, 0).getFavorite());
        list.performItemClick(null, 5, 5);
        AppDriver.pick(0);
        assertTrue(item(list, 5).getFavorite());
        db = new DataBaseHelper(history);
        // 5 counts only PHONE's rows; with the other phone's favourite included the total would be
        // 6.
        assertEquals(5, db.getNumFavoriteHistoryAddress());
        assertFalse(db.getHistoryAddress(item(list, 0).getId()).getFavorite());
        db.close();
    }

    /** Stores an order in the history as OrderExecuteActivity does; points are street, house, porch. */
    static void history(String phone, String note, long options, String... points) {
        // Every row gets order Id 1, so rows are told apart only by their database ids. Points
        // must come in complete triples, or points[i + 2] throws; no points gives an empty route.
        OrderInfo order = new OrderInfo();
        order.Id = 1;
        order.Note = note;
        order.OrderOptionMask = options;
        order.OrderRoutePoints = new ArrayList<>();
        for (int i = 0; i < points.length; i += 3) {
            OrderRoutePoint point = new OrderRoutePoint();
            point.StreetName = points[i];
            point.House = points[i + 1];
            point.Porch = points[i + 2];
            order.OrderRoutePoints.add(point);
        }
        HistoryAddress row = new HistoryAddress();
        // The whole order is kept as JSON, with the favourite, closed and rate flags all starting
        // false.
        row.setAllInfo(order.toJSON());
        row.setDateCreate(new Date());
        row.setFavorite(false);
        row.setClosed(false);
        row.setRate(false);
        row.setPhone(phone);
        DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
        db.addHistoryAddress(row);
        db.close();
    }

    private static HistoryAddress item(ListView list, int position) {
        return (HistoryAddress) list.getAdapter().getItem(position);
    }

    @Test
    public void entryWithoutRoutePointsShowsAndRepeatsWithABlankForm() throws Exception {
        // An entry with no route points shows temp_string as its pickup, and repeating it opens a
        // form with an empty pickup field.
        history(PHONE, "", 0);
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.listHistory);
        TextView from = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lblAddressFrom);
        assertEquals(history.getString(R.string.temp_string), from.getText().toString());

        list.performItemClick(null, 0, 0);
        AppDriver.pick(1); // repeat_order
        Activity form = AppDriver.launch(shadowOf(history).getNextStartedActivity());
        assertEquals("", AppDriver.text(form, R.id.editAddressFrom));
    }
}
