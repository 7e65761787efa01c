package uk.co.cytarix.android.activities.jobs;

/**
 * Job equip stats event, carrying the done and to-do text of the equipment stats.
 */
public class JobEquipStatsEvent {
	
	private String doneText = "";
	private String todoText = "";
	
	/**
	 * The constructor overwrites the "" defaults, so null arguments make the getters return null.
	 */
	public JobEquipStatsEvent (String done, String todo) {
		this.doneText = done;
		this.todoText = todo;
	}
	
	
	/**
	 * String to display in (ToDo) - part of new equip stats string
	 * @return The string to display
	 */
	public String getTodo() {
		return todoText;
	}
	/**
	 * String to display in (Done) - part of new equipment string
	 * @return String to display
	 */
	public String getDone() {
		return doneText;
	}	
	
}
