/*
 * Shows one piece of equipment's history as scrollable text. onCreate inflates the layout and
 * caches the two text views, and onStart then fills the title and body from the launching intent's
 * "Equip" and "EquipHistoryText" extras, so the caller must set both.
 */
package uk.co.cytarix.android.activities.jobs;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;

public class EquipHistory extends MiderelActivity {
	
	private static final String TAG = EquipHistory.class.getSimpleName();
	
	protected JobDisplayBean jobDisplayBean;
	
	private TextView text;
	private TextView title;
	
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.equiphistory);
		text = (TextView) findViewById(R.id.textview);
		// Lets the plain TextView scroll long history text by itself, without a wrapping
		// ScrollView.
		text.setMovementMethod(new ScrollingMovementMethod());
		title = (TextView) findViewById(R.id.screentitle);
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// A missing "Equip" extra gives null here, and the title line below would then throw.
		EquipTableBean equipTableBean = (EquipTableBean) getIntent()
		.getSerializableExtra("Equip");
		
		title.setText(getString(R.string.equipmentHistory) + " - " + equipTableBean.getEquip());
		text.setText(getIntent().getStringExtra("EquipHistoryText"));
		
	}
	
}
