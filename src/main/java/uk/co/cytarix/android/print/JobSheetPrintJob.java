/*
 * Prints a job sheet and inspection reports as one document on a background task. Each chosen part
 * becomes a Callable, and a four-thread pool prepares them in parallel. The results are joined in
 * submission order into a CompositePrintDocument, a page feed is added, and the whole is sent to
 * the printer. A dialog is shown before the work and removed afterwards, and a toast reports the
 * outcome.
 */
package uk.co.cytarix.android.print;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.builder.CompareToBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.print.comms.PrinterConnection;
import uk.co.cytarix.android.print.templates.CombinedInspectionDocument;
import uk.co.cytarix.android.print.templates.CompositePrintDocument;
import uk.co.cytarix.android.print.templates.GraphicsPrintDocument;
import uk.co.cytarix.android.print.templates.InspectionDocument;
import uk.co.cytarix.android.print.templates.JobSheetDocument;
import uk.co.cytarix.android.print.templates.PageFeed;
import uk.co.cytarix.android.print.templates.PrintDocument;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.lookups.CustomerReportLogosTableBean;

public class JobSheetPrintJob extends BetterAsyncTask<JobSheetPrintJob.JobSheetPrintParameters, Void, Boolean> {
	
	private static final String TAG = JobSheetPrintJob.class.getSimpleName();

	/**
	 * Serializable bundle of what to print: the sign-off state data, the job, and two flags
	 * choosing the job sheet and the inspection reports.
	 */
	public static class JobSheetPrintParameters implements Serializable {
		private static final long serialVersionUID = 1L;
		public CustomerSignOff.CustSignOffStateData data = null;
		public JobTableBean job;
		public boolean jobSheet, inspections;
		
		/**
		 * selected must hold at least two entries: index 0 sets jobSheet and index 1 sets
		 * inspections.
		 */
		public JobSheetPrintParameters(CustomerSignOff.CustSignOffStateData data, JobTableBean job, boolean[] selected) {
			this.data = data;
			this.job = job;
			this.jobSheet = selected[0];
			this.inspections = selected[1];
		}
	}

	public static class PrepareJobSheet implements Callable<PrintDocument> {

		private JobSheetPrintParameters parameters;

		public PrepareJobSheet(JobSheetPrintParameters parm) {
			parameters = parm;
		}

		@Override
		public PrintDocument call() throws Exception {
			return new JobSheetDocument(parameters);
		}
	}
	
	public static class PrepareInspectionSheet implements Callable<PrintDocument> {

		private InspectionsTableBean inspection;
		private JobSheetPrintParameters parms;

		public PrepareInspectionSheet(InspectionsTableBean inspection, JobSheetPrintParameters parm) {
			this.inspection = inspection;
			this.parms = parm;
		}

		@Override
		public PrintDocument call() throws Exception {
			return new InspectionDocument(inspection, parms);
		}
	}
	
	public static class PrepareEquipmentInspectionSheet implements Callable<PrintDocument> {

		private Set<InspectionsTableBean> inspections;
		private JobSheetPrintParameters parms;

		public PrepareEquipmentInspectionSheet(Set<InspectionsTableBean> inspections, JobSheetPrintParameters parm) {
			this.inspections = inspections;
			this.parms = parm;
		}

		@Override
		public PrintDocument call() throws Exception {
			return new CombinedInspectionDocument(inspections, parms);
		}
	}

	public JobSheetPrintJob(Activity context) {
		super(context);
		// The built-in dialog is disabled because before, after and handleError show and remove
		// their own dialog on the activity.
		this.disableDialog();
	}

	@Override
	protected void before(Context ctx) {
		((Activity) ctx).showDialog(810);
	}

	@Override
	protected void after(Context ctx, Boolean success) {
		((Activity) ctx).removeDialog(810);
		if (success) {
			Toast.makeText(ctx, ctx.getString(R.string.printingComplete), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ctx, ctx.getString(R.string.unableToFinishPrinting), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes the dialog here too, so it is not left open when the task ends in error; the
	 * exception's message is appended to the toast.
	 */
	@Override
	protected void handleError(Context ctx, Exception error) {
		((Activity) ctx).removeDialog(810);
		Toast.makeText(ctx, ctx.getString(R.string.printingFailureColon) + error.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected Boolean doCheckedInBackground(Context ctx, JobSheetPrintParameters... params) {
		JobSheetPrintParameters parm = params[0];
		
		ExecutorService executor = Executors.newFixedThreadPool(4);
		try {
			List<Callable<PrintDocument>> docs = new ArrayList<Callable<PrintDocument>>();
			
			// The order of additions fixes the print order: job sheet, then logo, then each
			// session inspection, then one combined equipment document.
			if(parm.jobSheet)
				docs.add(new PrepareJobSheet(parm));
			
			if (parm.inspections) {
				new CompositePrintDocument();
				// A logo document is added only when a customer report logo is present.
				final CustomerReportLogosTableBean logo = CustomerReportLogosTableBean.getInstance(CustomerReportLogosTableBean.CUSTOMER_REPORT_LOGO);
				if (logo.isPresent()) {
					docs.add(new Callable<PrintDocument>() {
						@Override
						public PrintDocument call() throws Exception {
							return new GraphicsPrintDocument(logo.getLogoAsBitmap());
						}
					});
				}
				// The TreeSet sorts inspections with comparator and drops any that compare equal,
				// so two entries with the same job, equipment, status and inspection IDs print
				// once.
				TreeSet<InspectionsTableBean> inspections = new TreeSet<InspectionsTableBean>(comparator);
				inspections.addAll(parm.data.inspections);
				TreeSet<InspectionsTableBean> equipInspections = new TreeSet<InspectionsTableBean>(comparator);
				for(InspectionsTableBean inspection:inspections) {
					// Session inspections get their own sheet; the rest are gathered for a single
					// combined sheet.
					if(inspection.isSessionInspection())
						docs.add(new PrepareInspectionSheet(inspection, parm));
					else
						equipInspections.add(inspection);
				}
				if(equipInspections.size() > 0) {
					docs.add(new PrepareEquipmentInspectionSheet(equipInspections, parm));
				}
			}
			
			PrinterConnection printer = PrinterConnection.getConnection(ctx);
			// invokeAll blocks until every callable has finished and returns futures in the same
			// order as docs, so parallel preparation does not reorder the printout.
			List<Future<PrintDocument>> results = executor.invokeAll(docs);
			CompositePrintDocument printout = new CompositePrintDocument();
			for(Future<PrintDocument> doc:results) {
				// get rethrows any exception from a callable wrapped in ExecutionException, which
				// the catch below turns into false.
				printout.addComponent(doc.get());
			}
			printout.addComponent(new PageFeed(2));
			printer.printDocument(printout);
			return true;
		} catch (IOException ie) {
			// Each failure is logged and returned as false, so this method does not throw and
			// after receives the failure result.
			Log.e(TAG, "IO Error", ie);
			return false;
		} catch (InterruptedException e) {
			Log.w(TAG, "Job Interrupted", e);
			return false;
		} catch (ExecutionException ee) {
			Log.e(TAG, "Execution Error", ee);
			return false;
		} catch (Exception ex) {
			Log.e(TAG, "Exception", ex);
			return false;
		} finally {
			// Shutdown runs on every path, so the pool is released whether printing succeeded or
			// failed.
			executor.shutdown();
		}
	}
	
	/**
	 * Orders by job ID, then job equipment ID, then inspection status, then inspection ID; for
	 * example, two inspections of the same job with equipment IDs 2 and 5 sort by equipment before
	 * status is considered.
	 */
	Comparator<InspectionsTableBean> comparator = new Comparator<InspectionsTableBean>() {

		@Override
		public int compare(InspectionsTableBean lhs, InspectionsTableBean rhs) {
			return new CompareToBuilder().append(lhs.getJobID(), rhs.getJobID()).append(lhs.getJobEquipID(), rhs.getJobEquipID())
					.append(lhs.getInspectionStatus(), rhs.getInspectionStatus()).append(lhs.getInspectID(), rhs.getInspectID()).toComparison();
		}
	};
}
