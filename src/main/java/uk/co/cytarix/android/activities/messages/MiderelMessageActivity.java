package uk.co.cytarix.android.activities.messages;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.ViewController;
import uk.co.cytarix.android.activities.jobs.attachments.AttachmentSupport;
import uk.co.cytarix.android.attachments.FileDownloadTask;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.attachments.RemoteFile;
import uk.co.cytarix.android.attachments.RemoveDecryptedFileService;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.tablebeans.messages.AbstractMessageBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageAttachmentBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * 
 * MiderelMessageActivity is a container for tabs that display messages and message attachments.  As for other
 * activities that contain multiple tabs it is largely a management process passing 
 * control to the defined handlers and handling the Android life-cycle. 
 * 
 */
public class MiderelMessageActivity extends MiderelTabActivity implements
  FileDownloadTask.DownloadListener, FileVaultManager.FileReadyListener, AppCompatCallback
{
    public static final String MESSAGE = "Message";

    protected static final String MESSAGE_TAB = "Message";

    protected static final String ATTACHMENTS_TAB = "Attachments";

    private static final String CAMERA_URI = "CameraUri";

	  /**
	   * Also used as the bundle key for the saved MessageState.
	   */
	  private static final String TAG = MiderelMessageActivity.class.getSimpleName();

    private TextView title;

    private Toolbar toolbar;

    protected TabManager tabManager;

    private TabHost tabHost;

    protected MessageState state;
    private AbstractMessageBean<?> originalMessage;
    private RemoteFile remoteFile;

    private File currentFile;

    private AttachmentSupport support;

    private Uri cameraImageUri;

    public AppCompatDelegate delegate;

    /** The Constant CAPTURE_IMAGE. */
    private static final int CAPTURE_IMAGE = 3;

    /**
     * Constant for request correlation.
     */
    private static final int RECIPIENT_GROUP = 4;

    /**
     * Constant for request correlation and dialog id.
     */
    private static final int ADD_ATTACHMENT = 5;

    /**
     * Dialog id.
     */
    private static final int MESSAGE_VALIDATION = 9;

    /**
     * Dialog id.
     */
    private static final int EXIT_OPTIONS = 10;

    /**
     * Constant for request correlation.
     */
    private static final int FILE_VIEW = 20;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The delegate provides the appcompat toolbar on this tab activity, with the activity as
        // its own callback.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.tab_content);
        toolbar = (Toolbar) findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);

        title = (TextView) findViewById(R.id.screentitle);
        tabHost = getTabHost();
        // TabManager registers itself on tabHost in its constructor, so tabHost must be assigned
        // first.
        tabManager = new TabManager(this);

        tabHost.addTab(tabHost.newTabSpec(MESSAGE_TAB).setIndicator(
            createIndicator(this, R.string.message)).setContent(tabManager));
        tabHost.addTab(tabHost.newTabSpec(ATTACHMENTS_TAB).setIndicator(
            createIndicator(this, R.string.attachments)).setContent(tabManager));

        // Move the tab content in front of the tab widget
        FrameLayout tabContent = tabHost.getTabContentView();
        ViewGroup parent = (ViewGroup) tabContent.getParent();
        parent.removeView(tabContent);
        parent.addView(tabContent, 0);

        // The state and camera URI are restored across recreation. When nothing is saved, onStart
        // builds the state instead.
        if (savedInstanceState != null)
        {
            state = (MessageState) savedInstanceState.getSerializable(TAG);
            cameraImageUri = savedInstanceState.getParcelable(CAMERA_URI);
        }
        support = new AttachmentSupport(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The state is built from the intent only when nothing was restored. The clone is what
        // onBackPressed compares against to detect unsaved edits.
        if (state == null)
        {
            MessageState myState = new MessageState();
            myState.message = (AbstractMessageBean<?>) getIntent()
                .getSerializableExtra(MESSAGE);
            originalMessage = (AbstractMessageBean<?>) ObjectUtils
                .clone(myState.message);
            myState.currentPage = MESSAGE_TAB;
            state = myState;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG, state);
        outState.putParcelable(CAMERA_URI, cameraImageUri);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        // The form state is captured before pausing so that the saved instance state and the next
        // onResume see the latest edits.
        state = getCurrentFormState();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        tabManager.resetViews(state);
    }

    /* (non-Javadoc)
     * @see android.support.v7.app.AppCompatCallback#onSupportActionModeStarted(android.support.v7.view.ActionMode)
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode)
    {
        // necessary for appcompat
    }

    /* (non-Javadoc)
     * @see android.support.v7.app.AppCompatCallback#onSupportActionModeFinished(android.support.v7.view.ActionMode)
     */
    @Override
    public void onSupportActionModeFinished(ActionMode mode)
    {
     // necessary for appcompat
    }

    /**
     * {@inheritDoc}
     *
     * Default implementation to always return null.
     *
     * @param callback
     */
    @Override
    @Nullable
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback)
    {
      return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreateOptionsMenu(android.view
     * .Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.messagemenu, menu);

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Reply and forward are offered only for incoming messages that are not receipts.
        boolean allowReply = state.message.isIncoming() && !state.message.isReceipt();

        // can only reply to or forward received messages
        menu.setGroupVisible(R.id.incoming, allowReply);

        // outgoing options only for created messages 
        menu.setGroupVisible(R.id.outgoing, state.message.isOutgoing());
        
        // send and save are only offered for drafts
        menu.findItem(R.id.send).setVisible(state.message.isDraft());
        menu.findItem(R.id.save).setVisible(state.message.isDraft());
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo)
    {

        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.attachment_options, menu);
        menu.setHeaderTitle(getString(R.string.file));
        
        // can only remove attachments in drafts
        menu.findItem(R.id.remove).setVisible(state.message.isDraft());
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // group 970 holds the message tab's context items
        if (item.getGroupId() != 970)
        {
            // Any item outside group 970 goes to the attachment tab's controller.
            return tabManager.getAttachmentHandler().onContextItemSelected(item);
        }
        return tabManager.getMessageHandler().onContextItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case EXIT_OPTIONS:
                dialog = getExitDialog();
                break;
            case MESSAGE_VALIDATION:
                dialog = getValidationDialog();
                break;
            case ADD_ATTACHMENT:
                return support.getFileTypeDialog();
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Form edits are gathered first so that reply, forward, save, delete and send all act on
        // the current contents.
        state = getCurrentFormState();
        Intent response = new Intent(this, MiderelMessageActivity.class);
        switch (item.getItemId())
        {
            case R.id.reply:
                try
        		{
	                // Building the reply can throw IOException. A toast is shown and this activity
	                // stays open. Request code 2 falls to the default case in onActivityResult.
	                response.putExtra(MESSAGE, new OutboxMessageBean(MessageType.REPLY, state.message));
			    	startActivityForResult(response, 2);
        		}
        		catch (IOException e)
        		{
    				ApplicationContext.showAttachmentProblemToast(); 
    			}
            	return true;
            case R.id.reply_all:
                try
        		{
	                response.putExtra(MESSAGE, new OutboxMessageBean(MessageType.REPLY_ALL, state.message));
			    	startActivityForResult(response, 2);
        		}
        		catch (IOException e)
        		{
    				ApplicationContext.showAttachmentProblemToast(); 
    			}
            	return true;
            case R.id.forward:
                try
        		{
	                response.putExtra(MESSAGE, new OutboxMessageBean(MessageType.FORWARD, state.message));
			    	startActivityForResult(response, 2);
        		}
        		catch (IOException e)
        		{
    				ApplicationContext.showAttachmentProblemToast(); 
    			}
            	return true;
            case R.id.save:
                state.message.saveAsDraft();
                setResult(RESULT_OK);
                finish();
                return true;

            case R.id.delete:
                state.message.delete();
                setResult(RESULT_OK);
                finish();
                return true;
                
            case R.id.send:
                doSend();
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Validate and send.
     */
    private void doSend()
    {
        // When invalid, the message's errors are listed and the activity stays open.
        if (state.message.isValid())
        {
            state.message.send();
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            getValidationDialog().show();
        }
    	
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        state = getCurrentFormState();
        // The exit choices are offered only for non-incoming messages whose current form differs
        // from the copy taken at start. Otherwise back behaves normally.
        if (!state.message.isIncoming()
            && !state.message.equals(originalMessage))
        {
            showDialog(EXIT_OPTIONS);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Gets the title view.
     *
     * @return the title view
     */
    public TextView getTitleView()
    {
        return title;
    }

    /**
     * Exit options when message not sent.
     *
     * @return the dialog
     */
    private Dialog getExitDialog()
    {
        // The dialog cannot be cancelled, so the user must send, discard with RESULT_CANCELED, or
        // save a draft.
        return MiderelAlertDialogBuilder
            .getBuilder(this)
            .setTitle(getString(R.string.message))
            .setMessage(getString(R.string.chooseOption))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.send),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Send still validates, so an invalid message leaves the activity open and
                        // shows its errors.
                        doSend();
                    }
                })
            .setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        MiderelMessageActivity.this.setResult(RESULT_CANCELED);
                        MiderelMessageActivity.this.finish();
                    }
                })
            .setNeutralButton(getString(R.string.save),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        MiderelMessageActivity.this.state.message.saveAsDraft();
                        MiderelMessageActivity.this.setResult(RESULT_OK);
                        MiderelMessageActivity.this.finish();
                    }
                }).create();
    }

    /**
     * Gets the validation dialog.
     *
     * @return the validation dialog
     */
    private Dialog getValidationDialog()
    {
        String[] errors = state.message.getErrors();
        return MiderelAlertDialogBuilder
            .getBuilder(this)
            .setTitle(getString(R.string.cannotSave))
            .setItems(errors, null)
            .setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                    }
                }).create();
    }

    /**
     * Gets the current form state.
     * 
     * @return the current form state
     */
    public MessageState getCurrentFormState()
    {
        return tabManager.getCurrentFormState(state);
    }

    /**
     * View file.
     *
     * @param fileItem the file item
     */
    protected void viewFile(RemoteFile fileItem)
    {
    	// A downloaded file is decrypted first and shown through onFileAvailable. Otherwise it is
    	// fetched first and handled through onDownloadComplete.
    	if (fileItem.isDownloaded())
    	{
  	      	// invoke viewFile only when the decrypted copy has been received.
    		FileVaultManager.getInstance().getDecryptedCopy(fileItem.getFile(), this);
    	}
    	else
    	{
  	      	FileManager.getFile(this, fileItem, this);
    	}
    }

    /**
     * View file.
     *
     * @param file The file to be displayed
     */
    private void viewFile(File file)
    {
      // The authority is the package name, so it must match the FileProvider authority declared in
      // the manifest.
      Uri apkURI = FileProvider.getUriForFile(
                			 this, getApplicationContext().getPackageName(), file);
      Intent intent = new Intent(Intent.ACTION_VIEW);

      String extension = FilenameUtils.getExtension(file.getName());

      String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

      intent.setDataAndType(apkURI, mime);
      // Without this grant the viewing app cannot read the content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      try
      {
        // when the created activity closes and returns here
        // the file is deleted

    	// NB see onActivityResult
        currentFile = file;
        startActivityForResult(intent, FILE_VIEW);
      }
      catch (ActivityNotFoundException e)
      {
    	// if the activity cannot be created then we can remove the file
        currentFile.delete();

        Toast.makeText(this, getString(R.string.noViewer),
          Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Displays the contact list.
     *
     * @param view ignored
     */
    public void editToList(View view)
    {
        Intent toList = new Intent(this, ContactList.class);
        toList.putExtra(MESSAGE, getCurrentFormState().message);
        startActivityForResult(toList, RECIPIENT_GROUP);
    }

    /**
     * Starts the procedure for adding an attachement.
     *
     * @param view ignored
     */
    public void addAttachment(View view)
    {
        showDialog(ADD_ATTACHMENT);
    }

    /**
     * Handles the results of the activities started from here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// This check comes before the cancellation test because a viewer may return any result
    	// code, and the decrypted copy must be removed in every case.
    	if (FILE_VIEW == requestCode)
    	{
    		if (currentFile != null && currentFile.exists())
    		{
    	        // when returned the temp file is removed
    			RemoveDecryptedFileService.removeDecryptedFile(this,
    				  currentFile.getAbsolutePath());
    	        // Cleared so that a later FILE_VIEW result does not try to remove the same file
    	        // again.
    	        currentFile = null;
    		}
    		return;
    	}

        // For every other request a cancelled result is ignored, so the cases below are never
        // given a cancelled result.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }

        switch (requestCode)
        {
        	// Request code 1 is handed to the message tab's controller.
        	case 1:
        		tabManager.getMessageHandler().handleActivityResult(requestCode, resultCode, data);
        		break;
	        case RECIPIENT_GROUP:
	            // The contact list returns the whole message, which replaces the current one.
	            state.message = (AbstractMessageBean<?>) data
	                .getSerializableExtra(MESSAGE);
	            tabManager.resetViews(state);
	            break;
	        case CAPTURE_IMAGE:
	        	processAttachmentResult(support.processImageResult(data));
                break;
	        case ADD_ATTACHMENT:
	        	processAttachmentResult(support.processAttachmentResult(data));
	            break;
            default:
            	break;
        }
    }

    /**
     * Process a list of files being attached to a mail
     * @param selected the files to be added
     */    
	private void processAttachmentResult(List<File> selected)
	{
    	// A null list means processing the picker or camera result failed.
    	if (null == selected)
    	{
    		ApplicationContext.showAttachmentProblemToast();
    		return;
    	}
    	// a multiple selection (eg from multiple images) adds 
        // all attachments
        for (File f : selected)
        {
        	Log.d(TAG, "Selected File " + f.getName());
        	// A failure on one file shows a toast and the remaining files are still added.
        	try
        	{
                addAttachment(f);
        	}
        	catch (IOException e)
        	{
        		ApplicationContext.showAttachmentProblemToast();
        	}
        }
        
	}

	
    /**
     * Adds the attachment to an outgoing mail
     * @param selected the file to be added
     * @throws IOException 
     */
    private void addAttachment(File selected) throws IOException
    {
        // Only outgoing messages take attachments, so any other message type here throws
        // ClassCastException.
        OutboxMessageBean message = (OutboxMessageBean) state.message;
        Log.d(TAG, "Adding " + selected.getAbsolutePath());
    
        OutboxMessageAttachmentBean attachment = OutboxMessageAttachmentBean.getAttachment(message.getMessageGUID(), selected);
        
        // Duplicates are detected by filename alone. A different file with the same name is
        // skipped, with only a log entry.
        for (OutboxMessageAttachmentBean af: ((OutboxMessageBean)state.message).getAttachments())
        {
        	if (af.file.getFilename().equals(attachment.file.getFilename()))
        	{
        		Log.d(TAG, "file is already attached to this message");
        		return;
        	}
        }
        message.addAttachment(attachment);
    }


	/*
	 * FileDownloadTask callback used by the viewFile method. 
	 */
	@Override
	public void onDownloadComplete(RemoteFile result)
	{
		// A null result means the download was cancelled.
		if (null == result)
		{
			Toast.makeText(this, getString(R.string.downloadCancelled),
				Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.isDownloaded())
		{
			viewFile(result);
			// Views are refreshed so the attachment list shows the file as downloaded.
			tabManager.resetViews(state);
		}
		else
		{
			Toast.makeText(this, getString(R.string.notDownloaded), 
				Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see uk.co.cytarix.android.crypto.FileVaultManager.FileReadyListener#onFileAvailable(java.io.File)
	 */
	@Override
	public void onFileAvailable(File result)
	{
		viewFile(result);
	}

	/**
     * A class to manage the state of the view.
     */
    public static class MessageState implements SessionStateActivity.StateData
    {
        /**
         * MessageState is put into the instance bundle as Serializable, so its message must
         * serialise too.
         */
        private static final long serialVersionUID = 1L;

        public String currentPage;

        public AbstractMessageBean<?> message;

        public int textPosition = 0;
    }

    /**
     * An implementation of TabContentFactory and OnTabChangeListener that controls
     * the creation and management of the views in each tab.
     */
    private static class TabManager
    	implements TabHost.TabContentFactory, TabHost.OnTabChangeListener
    {

        private HashMap<String, ViewController> viewControllers = new HashMap<>();

        private MiderelMessageActivity context;

        /**
         * @param context An instance of the enclosing activity
         */
        public TabManager(MiderelMessageActivity context)
        {
            this.context = context;
            context.tabHost.setOnTabChangedListener(this);
        }

        /**
         * @return The ViewController that manages the attachment tab
         */
        public ViewController getAttachmentHandler()
        {
            return viewControllers.get(ATTACHMENTS_TAB);
        }

        /**
         * @return The ViewController that manages the message tab
         */
        public ViewController getMessageHandler()
        {
            return viewControllers.get(MESSAGE_TAB);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.
         * lang.String)
         */
        public View createTabContent(String tabName)
        {
            View v = null;

            // A new ViewController is created for the tab each time its content is created,
            // replacing any previous one.
  
            if (MESSAGE_TAB.equals(tabName))
            {
            	// Each call creates a new controller that replaces any earlier one for this tab.
            	viewControllers.put(MESSAGE_TAB, new MessageViewController(context, R.layout.messageview));
                v = viewControllers.get(MESSAGE_TAB).getView();
            }
            else if (ATTACHMENTS_TAB.equals(tabName))
            {
            	viewControllers.put(ATTACHMENTS_TAB, new AttachmentViewController(context, R.layout.messageattachments));
                v = viewControllers.get(ATTACHMENTS_TAB).getView();
            }
            return v;
        }

        /**
         * Setup the view with the given state.
         * 
         * @param id
         *            of the view from the Tabs
         * @param state
         *            of the previous view, for example carrying values from the
         *            previous view.
         */
        public void setUp(String id, SessionStateActivity.StateData state)
        {
            // The controller for id must already exist, which means createTabContent has run for
            // that tab. Otherwise this throws NullPointerException.
            viewControllers.get(id).setUp(state);
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.
         * String)
         */
        public void onTabChanged(String tabId)
        {
            // The state needs to be copied from the old tab and
        	// used to initialise the new. 
            if (context.state != null)
                getCurrentFormState(context.state);
            setUp(tabId, context.state);

            // Apply any updates to the view's state from the state tracker. 
            viewControllers.get(tabId).resetView(context.state);

        }

        /**
         * Retrieve the current form state from the ViewControllers that manage
         * each tab.
         * 
         * @param currentState
         *            containing the current form state
         * @return the updated form state
         */
        public MessageState getCurrentFormState(MessageState currentState)
        {
        	// The state can be updated without knowing what has changed.
            for (ViewController controller : viewControllers.values())
            {
                // Every controller writes into the same object, and that same object is returned.
                controller.setState(currentState);
            }
            return currentState;
        }

        /**
         * Update the states in each of the ViewControllers.
         * 
         * @param newState
         *            to update the viewControllers.
         */
        public void resetViews(SessionStateActivity.StateData newState)
        {
        	// The state can be applied without knowing what has changed.
            for (ViewController controller : viewControllers.values())
            {
                // Only tabs whose content has been created receive the update.
                controller.resetView(newState);
            }
        }
    }
}
