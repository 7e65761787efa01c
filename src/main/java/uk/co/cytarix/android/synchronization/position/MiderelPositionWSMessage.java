/*
 * Turns the device's position history into one serialised six-column table for a web service call,
 * adding the current employee's latest position when it is newer. A static header pairs each
 * position column name with its wire type. getPositions fills the rows and records the last
 * history time and whether any rows were produced. The getters only report what that call left
 * behind, so they mean something only after getPositions has run.
 */
package uk.co.cytarix.android.synchronization.position;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;
import uk.co.cytarix.android.tablebeans.settings.PositionTableBean;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class MiderelPositionWSMessage {

    private static final ArrayList<Pair<String, String>> HEADER_TABLE;

    private static final String TAG = MiderelPositionWSMessage.class
            .getSimpleName();
    /**
     * This list is never cleared, so calling getPositions again on the same instance includes the
     * earlier rows again.
     */
    private ArrayList<ArrayList<String>> dataTable;
    private List<PositionTableBean> positionHistory;
    private String lastPositionTime;
    private boolean dataAvailable;

    static {
        // Types match PositionTableBean.COLUMNS by index, in the order each row is built: time,
        // longitude, latitude, speed, heading, precision.
        WSType[] wsTypes = new WSType[] { WSType.DATETIME, WSType.SINGLE,
                WSType.SINGLE, WSType.DOUBLE, WSType.DOUBLE, WSType.I16 };

        ArrayList<String> columns = new ArrayList<String>();
        columns.addAll(Arrays.asList(PositionTableBean.COLUMNS));

        ArrayList<WSType> types = new ArrayList<WSType>();
        types.addAll(Arrays.asList(wsTypes));

        HEADER_TABLE = DataTable.buildHeader(columns, types);

    }

    public MiderelPositionWSMessage() {
        this.dataTable = new ArrayList<ArrayList<String>>();
        // Because this starts empty, any non-empty employee time compares greater when the history
        // has no rows, so the latest position is still sent.
        this.lastPositionTime = "";
    }

    boolean success = false;

    /**
     * Returns an empty string when there is no current employee or no rows; dataAvailable is set
     * only on the row-count paths, not on the no-employee return.
     */
    public String getPositions() {
        ArrayList<String> dataRow;

        EmployeeTableBean employee = EmployeeTableBean.getEmployee();
        if (employee == null) {
            return "";
        }

        PositionTableBean lastPosition = ObjectUtils.defaultIfNull(
                employee.getPosition(), new PositionTableBean());

        positionHistory = PositionTableBean.getPositionHistory();

        // send the positions
        for (PositionTableBean position : positionHistory) {
            dataRow = new ArrayList<String>();
            lastPositionTime = position.getPositionTime();
            dataRow.add(lastPositionTime);
            dataRow.add(position.getLongitude().toString());
            dataRow.add(position.getLatitude().toString());
            dataRow.add(position.getSpeed().toString());
            dataRow.add(position.getHeading().toString());
            // Precision is capped at 32767, the largest value an I16 column holds: 40000 is sent
            // as 32767, while 15 is sent unchanged.
            dataRow.add(Integer
                    .valueOf(Math.min(32767, position.getPrecision().intValue()))
                    .toString());
            Log.d(TAG, "Position data :" + dataRow);
            dataTable.add(dataRow);
        }

        // Send the Employee lasted read position if NEWER than any sent from
        // position history
        String employeeTime = lastPosition.getPositionTime();
        // Times are compared as strings, not parsed, and against the last history row's time
        // rather than the largest, so the employee row is added only when its text sorts after
        // that value.
        if (StringUtils.isNotEmpty(employeeTime)
                && employeeTime.compareTo(lastPositionTime) > 0) {
            dataRow = new ArrayList<String>();
            dataRow.add(lastPosition.getPositionTime());
            dataRow.add(String.valueOf(lastPosition.getLongitude()));
            dataRow.add(String.valueOf(lastPosition.getLatitude()));
            dataRow.add(String.valueOf(lastPosition.getSpeed()));
            dataRow.add(String.valueOf(lastPosition.getHeading()));
            dataRow.add(String.valueOf(Math.min(32767,
                    lastPosition.getPrecision().intValue())));
            Log.d(TAG, "Employee Position data :" + dataRow);
            dataTable.add(dataRow);
        }

        // return nothing if there are no rows
        if (dataTable.isEmpty()) {
            this.dataAvailable = false;
            return "";
        }

        this.dataAvailable = true;

        // build the parameter and attach
        DataTable dataTableParameter = new DataTable(HEADER_TABLE, dataTable);

        return dataTableParameter.getSerialisedTable();
    }

    public List<PositionTableBean> getPositionHistory() {
        return positionHistory;
    }

    public String getLastPositionTime() {
        return lastPositionTime;
    }

    public boolean isDataAvailable() {
        return dataAvailable;
    }
}
