/*
 * Base activity that lists reference documents and opens them, with subclasses supplying the list
 * defaults, the matching ReferenceManual objects and the web-service calls. A tap goes to
 * showManual. If the file is stored locally it is decrypted through the FileVaultManager and
 * onFileAvailable hands it to viewFile. Otherwise a URL is fetched, onDocumentUrlReceived starts
 * the download, and onDownloadComplete passes the file to the vault only when viewRequested is
 * set. A long press opens dialog 76 with view, download and delete options. When the viewer
 * returns, onActivityResult removes a decrypted temporary copy.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.tasks.GetDocumentUrlListener;
import uk.co.cytarix.android.attachments.FileDownloadTask;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.attachments.ReferenceDocument;
import uk.co.cytarix.android.attachments.ReferenceManual;
import uk.co.cytarix.android.attachments.RemoteFile;
import uk.co.cytarix.android.attachments.RemoveDecryptedFileService;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.documents.DocumentListItem;
import uk.co.cytarix.android.documents.DocumentListRetrievedEvent;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public abstract class DocumentsManager extends MiderelActivity implements GetDocumentUrlListener, FileDownloadTask.DownloadListener , FileVaultManager.FileReadyListener {

	private static final String TAG = DocumentsManager.class.getSimpleName();
	
	protected ReferenceDocument documentsFolder;
	
    protected ReferenceManual currentManual;

	protected File currentFile;

	protected FileVaultManager vault;

    protected DocumentsListAdapter manualsAdapter;

    protected ListView listView;
    
    protected List<DocumentListItem> allListItems;
    
    protected String wsPathReturned;
    
    protected TextView title;

	/**
	 * The two request codes tell onActivityResult whether the viewed file was a decrypted
	 * temporary copy that must be removed.
	 */
	protected static final int FILE_VIEW_ENCRYPTED = 20;
	
	protected static final int FILE_VIEW_PLAIN = 30;
	
	protected static final String MANUAL_NAME = "manualName";

	protected FileVault defaultRetrievedDocType;
	
	/**
	 * Set in onFileAvailable from the vault and read by viewFile to choose the request code and
	 * whether to delete the file if no viewer exists.
	 */
	protected boolean wasEncrypted;
	
	/**
	 * True when the user asked to open a document and false for download-only actions.
	 * onDownloadComplete uses it to decide between opening the file and just reporting completion.
	 */
	protected boolean viewRequested = false;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manuals_list);
        title = (TextView) findViewById(R.id.screentitle);
        listView = (ListView)findViewById(R.id.manualslist);
        // The tapped item goes into the Bundle under MANUAL_NAME for onCreateDialog. Returning
        // true consumes the long press so the ordinary click handler does not also run.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Bundle b = new Bundle();
				b.putSerializable(MANUAL_NAME, (DocumentListItem)listView.getAdapter().getItem(pos));
				showDialog(76, b);
				return true;
			}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				showManual((DocumentListItem)listView.getAdapter().getItem(pos));
			}
		});
        setDocumentListDefaults();
        
    }

    public abstract void setDocumentListDefaults();
    
    @Override
    protected void onStart() {
    	super.onStart();
		// Each start begins with an empty item list and no pending view request.
		allListItems = new ArrayList<DocumentListItem>();
		viewRequested = false;
		
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is registered with the Garage bus only while resumed; onPause unregisters
		// it before calling super.
		Garage.getBus().register(this);
	}
	
	@Override
	protected void onPause() {
		Garage.getBus().unregister(this);
		super.onPause();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Both request codes share this branch. Only the encrypted one passes the file to
		// RemoveDecryptedFileService, and currentFile is cleared only when it still exists.
		case FILE_VIEW_ENCRYPTED:			
		case FILE_VIEW_PLAIN:
			if(currentFile != null && currentFile.exists()) {
				if(FILE_VIEW_ENCRYPTED == requestCode) { //it must have been temporary
					RemoveDecryptedFileService.removeDecryptedFile(this, currentFile.getAbsolutePath());
				}
				currentFile = null;
			}
			break;
		default:			
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 76:
			return getShowManualOptionsDialog(args);
		default:
			// Other ids go to super without the args Bundle.
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	public void onBackPressed() {
		performFinish();
	}

	/**
	 * Shows a single manual. If it is already downloaded we show it, 
	 * otherwise we download it.
	 */
	protected void showManual(DocumentListItem manualName) {
		Log.d(TAG, "Showing single manual " + manualName.itemName);
		viewRequested = true;
		// Stored before branching because onDocumentUrlReceived later reads currentManual to set
		// its URL and download it.
		currentManual = getCurrentManual(manualName);
		if(currentManual.exists()) 
			retrieveFileFromVault(currentManual);
		else
			retrieveDocumentURLFromWS(manualName, currentManual);
		
	}
	
	protected abstract ReferenceManual getCurrentManual(DocumentListItem manualName);

	
	public void documentListRetrievedFromServer(final DocumentListRetrievedEvent evt) {
		processReceivedListEvent(evt);
	}
	
	public abstract void processReceivedListEvent(final DocumentListRetrievedEvent evt);
	
	
	/** Sorts the received items and shows the result 
	 */
	protected void sortAndShow() {
		// Sorting is case-insensitive on display names. An empty result clears the adapter and
		// shows a toast instead of an empty list.
		Collections.sort(allListItems, new Comparator<DocumentListItem>() {
			@Override
			public int compare(DocumentListItem lhs, DocumentListItem rhs) {
				return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
			}
		});
		if(allListItems.size() > 0) {
			showList(allListItems);
		}
		else {
			this.manualsAdapter.clear();
			this.manualsAdapter.notifyDataSetChanged();
			Toast.makeText(DocumentsManager.this,
    				R.string.noDocumentsFound,
    				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the contents of a list
	 */
	protected void showList(List<DocumentListItem> list) {
		Log.d(TAG, "Showing list of manuals");
        // Change notification is turned off during the loop so the list refreshes once at the end,
        // not once per added item.
        manualsAdapter.setNotifyOnChange(false);
		manualsAdapter.clear();
		for(DocumentListItem link : list) {
			manualsAdapter.add(link);
		}
		manualsAdapter.notifyDataSetChanged();
	}
	
	public static class DocumentsListAdapter extends ArrayAdapter<DocumentListItem> {
    	DocumentsManager documentsManager;
		
		public DocumentsListAdapter(Context context, int textViewResourceId, ArrayList<DocumentListItem> objects, DocumentsManager manager) {
			super(context, textViewResourceId, objects);
			documentsManager = manager;
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			DocumentListItem linkItem = getItem(position);
			// The adapter asks the manager for the matching ReferenceManual so each item can draw
			// its local state, and it passes convertView for reuse.
			ReferenceManual foundManual = documentsManager.getReferenceItem(linkItem);
			row = linkItem.getListItemView(getContext(), position, row, foundManual);
			return row;
		}
	}

	protected abstract ReferenceManual getReferenceItem(DocumentListItem manualName);

	
	@Override
	public void onDownloadComplete(final RemoteFile manual) {		
		if(manual == null) {//no file was downloaded
			Toast.makeText(DocumentsManager.this,
    				R.string.noFileDownloaded,
    				Toast.LENGTH_LONG).show();
			return;
		}
		// Refreshes the list so the newly downloaded file's state shows before it is opened or
		// reported.
		this.manualsAdapter.notifyDataSetChanged();
		if(viewRequested) {
			retrieveFileFromVault(manual);
		}
		else {
			Toast.makeText(DocumentsManager.this,
    				R.string.downloadComplete,
    				Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onDocumentUrlReceived(String result) {
		Log.d(TAG, "URL received = "+result);		
		currentManual.setRemoteRelativeUrl(result); //ensure we have relative URL		
		// For a NEW documents folder, its directory is created under the vault's document root
		// before the download writes into it.
		if(documentsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
			File thisFolder = new File(defaultRetrievedDocType.getDocumentRoot(), documentsFolder.getFileDirectory());
			thisFolder.mkdirs();
		}
		Log.d(TAG, "Initiating download of file ");
		FileManager.getFile(this, currentManual, this);
	}
	
	public Dialog getShowManualOptionsDialog(final Bundle args) {
		
		final DocumentListItem selectedItem = (DocumentListItem)args.getSerializable(MANUAL_NAME);
		final ReferenceManual selectedListManual = getReferenceItem(selectedItem);
			
			String[] options;
			
			// The listener handles index 0 as view, 1 as download without viewing, and 2 as delete
			// the local file and reload the list. Which of these indices can be picked depends on
			// the array chosen here from whether a local copy exists.
			if(selectedListManual.exists()) {
				options = getResources().getStringArray(R.array.manualDialogAllOptions);
			}
			else {
				options = getResources().getStringArray(R.array.manualDialogOptionsSubset);
			}
		int whichOption = 0; //set default
		AlertDialog.Builder builder;
		builder = MiderelAlertDialogBuilder.getBuilder(this);
		builder.setTitle(selectedItem.getDisplayName());
		builder.setSingleChoiceItems(options, whichOption, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selectedValue) {
				switch(selectedValue) {
				case 0:
					showManual(selectedItem);
					break;
				case 1:
					viewRequested = false;
					currentManual = selectedListManual;
					retrieveDocumentURLFromWS(selectedItem, selectedListManual);
					break;
				case 2:
					viewRequested = false;
					selectedListManual.deleteFile();
					retrieveDocumentsFromWS();
					break;
				}
				// removeDialog makes the next showDialog(76) build a fresh dialog from new args
				// instead of reusing this one with the old item.
				removeDialog(76);
			}
		});
		builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "Cancelling Manuals dialog");
				removeDialog(76);
			}
		});
		return builder.create();
	}

    protected abstract void retrieveDocumentURLFromWS(DocumentListItem linkItem, ReferenceManual selectedListManual);

	protected abstract void retrieveDocumentsFromWS();

	protected abstract void performFinish();


	/**
	 * View the file now it is unencrypted.
	 */
	private void viewFile(File file) {
		 // The content URI uses the package name as the FileProvider authority. The viewer gets
		 // read permission through the intent flag, and the MIME type is guessed from the file
		 // extension.
		 Uri path =  FileProvider.getUriForFile(DocumentsManager.this, getApplicationContext().getPackageName(), file); 
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 MimeTypeMap map = MimeTypeMap.getSingleton();
		 String ext = FilenameUtils.getExtension(file.getName());
		 String type = map.getMimeTypeFromExtension(ext);   
		 intent.setDataAndType(path, type);
		 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 try {
			 // currentFile is set before starting the viewer so onActivityResult can clean it up.
			 // If no app can view the file, a decrypted copy is deleted at once.
			 currentFile = file;
			 startActivityForResult(intent, wasEncrypted? FILE_VIEW_ENCRYPTED : FILE_VIEW_PLAIN);
		     
		 }
		 catch (ActivityNotFoundException e) {
			 if(wasEncrypted)
				 currentFile.delete();//leave no trace
			 Toast.makeText(DocumentsManager.this,R.string.noViewer,Toast.LENGTH_LONG).show();
		 }
	}

	protected void retrieveFileFromVault(RemoteFile aManual) {
		// The decrypted copy arrives later through onFileAvailable, which reads the vault field
		// set here.
		vault = FileVaultManager.getInstance();
		vault.getDecryptedCopy(aManual.getFile(), this);
	}
	
	@Override
	public void onFileAvailable(File result) {
		wasEncrypted = vault.wasStoredEncrypted();
		viewFile(result);
	}
}
