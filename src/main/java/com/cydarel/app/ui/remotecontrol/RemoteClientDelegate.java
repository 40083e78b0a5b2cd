/*
 * Binds an Android activity to the app-wide remote-control session and serves as its connection
 * delegate in two roles: a controller that joins an existing remote by name, and a host that
 * creates a room. The activity forwards its lifecycle, options-menu and result callbacks here, and
 * onCreate must run first because it fetches the application singleton and builds the shared
 * progress dialog. The join and start methods show that dialog, store the role's state and
 * callback interface, and hand off to the application. The connection callbacks post their dialog
 * and alert work to the UI thread with runOnUiThread. Incoming PLAY messages open content locally,
 * while the send helpers push navigation, back and play messages to remote hosts.
 */
package com.cydarel.app.ui.remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenmerix.connect.IMOVLConnectDelegate;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.remoteclient.RemoteClientMessages;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.Utils;

import java.util.List;

public class RemoteClientDelegate implements IMOVLConnectDelegate{
	
	/**
	 * The hosting activity, used as the dialog context, to launch activities and as the target of
	 * runOnUiThread.
	 */
	private Activity mActivity = null;
	
    protected ProgressDialog mProgressDialog;
    protected InputMethodManager mImm;
    protected CydarelApplication mApp;
    
	/**
	 * Menu item ids that onPrepareOptionsMenu and onOptionsItemSelected look up; exactly one of
	 * the two is visible at a time, depending on mApp.isRemoteEnabled().
	 */
	private final static int OPTIONS_MENU_START_REMOTE_CONTROL = 10000;
	private final static int OPTIONS_MENU_STOP_REMOTE_CONTROL = 10001;
	
    /**
     * Set only by the public joinRemoteController; a non-null value marks this delegate as a
     * controller and lets a lost connection be rejoined with the same remote.
     */
    private String mSavedRemoteControl = null;
    public RemoteControlInterface mRemoteControlInterface = null; 
    public RemoteHostInterface mRemoteHostInterface = null; 
	
    /**
     * Set only when onCreateRoom reports success; a non-null value marks this delegate as a host,
     * and its code is sent to the device service.
     */
    private IMCRoom mSavedRoom = null;
    
    /**
     * Only stores the activity; onCreate must run before any other method, since mApp and
     * mProgressDialog stay null until then.
     */
    public RemoteClientDelegate(Activity context){
    	mActivity = context;
    }
    
    public void onCreate(Bundle savedInstanceState) {

        // Application
        mApp = CydarelApplication.getInstance();
      
        // Progress dialog
        mProgressDialog = new ProgressDialog(mActivity);
        // Not cancelable, so the dialog stays up until a result callback or onPause dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("");
        
        mImm = (InputMethodManager)mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

    }
    /*===================
    Options Menu
	===================*/
    
    public static final int REMOTE_CONTROL_CHOICE = 10000;
	
	/**
	 * Exceptions while adding the items are logged and swallowed, and returning true still shows
	 * the menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try
		{
			MenuItem item = menu.add(Menu.NONE, OPTIONS_MENU_START_REMOTE_CONTROL, Menu.NONE, R.string.menu_start_remote_control);
			item.setIcon(R.drawable.ic_menu_directions);
			item.setVisible(!mApp.isRemoteEnabled());
	
			item = menu.add(Menu.NONE, OPTIONS_MENU_STOP_REMOTE_CONTROL, Menu.NONE, R.string.menu_stop_remote_control);
			item.setIcon(R.drawable.ic_menu_close_clear_cancel);
			item.setVisible(mApp.isRemoteEnabled());
		}
		catch (Exception e) {
			DebugUtil.LogE(this, "onCreateOptionsMenu", e);
		}
		
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item;
		
		item = menu.findItem(OPTIONS_MENU_START_REMOTE_CONTROL); 
		// Both items are added together in onCreateOptionsMenu, so finding the start item is taken
		// to mean the stop item exists too; a menu without them is left untouched.
		if(item != null)
		{
			item.setVisible(!mApp.isRemoteEnabled());
			item = menu.findItem(OPTIONS_MENU_STOP_REMOTE_CONTROL); 
			item.setVisible(mApp.isRemoteEnabled());
			
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		// Unknown ids leave handled false, so the activity can process its own menu items.
		switch (item.getItemId()) {
			case OPTIONS_MENU_START_REMOTE_CONTROL:
				handled = chooseRemoteControl();
		        break;
			case OPTIONS_MENU_STOP_REMOTE_CONTROL:
				mApp.stopRemote(true, mActivity);
				handled = true;
		        break;
					
		}
		
		return handled;
	}
	
	/**
	 * Returns false, leaving the menu selection unhandled, when AccountUtil reports the device
	 * inactive; otherwise it starts ChooseRemoteControlActivity with request code
	 * REMOTE_CONTROL_CHOICE.
	 */
	public boolean chooseRemoteControl(){
		boolean result = true;
        // Start Choose Remote Control Activity
        if ((!AccountUtil.IsDeviceActive(mActivity, false, true, false, false, 1))) {
        	result = false;
        }else{
			Intent i = new Intent(mActivity, ChooseRemoteControlActivity.class);
			mActivity.startActivityForResult(i, REMOTE_CONTROL_CHOICE);       	
        }
        return result;
	}
		
	public static final int REMOTE_CONTROL_CHOICE_OK_HOST = 10001;
	public static final int REMOTE_CONTROL_CHOICE_OK_CONTROLLER = 10002;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		
		case REMOTE_CONTROL_CHOICE:
			break;	
		}
	}

	/*===================
	Helper functions
	===================*/
	
    public void joinRemoteController(String remoteControl, RemoteControlInterface remoteControlInterface){
    	
        // The join progress dialog stays up until onJoinRoom, onError, onConnectionLost or onPause
        // dismisses it.
        mProgressDialog.setMessage(mActivity.getText(R.string.remote_control_join));	
		mProgressDialog.show();

        // The name is saved before the call so that onResume registers the listener and the
        // lost-connection dialog can rejoin.
        mSavedRemoteControl = remoteControl;
        mRemoteControlInterface = remoteControlInterface;
		
		mApp.joinRemoteController(this, remoteControl);   	
    }
    
    public void startRemoteHost(RemoteHostInterface remoteHostInterface){
    	

        mProgressDialog.setMessage(mActivity.getText(R.string.remote_control_start));	
		mProgressDialog.show();
        
        mRemoteHostInterface = remoteHostInterface;
		// mSavedRoom is only filled in later, when onCreateRoom reports success.
		mApp.startRemoteHost(this);   	
    }
    
	
	
	/*===================
	Remote Client 
	===================*/
	// Recieves all requests and notifications from MOVL Backbone
	
	public void onResume() {
		// Register for remote messages
		if(mSavedRemoteControl != null){
			// The listener is registered in either role; with neither a saved remote nor a room,
			// nothing is registered.
			mApp.addRemoteListener(this);
		}else if (mSavedRoom != null){
			mApp.addRemoteListener(this);
		}
	}

	public void onPause() {

		// Hide ProgressDialog
		if(mProgressDialog != null){
			// A result callback that arrives after this checks isShowing before dismissing the
			// dialog again.
			mProgressDialog.dismiss();
		}

		if(mSavedRemoteControl != null){
			// A controller always unregisters on pause, and onResume registers it again.
			mApp.removeRemoteListener(this);
		}else if (mSavedRoom != null && !mActivity.isFinishing()){
			// A closing host Activity keeps its listener, so plays still reach this device.
			mApp.removeRemoteListener(this);
		}
	}

	
	

	
    //=======================================================
    //Interface Implementation
    //=======================================================


	@Override
	public void onConnectionLost(IMCResult res) {
		 // The dialog offers to rejoin the saved remote; it is skipped entirely when the activity
		 // is finishing.
		 mActivity.runOnUiThread(new Runnable(){
				public void run() {
					
                	if(mProgressDialog.isShowing()) {
                		mProgressDialog.dismiss();
                	}

					if(mActivity instanceof Activity){
						if(mActivity.isFinishing()) {
			                // The activity is about to be destroyed.
							return;
						}
					}					

					new AlertDialog.Builder(mActivity)
					.setTitle(mActivity.getString(R.string.ui_remote_client_error_title))
	                .setMessage(mActivity.getString(R.string.ui_remote_client_conntection_lost))
	                .setPositiveButton(mActivity.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                    		// Yes rejoins only if the device is still active; the private
	                    		// joinRemoteController reuses mSavedRemoteControl, does nothing
	                    		// for a host (null name), and shows no progress dialog.
	                    		if ((AccountUtil.IsDeviceActive(mActivity, false, true,false, false, 1)))
	                    			joinRemoteController();
	                        }
	                    })
	                .setNegativeButton(mActivity.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	         
	                           // User cancelled the dialog
	                        }
	                    }).show();
				}
			}); 	     

	}

	
    private void joinRemoteController(){
    	if(mSavedRemoteControl != null){
    		mApp.joinRemoteController(this, mSavedRemoteControl);   	
    	}
     }

	@Override
	public void onError(IMCResult res) {
		 mActivity.runOnUiThread(new Runnable(){
				public void run() {
					
                	if(mProgressDialog.isShowing()) {
                		mProgressDialog.dismiss();
                	}
                	
                	// The library's message text is shown as is in a plain OK alert.
                	Utils.AlertOk(mActivity, mActivity.getString(R.string.ui_remote_client_error_title), res.getMessage());
				}
			}); 
	}


	//IMOVLConnectDelegate
	//Leave for now
	@Override
	public void onLeaveRoom(IMCResult result){
	
	}

	//IMOVLConnectDelegate
	@Override
	public void onUserJoined(IMCUser user){
	
	}

	//IMOVLConnectDelegate
	@Override
	public void onUserLeft(IMCUser user) {
		
	}

	//IMOVLConnectDelegate
	@Override
	public void onMessage(IMCUser sender, String messageId, MCData messageData, String target) {
		// Only PLAY is acted on; other message ids, including NAVIGATE and BACK, are ignored by
		// this delegate.
		if(messageId.equals(RemoteClientMessages.PLAY)){
			handlePlayMessage(messageData);
		}
		
	}

	private void handlePlayMessage(MCData messageData) {
		try{
			// itemId arrives as a string, so "42" becomes 42; a missing or non-numeric value
			// throws, and the catch logs the whole payload instead of opening content.
			int itemId = Integer.parseInt(messageData.getString("itemId"));
			DebugUtil.LogI(this, String.format("handlePlayMessage for item id: %s", itemId), null);
			mApp.launchContentView(mActivity, itemId , true);
		} catch(Exception e){
			DebugUtil.LogE(this, "handlePlayMessag eerror message: " + messageData.toString(), e);
		}
		
	}



	//IMOVLConnectDelegate
	//Leave for now
	@Override
	public void onEjected(IMCUser sender, String reason) {
	
	}
	
	//IMOVLConnectDelegate
	@Override
	public void onActiveHostChanged(IMCUser activeHost){
	}
	
	//IMOVLConnectDelegate
	@Override
	public void onCreateRoom(IMCResult result, final IMCRoom room) {

		if(result.isOk()){
			// Stored before posting to the UI thread, so the background task and the host callback
			// read the new room.
			mSavedRoom = room;
		}
		
		mActivity.runOnUiThread(new Runnable(){
				public void run() {
                	
					if(result.isOk()){
						
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
							
							String message = "";
						
							@Override
							protected Void doInBackground(Void... arg0) {
								// Runs in doInBackground, off the UI thread, and passes the user,
								// device and session ids and the new room's code to the device
								// service.
								DeviceService service = new DeviceService(null, mActivity);
				   				message = service.startRemoteHost(mApp.getUserId_2(), 
				   						mApp.getDeviceId_2(), 
				   						mApp.getSessionId(), 
				   						mSavedRoom.getCode());
								return null;
							}
							
							protected void onPostExecute(Void result) {
								
								// A null message means success; any text counts as an error, is
								// shown in the alert (raw text appended only in debug builds) and
								// stops the remote session.
								if(message != null){
									String dlgMessage = mActivity.getString(R.string.ui_remote_host_unable_to_start_room);
									if (Constants.Debug()) dlgMessage += "\n\n" + message;

									Utils.AlertOk(mActivity, mActivity.getString(R.string.ui_remote_client_error_title), dlgMessage);
			                    	
			                    	// Stop remote controll on error
			                    	mApp.stopRemote(false, mActivity);
								}
								
								// The progress dialog from startRemoteHost stays up until this
								// task finishes, not just until the room exists.
								if(mProgressDialog.isShowing()) {
				            		mProgressDialog.dismiss();
				            	}
							}
						};
						
						task.execute((Void[]) null);
						
						
					}else{
						  
						if(mProgressDialog.isShowing()) {
		            		mProgressDialog.dismiss();
		            	}
						Utils.AlertOk(mActivity, mActivity.getString(R.string.ui_remote_client_error_title), mActivity.getString(R.string.ui_remote_host_unable_to_start_room));
					}

					// Called on the UI thread whether creation succeeded or not; on failure
					// mSavedRoom still holds any earlier room, or null.
					if(mRemoteHostInterface != null)
						mRemoteHostInterface.onCreateRoom(result, mSavedRoom);
					
				}
			}); 
	}
	
	@Override
	public void onJoinRoom(IMCResult res, IMCRoom room){
		mActivity.runOnUiThread(new Runnable(){
			public void run() {
                  if(mProgressDialog.isShowing()) {
	            		mProgressDialog.dismiss();
	            	}
                  
                  // A result code of 0 counts as joined; any other code shows the join-failure
                  // alert.
                  if(res.getCode() == 0){
                	  
                	  
                		Toast.makeText(mActivity, 
                				mActivity.getString(R.string.ui_remote_client_started), 
                				Toast.LENGTH_SHORT).show();
                  }else{
 
                		Utils.AlertOk(mActivity, mActivity.getString(R.string.ui_remote_client_error_title), 
						mActivity.getString(R.string.ui_remote_client_unable_to_join_room));                	  
                  }
			}
		});
		
		// Unlike the UI work above, this callback runs on the thread that delivered onJoinRoom and
		// may run before the toast or alert appears.
		if(mRemoteControlInterface != null){
			mRemoteControlInterface.onJoinRoom(res, room);
		}
	}

	//IMOVLConnectDelegate -room changed
	@Override
	public void onRoomAttributesChanged(List<String> keys){
	
	}
	
	//IMOVLConnectDelegate - user changed
	@Override
	public void onUserAttributesChanged(IMCUser user, List<String> keys){
	
	}
	
	//IMOVLConnectDelegate
	@Override
	public void onShutdownRoom() {
		
	}
	
	//IMOVLConnectDelegate
	//Leave for now
	@Override
	public void onPing(long start, long end, long length){
	
	}

	@Override
	public void onSystemBroadcast(String id, String message) {
		
	}


	// Remote Host function
	public void selectCatalogItemOnRemoteHost(CatalogItem item){
		// The host receives the parent id, the item id and the runtime class via Class.toString,
		// such as "class ...CatalogItem"; goBackOnRemoteHost sends the same fields under BACK.
		MCData messageData = new MCData();
		messageData.put("parentId", item.ParentId);
		messageData.put("itemId", item.Id);
		messageData.put("itemClass", item.getClass().toString());
		mApp.sendToRemoteHosts(RemoteClientMessages.NAVIGATE, messageData);
	}

	public void goBackOnRemoteHost(CatalogItem item){
		MCData messageData = new MCData();
		messageData.put("parentId", item.ParentId);
		messageData.put("itemId", item.Id);
		messageData.put("itemClass", item.getClass().toString());
		mApp.sendToRemoteHosts(RemoteClientMessages.BACK, messageData);
	}
	
	/**
	 * Resolving the media path runs in doInBackground under a status dialog from
	 * DefaultServiceHandler; the PLAY message is built and sent on the UI thread once the path is
	 * known.
	 */
	public void goPlayOnRemoteHost(final BaseItem item) {

		final String msgStatus = mActivity.getString(R.string.loading_navigation);
	    final DefaultServiceHandler handler =
	            new DefaultServiceHandler(mActivity, msgStatus, true);
	
	    handler.show(true);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			String path = "";
			@Override
			protected Void doInBackground(Void... arg0) {
			     
				path = item.getFilePath(mActivity, handler);
				return null;
			}
			
			protected void onPostExecute(Void result) {
				
				handler.show(false);
				
				MCData messageData = new MCData();
				messageData.put("parentId", item.ParentId);
				messageData.put("itemId", item.Id);
				messageData.put("itemClass", item.getClass().toString());
				messageData.put("Media", path);
				messageData.put("Name", item.Name);
				// Description and Lang are sent only when set; the other fields go in as they are,
				// with CurrentPosition sent as CurrentTime.
				if(item.Description != null)
				messageData.put("Description", item.getDescription());
				if(item.Lang != null)
				messageData.put("Lang", item.Lang);
				messageData.put("ImageId", item.ImageId);
				messageData.put("ContentType", item.ContentType);
				messageData.put("ContentSubType", item.ContentSubType);
				messageData.put("CurrentTime", item.CurrentPosition);
				messageData.put("ContentStatus", item.ContentStatus);
				// A receiving delegate handles this in handlePlayMessage, which reads only itemId
				// from the payload.
				mApp.sendToRemoteHosts(RemoteClientMessages.PLAY, messageData);
			}
		};
		
		task.execute((Void[]) null);
		
	}

	
}
