/*
 * Prints the equipment block of a job sheet. It starts with a header of references, make/model,
 * serial number and location. When the session has exactly one meter, that meter's reading is
 * shown inline in the header. With any other meter count, a meter-readings table follows, built
 * from changed meters across either the current session or all consolidated sessions of the job.
 * The meters are collected into a map before the anonymous table document is created, and the
 * table lists previous, present and difference values for each. The nested header class is public
 * and static so other documents can print the same header alone.
 */
package uk.co.cytarix.android.print.templates;

import android.content.Context;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.TreeSet;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.print.JobSheetPrintJob;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipmentContextBean;
import uk.co.cytarix.android.tablebeans.jobs.JobMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MeterContext;
import uk.co.cytarix.android.tablebeans.jobs.MeterDetail;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public class PrintEquipmentDetails extends CompositePrintDocument {

	private TreeSet <SessionsTableBean> sessionBeans = new TreeSet<SessionsTableBean>();
	private JobSheetPrintJob.JobSheetPrintParameters parm;
	
	public PrintEquipmentDetails(JobSheetPrintJob.JobSheetPrintParameters p) {
		this.parm = p;
		prepare();
	}

	private void prepare() {
		final Context ctx = ApplicationContext.getContext();
		// Zero meters also counts as not single, so the table heading and column titles are still
		// printed with no rows.
		final boolean isSingleMeter = parm.data.sessionInfo.getMeters().size() == 1;
		final SessionsTableBean session = parm.data.session;

    	// Session selection matches the engineer report: all consolidated sessions or just the
    	// current one.
    	if(parm.data.consolidate){
    		//print all the sessions on the same job consolidated together
   			sessionBeans.addAll(SessionsTableBean.getConsolidatedSessions(session.getJobID(), session.getSessionId()));
   		} else {
   			sessionBeans.add(SessionsTableBean.getInstance(session.getJobID(),session.getSessionId()));
   		}
			
		addComponent(new PrintEquipmentHeader(parm,isSingleMeter));
		if (!isSingleMeter) {
			addComponent(new SectionHeader(ctx.getString(R.string.meterReadings)));

			// Meters from every selected session are merged into one map before the table is
			// created.
			for (SessionsTableBean bean : sessionBeans) {
				loadMeters(bean.getSessionInfo());
			}

			addComponent(new EzPrintDocument(parm) {

				@Override
				public void prepare() {
					writeBoilerPlate(ctx.getString(R.string.meter), 10, 0);
					writeBoilerPlate(StringUtils.leftPad(ctx.getString(R.string.previous),10), 10, 200);
					writeBoilerPlate(StringUtils.leftPad(ctx.getString(R.string.present),10), 10, 300);
					writeBoilerPlate(ctx.getString(R.string.difference), 10, 450);
					writeBoilerPlate(ctx.getString(R.string.type), 10, 600);
					writeHorizontalLine(35, 0, 832);
					
					int row = 60;
					// HashMap values come back in no defined order, so table rows are not sorted.
					for (JobMetersTableBean meter : meters.values()) {

						final Integer current = meter.getMeter();
						final Integer old = meter.getMeterOld();

						// Readings are converted to BigInteger so the subtraction cannot overflow
						// int; for example present 1500 and previous 1200 give 300. If either
						// reading is null, the difference stays null and prints blank.
						BigInteger currentInt = null;
						BigInteger oldInt = null;
						BigInteger difference = null;

						if (current != null) {
							currentInt = new BigInteger(current.toString());
						}
						if (old != null) {
							oldInt = new BigInteger(old.toString());
						}
						if ((current != null) && (old != null)) {
							difference = currentInt.subtract(oldInt);
						}
						final int column2 = 200;
						final int column3 = 300;
						final int column4 = 450;
						final int column5 = 600;
						// The meter name wraps at width 150 so it stays left of the
						// previous-reading column at 200.
						int row2 = writeText(meter.getMeterName(), row, 0, 150);
						// Null values become a single space, and every value is left-padded to 10
						// characters so numbers align right within their column.
						writeText(StringUtils.leftPad(
								((Serializable) ObjectUtils.defaultIfNull(oldInt, " ")).toString(), 10),
								row, column2);
						writeText(StringUtils.leftPad(
								((Serializable) ObjectUtils.defaultIfNull(currentInt, " ")).toString(), 10),
								row, column3);
						writeText(StringUtils.leftPad(
								((Serializable) ObjectUtils.defaultIfNull(difference, " ")).toString(), 10),
								row, column4);
						int row4 = writeText(meter.newType.getName(), row, column5);
						// The next row follows whichever of the name or type column ended lower.
						row = Math.max(row2, row4);
					}
				}
			});
		}    	
	}

	/**
	 * Keyed by MeterDetail, so a later put with an equal key replaces the earlier meter; across
	 * sessions, the one met last in set order wins.
	 */
	private HashMap <MeterDetail, JobMetersTableBean> meters = 
		new HashMap <MeterDetail, JobMetersTableBean> ();

	private void loadMeters(SessionInfoTableBean session) {
		for (SessionMetersTableBean meter : 
			SessionMetersTableBean.getSessionMeters(session.getJobID(), session.getSessionId())) {
			// Only meters whose reading changed are collected, so unchanged meters never appear in
			// the table.
			if (meter.hasChanged()) {
				meters.put(meter,meter);
			}
		}

	}

	/**
	 * Labels run down column 0 from row 10 in steps of 25, with values in column 200. The
	 * meter-reading line at row 135 is printed only for a single meter, and a null primary reading
	 * prints as empty text.
	 */
	public static class PrintEquipmentHeader extends EzPrintDocument {

		private boolean isSingleMeter;

		public PrintEquipmentHeader(JobSheetPrintJob.JobSheetPrintParameters p, boolean isSingleMeter) {
			super(p,false);
			this.isSingleMeter = isSingleMeter;
			prepare();
		}
		
		@Override
		public void prepare() {
	    	Context ctx = ApplicationContext.getContext();
			EquipmentContextBean context = parm.data.jobInfo;
			EquipTableBean equip = context.getEquipment();
			MeterContext <?> meterContext = parm.data.sessionInfo;
		    writeBoilerPlate(ctx.getString(R.string.yourRefColon), 10, 0);
		    writeBoilerPlate(ctx.getString(R.string.ourRefColon), 35, 0);
		    writeBoilerPlate(ctx.getString(R.string.makeSlashModelColon), 60, 0);
		    writeBoilerPlate(ctx.getString(R.string.serialNoColon), 85, 0);
		    writeBoilerPlate(ctx.getString(R.string.locationColon), 110, 0);
		    if (isSingleMeter) {
		    	writeBoilerPlate(ctx.getString(R.string.meterReadingColon), 135, 0);		    
		    }
			
		    writeText(equip.getSiteEquipID(), 10, 200);
		    writeText(equip.getEquip(), 35, 200);
		    writeText(equip.getMakeModel().getMakeModel(), 60, 200);
		    writeText(equip.getSerialNo(), 85, 200);
		    writeText(equip.getLocation().getLocation(), 110, 200);
		    if (isSingleMeter) {
				writeText(((Serializable) ObjectUtils.defaultIfNull(meterContext.getPrimaryMeter().getMeter(),"")).toString(), 135, 200);
		    }
		}
		
		
		
	}
	
	
}
