/*
 * Runs a chain of connectivity checks against the server URL passed in the "URL" extra and colours
 * each result line green or red. onCreate reads the extra and finds the views, and every onResume
 * starts a TestConnectTask on that URL with the web-service address appended. In the background
 * the task runs the network, general web access, SSL certificate (only when SSL is on) and service
 * checks in order, stopping at the first failure. Each check adds a TestResult to one shared
 * TestConnect. after() renders every collected result into its own TextView in the result pane, so
 * checks that never ran leave their views unchanged.
 */
package uk.co.cytarix.android.activities.general;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelSoapSSLException;
import uk.co.cytarix.android.helpers.KeystoreHelper;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;
import uk.co.cytarix.android.utils.webmethods.IsRunning;

public class TestConnection extends MiderelActivity {

	private static final String TAG = TestConnection.class.getSimpleName();
	/**
	 * Taken from the application context when the class loads, so TestResult.postResult can pick
	 * colours without an activity reference.
	 */
	private static Resources RESOURCES = ApplicationContext.getContext().getResources();
	
	private View resultPane;
	private String url;

	private TextView testIP;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the base URL only; the task is given that URL with the web-service path appended.
		testIP.setText(url);
		TestConnectTask t = new TestConnectTask(this);
		String[] params = new String[1];
		params[0] = url + AppConstants.getWebServiceAddress();
		// A new task on every resume means returning to this screen reruns all checks.
		t.execute(params);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setProgressDialogMsgId(R.string.testingDialogMessage);
		setProgressDialogTitleId(R.string.testingDialogTitle);
	    setContentView(R.layout.testconnection);
	    testIP = (TextView) findViewById(R.id.testConnectAddress);
	    resultPane = findViewById(R.id.resultDetail);
	    url  = (String) getIntent().getStringExtra("URL");
	}

	
	/**
	 * Takes a View so it can act as a click handler; it only closes the screen.
	 */
	public void doFinish(View view) {
		finish();
	}
	
	private class TestConnectTask extends BetterAsyncTask<String, Void, TestConnect> {

		public TestConnectTask(Context context) {
			super(context);
		}
		
		/**
		 * ipAddress[0] is the full service URL built in onResume. Each step returns the same
		 * TestConnect, and success() is the AND of all results so far, so the first failure ends
		 * the chain. For example, with no network only the NetworkConnect result is recorded and
		 * rendered.
		 */
		protected TestConnect doCheckedInBackground(Context ctx, String... ipAddress) {
			TestConnect tc = new TestConnect();
		
			// test network status
			tc = testNetworkStatus(tc);
			if ( !tc.success() )
				return tc;

			// test web access
			tc = testWebAccess(tc);
			if ( !tc.success() )
				return tc;

			tc = testAuthenticationSettings(tc);
			if ( !tc.success() )
				return tc;
			
			Log.d(TAG, "Using ip address :" + ipAddress[0]);
			tc = testWebServiceAvailability(ipAddress[0], tc);
			
			return tc;
		}

		/**
		 * No active network is treated as DISCONNECTED, and only CONNECTED passes, so a network
		 * that is still connecting fails.
		 */
		private TestConnect testNetworkStatus(TestConnect tc) {
			// check network status
			ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectManager.getActiveNetworkInfo();
			
			NetworkInfo.State currentState;
			
			if ( info != null) {
				currentState = info.getState();
			} else {
				currentState = NetworkInfo.State.DISCONNECTED;
			}
			
			NetworkConnect testResult = new NetworkConnect();
			testResult.setResult(currentState.equals(NetworkInfo.State.CONNECTED));
			tc.addTestResult(testResult);
			return tc;
		}
		
		private TestConnect testWebAccess(TestConnect tc) {
			WebConnect testResult = new WebConnect();
			HttpURLConnection urlConnection = null;
			
			try {
				// Passes once a response stream opens; the content is never read.
				URL url = new URL("http://www.google.com/");
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				in.close();
				testResult.setResult(true);
			} catch (Exception e) {
				Log.w(TAG, "Web Access Error", e);
				testResult.setResult(false);
			} finally {
				urlConnection.disconnect();
			}
			
			tc.addTestResult(testResult);
			return tc;
		}
		
		/**
		 * With SSL off it returns tc unchanged, adding no AuthenticationConnect, so the auth view
		 * is left untouched and the chain goes on.
		 */
		private TestConnect testAuthenticationSettings(TestConnect tc) {
			
			// only if secure connection selected
			if ( !Preferences.useSSL() ) return tc;

			AuthenticationConnect testResult = new AuthenticationConnect();
			KeyStore keystore; 
			// Check certificate in keystore
	        try {
	        	// A keystore that can't be loaded is recorded as SSL_CERTIFICATE_ERROR and ends
	        	// this check early.
	        	keystore = KeystoreHelper.getKeyStore(TestConnection.this);
			} catch (MiderelSoapSSLException sse) {
				Log.w(TAG, AuthenticationConnect.SSL_CERTIFICATE_ERROR, sse);
				testResult.setResult(false, AuthenticationConnect.SSL_CERTIFICATE_ERROR);
				tc.addTestResult(testResult);
				return tc;
			}
	        
			// Verify certificate details
			try {
				// If the "Miderel" alias is missing, getCertificate gives null. Null fails the
				// instanceof test and is recorded as SSL_CERTIFICATE_ERROR.
				Certificate mycert = keystore.getCertificate("Miderel");
				System.out.println("Certificate is: " + mycert);
				if(mycert instanceof X509Certificate) {
					X509Certificate cert = ((X509Certificate)mycert);
					// The subject name is stored before the validity check, so it is shown whether
					// the certificate turns out valid or not.
					testResult.setCertificate(cert);
					try {
						// Checks against the current time; passing leaves success at its default
						// true.
						cert.checkValidity();
						System.out.println("Certificate is active for current date");
					} catch(CertificateExpiredException cee) {
						testResult.setResult(false, AuthenticationConnect.CERTIFICATE_EXPIRED);
						
					} catch(CertificateNotYetValidException cnyve) {
						testResult.setResult(false, AuthenticationConnect.CERTIFICATE_NOT_YET_VALID);
					}
					Log.d(TAG, cert.toString());		
				} else {
					testResult.setResult(false, AuthenticationConnect.SSL_CERTIFICATE_ERROR);
				}
			} catch (KeyStoreException kse) {
				// Recorded with the KEYSTORE_EXCEPTION text as its detail.
				testResult.setResult(false, AuthenticationConnect.KEYSTORE_EXCEPTION);
			}
					
			tc.addTestResult(testResult);
			return tc;
			

		}
		
		private TestConnect testWebServiceAvailability(String fullUrl, TestConnect tc) {
			// check miderel service
			WebServiceConnect testResult;
			
			testResult = new WebServiceConnect();
			
			try {
				// A false answer takes its detail from the server status's last error message,
				// while an exception uses its own message.
				boolean serviceRunning = IsRunning.isRunningAt(fullUrl);
				Log.d(TAG, "Test web service connected :" + serviceRunning);
				if ( serviceRunning ) 
					testResult.setResult(true);
				else
					testResult.setResult(false, ApplicationContext.serverStatus.getLastErrorMessage());
			} catch (Exception e) {
				Log.w(TAG, "Error connecting to web service", e);
				testResult.setResult(false, e.getMessage());
			} 

			tc.addTestResult(testResult);
			return tc;
		}
		
		@Override
		protected void before(Context ctx) {
			// Sets the same progress dialog ids that onCreate sets.
			setProgressDialogMsgId(R.string.testingDialogMessage);
			setProgressDialogTitleId(R.string.testingDialogTitle);
		}

		@Override
		protected void handleError(Context ctx, Exception e) {
			// Exceptions from the background checks are only logged here; this method renders
			// nothing.
			Log.e(TAG, "Error Occurred", e);
		}
		
		@Override
		protected void after(Context ctx, TestConnect result) {
			Log.d(TAG, "result after = " + result);
			if ( null != result )
				Log.d(TAG,"Result" + result.success());
			render(result);
		}
	};

	public void render(TestConnect result) {
		// Results are posted in the order they ran, and each one finds its own view inside the
		// result pane.
		for (TestResult testResult : result.getResults()) {
			testResult.postResult(this, resultPane);
		}
	}
	
	/**
	 * Keeps results in run order with a running AND. For example, adding pass, fail, pass gives
	 * false from the moment the fail is added.
	 */
	static class TestConnect {
		private ArrayList<TestResult> results = new ArrayList<TestResult>();
		/**
		 * Starts true, so a TestConnect with no results counts as a success.
		 */
		private boolean overallSuccess = true;
		
		public void addTestResult(TestResult testResult) {
			results.add(testResult);
			overallSuccess = overallSuccess && testResult.isSuccess();
		}
		public List<TestResult> getResults() {
			return results;
		}
		
		public boolean success() {
			return overallSuccess;
		}
	
	}
	
	abstract static class TestResult {
		/**
		 * Defaults to true, so a result whose setResult is never called reports success, as a
		 * valid certificate does.
		 */
		private boolean success = true;
		
		protected Context context;
		
		public void setResult(boolean isSuccess) {
			success = isSuccess;
		}
		
		/**
		 * The subclass picks the view and its text; the colour comes from RESOURCES according to
		 * isSuccess.
		 */
		public void postResult(Context context, View view) {
			TextView tv = getTextView(view);
			setText(context, tv);
			tv.setTextColor(isSuccess() ? RESOURCES.getColor(R.color.green) : RESOURCES.getColor(R.color.red));
			
		}
				
		public boolean isSuccess() {
			return success;
		}
		
		protected abstract TextView getTextView(View view);
		
		protected abstract void setText(Context context, TextView textView);
	}
	
	static class NetworkConnect extends TestResult {
		

		@Override
		public TextView getTextView(View view) {
			return (TextView) view.findViewById(R.id.networkResult);
		}
		
		@Override
		protected void setText(Context context, TextView tv) {
			tv.setText(isSuccess() ? R.string.networkTestPassed : R.string.networkTestFailed);
		}
	};

	static class WebConnect extends TestResult {

		@Override
		protected TextView getTextView(View view) {
			return (TextView) view.findViewById(R.id.webResult);
		}

		@Override
		protected void setText(Context context, TextView textView) {
			textView.setText(isSuccess() ? R.string.webAccessTestPassed : R.string.webAccessTestFailed);
		}
	};

	static class WebServiceConnect extends TestResult {

		private String detail;
		
		public void setResult(boolean isSuccess, String errorText) {
			super.setResult(isSuccess);
			detail = errorText;
		}
		
		@Override
		protected TextView getTextView(View view) {
			return (TextView) view.findViewById(R.id.serviceResult);
		}

		@Override
		protected void setText(Context context, TextView textView) {
			if ( isSuccess() ) {
				textView.setText(R.string.miderelServiceTestPassed);	
			}
			else {
				// Failure text is the failed string, then the additionalInfo string, then the
				// stored detail.
				StringBuilder mb = new StringBuilder((CharSequence) context.getText(R.string.miderelServiceTestFailed));
				mb.append(context.getText(R.string.additionalInfo)).append(detail);
				textView.setText(mb.toString());				
			}
		}
	};

	static class AuthenticationConnect extends TestResult {

		public static final String CERTIFICATE_EXPIRED = "Certificate is expired";
		public static final String CERTIFICATE_NOT_YET_VALID = "Certificate is not yet valid (ie start is in future)";
		public static final String KEYSTORE_EXCEPTION = "Problem retrieving certificate from key store.";
		public static final String CERTIFICATE_VALID = "SSL Certificate is present and valid.";
		public static final String SSL_CERTIFICATE_ERROR = "SSL Certificate Error";
		
		private String detail;
		/**
		 * Stays empty until setCertificate runs, so a success message without a recorded
		 * certificate has no extra line.
		 */
		private String sslDN = "";
		
		
		public void setResult(boolean isSuccess, String errorText) {
			super.setResult(isSuccess);
			detail = errorText;
		}
		
		public void setCertificate(X509Certificate cert) {
			// The leading newline puts the subject name on its own line under the message.
			sslDN = "\n" + cert.getSubjectX500Principal().getName();
		}
		
		@Override
		protected TextView getTextView(View view) {
			return (TextView) view.findViewById(R.id.authResult);
		}

		@Override
		protected void setText(Context context, TextView textView) {
			if ( isSuccess() ) 
				textView.setText(CERTIFICATE_VALID + sslDN);
			else {
				StringBuilder mb = new StringBuilder(context.getString(R.string.sslAuthentication));
				// SSL_CERTIFICATE_ERROR failures show the fixed certificateError string. Other
				// failures show the detail followed by the subject name.
				if ( SSL_CERTIFICATE_ERROR.equals(detail) )
					mb.append(context.getString(R.string.certificateError));
				else
					mb.append(context.getText(R.string.additionalInfo)).append(detail).append(sslDN);
				textView.setText(mb.toString());				
			}
		}
	};

}
