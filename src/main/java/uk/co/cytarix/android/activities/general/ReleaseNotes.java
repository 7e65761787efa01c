/*
 * Shows the releaseNotes.html page from the app's assets in the WebView of the releasenotes
 * layout.
 */
package uk.co.cytarix.android.activities.general;

import android.os.Bundle;
import android.webkit.WebView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;

public class ReleaseNotes extends MiderelActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.releasenotes);
	    WebView wv = (WebView) findViewById(R.id.releaseWebview);
	    wv.loadUrl("file:///android_asset/releaseNotes.html");
	}
}
