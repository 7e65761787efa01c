package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * The Class EmployeeTableBean
 * 
 */
public class EmployeeTableBean extends TableBean<EmployeeTableBean>
{
    private static final long serialVersionUID = -4896237834053359999L;

    /**
     * The table the data lives in.
     */
    public static final String TABLE = DBTable.EMPLOYEE.getTableName();

    /**
     * The array of columns that correspond to the data in the table.
     * 
     */
    public static final String[] COLUMNS =
    {
            "EmployeeID",
            "PositionTime",
            "Longitude",
            "Latitude",
            "Speed",
            "Heading",
            "Precision"
    };

    private Integer employeeID;
    private MessageRecipientGroupBean recipientGroup;
    /**
     * The position columns live in the employee row. setFrom hands the whole ContentValues to this
     * bean, and setContentValues writes its values back under the same names.
     */
    private PositionTableBean position = new PositionTableBean();

    @Override
    public void setFrom(ContentValues cv)
    {
        // setEmployeeID takes an int, so the EmployeeID value must be present in cv.
        setEmployeeID(cv.getAsInteger("EmployeeID"));
        position.setFrom(cv);
    }

    @Override
    public void setContentValues(ContentValues cv)
    {
        cv.put("EmployeeID", employeeID);
        cv.put("PositionTime", position.getPositionTime());
        cv.put("Longitude", position.getLongitude());
        cv.put("Latitude", position.getLatitude());
        cv.put("Speed", position.getSpeed());
        cv.put("Heading", position.getHeading());
        cv.put("Precision", position.getPrecision());
    }

    /**
     * Builds the bean from the passed cursor.
     * 
     * @param clazz the class of the new object
     * @param c the cursor result of the query to define the object
     * @return the instantiated object
     */
    public static EmployeeTableBean getEmployeeBean(Class<EmployeeTableBean> clazz, Cursor c)
    {
        EmployeeTableBean bean = TableBean.getBean(clazz, c);
        // The recipient group is looked up by the engineer name from settings, not by this
        // employee's ID. It is only filled when the bean is built here, and setFrom leaves it
        // untouched.
        bean.recipientGroup = MessageRecipientGroupBean.getInstance(SettingsTableManager.getEngineerName());

        return bean;
    }

    /**
     * Returns the employee whose ID is held in the settings.
     * 
     * @return an EmployeeTableBean instance
     */
    public static EmployeeTableBean getEmployee()
    {

        // Returns null when there are no settings or no employee row matches. The EmployeeID
        // setting must hold a number, otherwise Integer.parseInt throws NumberFormatException.
        if (SettingsTableBean.exists())
        {
            SettingsTableBean empid = SettingsTableBean.getInstance("EmployeeID");

            return EmployeeTableBean.getInstance(Integer.parseInt(empid.getValue()));
        }
        return null;
    }

    /**
     * Gets the employee id.
     * 
     * @return the employee id
     */
    public Integer getEmployeeID()
    {
        return employeeID;
    }

    /**
     * Sets the employee id.
     * 
     * @param employeeID
     *            the new employee id
     */
    public void setEmployeeID(int employeeID)
    {
        this.employeeID = employeeID;
    }

    public String getPositionTime()
    {
        return position.getPositionTime();
    }

    public void setPositionTime(String positionTime)
    {
        position.setPositionTime(positionTime);
    }

    public Float getLongitude()
    {
        return position.getLongitude();
    }

    public void setLongitude(Float longitude)
    {
        position.setLongitude(longitude);
    }

    public Float getLatitude()
    {
        return position.getLatitude();
    }

    public void setLatitude(Float latitude)
    {
        position.setLatitude(latitude);
    }

    public Double getSpeed()
    {
        return position.getSpeed();
    }

    public void setSpeed(Double speed)
    {
        position.setSpeed(speed);
    }

    public Double getHeading()
    {
        return position.getHeading();
    }

    public void setHeading(Double heading)
    {
        position.setHeading(heading);
    }

    public Integer getPrecision()
    {
        return position.getPrecision();
    }

    public void setPrecision(Integer precision)
    {
        position.setPrecision(precision);
    }

    public PositionTableBean getPosition()
    {
        return position;
    }

    public void setPosition(PositionTableBean position)
    {
        this.position = position;
    }

    public Location getLocation()
    {
        // Returns null when setPosition has replaced the position with null.
        return position == null ? null : position.getLocation();
    }

    /**
     * Determines if the employee is moving given the current speed.
     * 
     * @return true if moving else false
     */
    public boolean isMoving()
    {
        // Needs a speed to be set, because a null Double cannot be unboxed for the comparison.
        return position.getSpeed() > 0;
    }

    public MessageRecipientGroupBean getRecipientGroup()
    {
        return recipientGroup;
    }

    /**
     * Gets a bean matching the ID passed through.
     * 
     * @param employeeID the ID to match to the bean.
     * 
     * @return a constructed bean.
     * 
     * @throws SQLException
     */
    public static EmployeeTableBean getInstance(int employeeID) throws SQLException
    {
        Cursor c = null;
        EmployeeTableBean result = null;
        try
        {
            DBManager db = ApplicationContext.getContext().getDBManager();

            c = db.getItem(TABLE, "EmployeeID", COLUMNS, employeeID);
            if (c.moveToFirst())
            {

                // Built through getEmployeeBean so that the recipient group is filled as well.
                result = EmployeeTableBean.getEmployeeBean(EmployeeTableBean.class, c);
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return result;
    }

    /**
     * Updates the current employee position in the database.
     */
    public void update()
    {
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Writes every column, EmployeeID included, to the row keyed by employeeID.
        db.updateItem(TABLE, "EmployeeID", employeeID, getContentValues());
    }
}
