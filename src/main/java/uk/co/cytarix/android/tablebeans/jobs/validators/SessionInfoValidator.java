/*
 * Validates a work session in two stages: initialise gathers its data, then three child checks
 * run. These are the sign-off check on the job's inspections, the material check on the session's
 * further parts, and the equipment check on equipment marked done. Each child is built once per
 * call and reused across its items. Its outcomes are copied into this validator's result.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import java.util.ArrayList;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.Material;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;

public class SessionInfoValidator extends AbstractValidator<SessionInfoTableBean>{
	 
	private ArrayList<InspectionsTableBean> inspections;
	private ArrayList<Material> material;
	private ArrayList<JobEquipTableBean> equipment;
	
	public SessionInfoValidator(FormValidationStatus type) {
		super(type);
	}

	@Override
	public void validate(Validatable<SessionInfoTableBean> i) {
		SessionInfoTableBean session = (SessionInfoTableBean) i;
		// Must run first, since it replaces the three lists with data for this session.
		initialise(session);
		
		AbstractValidator<InspectionsTableBean> iv  = new InspectionSignOffValidator(this.type);
		for (InspectionsTableBean inspection : inspections){
			inspection.accept(iv);
			result.addAll(iv.getResult().getResults());
		}
		
		AbstractValidator<Material> mv  = new MaterialValidator(this.type);
		for (Material m : material){
			m.accept(mv);
			result.addAll(mv.getResult().getResults());
		}
		
		// Each equipment check in turn re-checks that equipment's own inspections and parts.
		AbstractValidator<JobEquipTableBean> ev  = new JobEquipValidator(this.type);
		for (JobEquipTableBean e : equipment){
			e.accept(ev);
			result.addAll(ev.getResult().getResults());
		}		
	}
	
	private void initialise(SessionInfoTableBean session) {
		int jobId = session.getJobID();
		int sessionId = session.getSessionId();
		
		// Add all material for this session
		this.material=new ArrayList<Material>();
		this.material.addAll(FurtherPartsTableBean.getFurtherParts(jobId, sessionId,-1));
		
		// Add the job's inspections that have no session or this session, excluding post visit ones.
		this.inspections = new ArrayList<InspectionsTableBean>();
		for (InspectionsTableBean inspect : 	InspectionsTableBean.getInspections(jobId)) {					
			// Example: for session 7, inspections with session 7 or with no session are kept,
			// while one with session 5 or one marked post visit is dropped.
			if ( (inspect.getSessionID() == null || inspect.getSessionID().intValue()==sessionId) && !inspect.isPostVisit()) {
				this.inspections.add(inspect);
			}
		}
		
		//Add all DONE equipment
		this.equipment = new ArrayList<JobEquipTableBean>();
		this.equipment.addAll(JobEquipTableBean.getDoneEquipment(jobId,sessionId));
	}

}
