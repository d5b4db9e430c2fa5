/*
 * Checks RecordActivity's grid of trip values for the "sum" and "current" types and its clear
 * action, against a Motor connected by connectMotor before each test. Cells are read through the
 * grid's adapter. Each test first waits for the first cell to leave its "0" placeholder, which
 * shows the motor's answer is on screen.
 */
package lvbu.wang.francemobile.activity;

import static lvbu.wang.francemobile.TestSupport.connectMotor;
import static lvbu.wang.francemobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.core.BaseActivity;
import stubs.motor.Motor;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private Motor motor;

    /** The app's service connected to the motor stand-in, as after choosing the bike. */
    @Before
    public void connect() {
        motor = connectMotor();
        // Connection state 2 is checked before each test, so a failed connection shows up here
        // rather than as a later timeout.
        assertEquals(2, BaseActivity.getMotorDefault_bluetooth_connect_state(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void totalRecordShowsTheMotorsEightValuesInOrder() {
        // Seven numbers fill eight cells; the expected list fixes both the format and the position
        // of each cell, so reordering the grid or changing a unit breaks this assertion.
        motor.setTotalTrip(new Motor.Trip(412, 36000, 5250, 3600, 754, 418400, 41840));
        RecordActivity activity = open("sum");
        // Before the motor answers, cell 0 reads "0" rather than a formatted value.
        waitFor(() -> !"0".equals(values(activity).get(0)));
        assertEquals(Arrays.asList("36.0 km/h", "41.2 km/h", "36.00 km", "5.25 km", "1:00:00", "0:12:34",
                "100.0 kcal", "10.0 kcal"), values(activity));
    }

    @Test
    public void clearAfterConfirmReadsTheTripAgain() {
        RecordActivity activity = open("current");
        waitFor(() -> !"0".equals(values(activity).get(0)));
        confirmClear(activity);
        // Cell 1 reaching "0.0 km/h" shows the values read after the clear are on screen.
        waitFor(() -> "0.0 km/h".equals(values(activity).get(1)));
        assertEquals(Arrays.asList("0.0 km/h", "0.0 km/h", "0.00 km", "0.00 km", "0:00:00", "0:00:00",
                "0.0 kcal", "0.0 kcal"), values(activity));
        // The motor's own current trip is zeroed as well, so the clear reached the motor.
        assertEquals(0, motor.getCurrentTrip().mileage);
    }

    @Test
    public void refusedClearToastsAndKeepsTheValues() {
        RecordActivity activity = open("current");
        waitFor(() -> !"0".equals(values(activity).get(0)));
        List<String> before = values(activity);
        // refuse("A8") turns the clear into a failure; the screen must keep the values it read
        // before, and the motor must keep its mileage.
        motor.refuse("A8");
        confirmClear(activity);
        String fail = activity.getString(R.string.record_clearRecordFail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, values(activity));
        assertTrue(motor.getCurrentTrip().mileage > 0);
    }

    private RecordActivity open(String type) {
        // The "type" extra picks which trip the screen shows: "sum" or "current" here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    private void confirmClear(RecordActivity activity) {
        activity.findViewById(R.id.ll_toolbarRight).performClick();
        // The latest dialog is the clear confirmation that the toolbar button just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The value text of each grid cell, as the adapter draws it. */
    private static List<String> values(RecordActivity activity) {
        GridView grid = activity.findViewById(R.id.gvRecord);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh cell on each call, so the text is
            // what the adapter draws now.
            TextView value = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_value);
            values.add(value.getText().toString());
        }
        return values;
    }
}
