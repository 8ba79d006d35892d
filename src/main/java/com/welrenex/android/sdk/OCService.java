/*
 * Runs SDK background work: each started intent is handled in turn on the IntentService worker
 * thread and dispatched by its action string to registration, terms, logging, eligibility and ad
 * calls, while unrecognised actions do nothing. Results go back to bound clients, Messengers held
 * in clients, as Messages whose what code tells the kind of reply. Every send loop walks clients
 * from the end and drops any client whose send throws RemoteException. Metadata is read once per
 * process into a static field, and any throwable from an action is printed and reported instead of
 * escaping the worker.
 */
package com.welrenex.android.sdk;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.UUID;

public class OCService extends IntentService{
	/**
	 * Raw list of client Messengers; the send loops here remove an entry only when sending to it
	 * fails.
	 */
	final ArrayList clients = new ArrayList();
	/**
	 * Its binder is what onBind hands out, so bound clients reach MessengerHandler through it.
	 */
	private final Messenger messenger = new Messenger(new MessengerHandler(this));
	static Bundle metadata = null;
	
	public OCService(){
		super("OCService");
	}
	
	private void sendResponse(int response){
		// Iterating backwards keeps removal in step: removing index j shifts only entries already
		// visited. With three clients where index 1 fails, indices 2, 1 and 0 are each tried once.
		for (int j = clients.size() - 1; j >= 0; j--){
			try{
				Bundle bundle = new Bundle();
				bundle.putInt("response", response);
				Message message = Message.obtain(null, 5);
				message.setData(bundle);
				((Messenger)clients.get(j)).send(message);
			}
			catch (RemoteException remoteexception){
				clients.remove(j);
			}
		}
	}
	
	private void sendEligibilityResponse(int eligibility, String body){
		for (int j = clients.size() - 1; j >= 0; j--){
			try{
				Bundle bundle = new Bundle();
				bundle.putInt("response", eligibility);
				bundle.putString("eligibility_body", body);
				Message message = Message.obtain(null, 3);
				message.setData(bundle);
				((Messenger)clients.get(j)).send(message);
			}
			catch (RemoteException remoteexception){
				clients.remove(j);
			}
		}
	}
	
	private void sendExitAdPrefetchResult(boolean success, Bundle response){
		for (int idx = clients.size() - 1; idx >= 0; --idx){
			try{
				Bundle bundle = new Bundle();
				bundle.putBoolean("success", success);
				// On failure the response is not attached, so clients see only success false and
				// not the error it held.
				if (success)
					bundle.putBundle("metadata", response);
				Message message = Message.obtain(null, 7);
				message.setData(bundle);
				((Messenger)clients.get(idx)).send(message);
			}
			catch (RemoteException remoteexception){
				clients.remove(idx);
			}
		}
	}
	
	private void sendExitAdStatus(boolean success, String reason, String adType){
		for (int i = clients.size() - 1; i >= 0; i--){
			try{
				Bundle bundle = new Bundle();
				// Both the response value and the message code are 6 here.
				bundle.putInt("response", 6);
				bundle.putBoolean("result", success);
				bundle.putString("reason", reason);
				bundle.putString("adtype", adType);
				Message message = Message.obtain(null, 6);
				message.setData(bundle);
				((Messenger)clients.get(i)).send(message);
			}
			catch (RemoteException remoteexception){
				clients.remove(i);
			}
		}
	}
	
	private void sendAppWallPrefetchResult(boolean success, Bundle response){
		for (int idx = clients.size() - 1; idx >= 0; --idx){
			try{
				Bundle bundle = new Bundle();
				bundle.putBoolean("success", success);
				// Unlike the exit-ad result, the prefetch response keys are copied flat into the
				// message bundle rather than nested.
				if (success)
					bundle.putAll(response);
				Message message = Message.obtain(null, 8);
				message.setData(bundle);
				((Messenger)clients.get(idx)).send(message);
			}
			catch (RemoteException remoteexception){
				clients.remove(idx);
			}
		}
	}
	
    public IBinder onBind(Intent intent) {
    	return messenger.getBinder();
    }
    
    protected void onHandleIntent(Intent intent){
        Context context = this.getApplicationContext();
        // Both are computed for every intent, though only the registration branch below uses them.
        String sSdkKey = ConfigReader.getConfigId(context);
        String sDeviceId = DeviceInfo.getDeviceId(context);
        try{
        	// A failed read leaves metadata null, so the next intent tries again; the current
        	// action is still handled without it.
        	if(metadata == null)
        		metadata = ConfigReader.readMetadata(context);
        }
        catch(Throwable ex){
        	ex.printStackTrace();
        	WelrenexSDK.reportError(context, ex);
        }
        try{
        	String sAction;
            sAction = intent.getAction();
            // Only this action is matched ignoring case; the rest must match exactly.
            if ("SET_BROADCAST_REPEATING".equalsIgnoreCase(sAction))
            {
                boolean boot = intent.getBooleanExtra("boot", false);
                BroadcastScheduler.schedule(boot, context);
                // Boot-time scheduling also schedules registration and then calls
                // setRegistrationSchedule with false, the opposite of the BOOT_COMPLETED branch
                // below.
                if (boot)
                {
                    RegistrationManager.scheduleRegistration(context);
                    RegistrationManager.setRegistrationSchedule(context, false);
                }
            } else
            if ("ELIGIBILITY_CHECK".equals(sAction))
            {
                EligibilityChecker.checkEligibility(context);
            } else
            if ("REGISTRATION".equals(sAction))
            {
                int status = intent.getIntExtra("status", -1);
                RegistrationManager registration = new RegistrationManager(context);
                registration.handleRegistration(status, sSdkKey, sDeviceId);
            } else
            if ("ACCEPT_TERMS".equals(sAction))
            {
                String funnelId = intent.getStringExtra("funnelId");
                String accepted = intent.getStringExtra("acceptedTypes");
                int result = TermsAcceptor.acceptTerms(context, accepted, funnelId);
                // Same reply loop as sendResponse, but with message code 4.
                for(int i = clients.size() - 1; i >= 0; i--) {
					try{
						Bundle responseBundle = new Bundle();
						responseBundle.putInt("response", result);
						Message responseDataMessage = Message.obtain(null, 4);
						responseDataMessage.setData(responseBundle);
						((Messenger)clients.get(i)).send(responseDataMessage);
					}
					catch (RemoteException remoteException){
						clients.remove(i);
					}
                }
            } else
            if ("DECLINE_TERMS".equals(sAction))
            {
                String funnelId = intent.getStringExtra("funnelId");
                int result = TermsAcceptor.declineTerms(context, funnelId);
                sendResponse(result);
            } else
            if ("LOG_APP_INSTALL".equals(sAction))
                EventLogger.logAppInstall(context);
            else
            if ("LOG_APP_LAUNCH".equals(sAction))
                EventLogger.logAppLaunch(context);
            else
            if ("android.intent.action.BOOT_COMPLETED".equals(sAction))
                RegistrationManager.setRegistrationSchedule(context, true);
            else
            if ("EXIT_AD".equals(sAction))
            {
                // A new funnel id ties this request's events together, including the DEFER event
                // logged on failure.
                String exitAdFunnelId = UUID.randomUUID().toString();
        		PendingIntent pendingIntent = intent.getParcelableExtra("nextIntent");
            	try{
	            	Bundle interstitialData = null;
	            	if(intent.hasExtra("interstitialData"))
	            		interstitialData = intent.getBundleExtra("interstitialData");
	            	AdManager.exitAd(this.getApplicationContext(), pendingIntent, exitAdFunnelId, interstitialData);
            	}
            	catch(Exception exception){
		        	// On failure the pending intent is still sent, a DEFER event and a failed
		        	// status go out, and the exception is rethrown to the outer catch for
		        	// reporting.
		        	if(pendingIntent != null)
		        		pendingIntent.send();
	        		EventData exitAdEventData = new EventData();
	            	exitAdEventData.setFunnelId(exitAdFunnelId);
	            	exitAdEventData.setAction("DEFER");
	            	exitAdEventData.setCampaignTypeId("4");
	            	EventLogger.logEvent(exitAdEventData, context);
	            	sendExitAdStatus(false, "Error: " + exception.getMessage(), "Full Screen Ad");
	            	throw exception;
            	}
            } else
            if ("SEND_ELIGIBILITY_RESPONSE".equals(sAction))
            {
                String body = intent.getStringExtra("body");
                // Eligibility is -1 when the extra is missing.
                int eligibility = intent.getIntExtra("eligibility", -1);
                sendEligibilityResponse(eligibility, body);
            } else
            if ("AD_WALL".equals(sAction))
            {
                String funnelId = UUID.randomUUID().toString();
                // Without a prefetched URL the wall is requested with null.
                if(intent.hasExtra("prefetchedUrl")){
                	String prefetchedUrl = intent.getStringExtra("prefetchedUrl");
                    AdManager.showAppWall(this.getApplicationContext(), funnelId, prefetchedUrl);
                }
                else
                	AdManager.showAppWall(this.getApplicationContext(), funnelId, null);
            } else
            if ("SEND_EXIT_AD_STATUS".equals(sAction))
            {
            	// Relays a status supplied in the intent; success defaults to false when the extra
            	// is absent.
            	boolean statusSuccess = intent.getBooleanExtra("success", false);
            	String statusReason = intent.getStringExtra("reason");
            	String adType = intent.getStringExtra("adtype");
            	sendExitAdStatus(statusSuccess, statusReason, adType);
            } else
        	if ("PREFETCH_APP_WALL".equals(sAction)){
                String funnelId = UUID.randomUUID().toString();
                Bundle response = AdManager.prefetchAppWall(funnelId, this.getApplicationContext());
                // Success needs status 1 plus both url and expires; for example, status 1 with a
                // url but no expires is reported as failure, and every failure carries no data.
                if(response.containsKey("status")){
                	if(response.getInt("status") == 1){
	                	if(response.containsKey("url") && response.containsKey("expires"))
	                		sendAppWallPrefetchResult(true, response);
	                	else
	                		sendAppWallPrefetchResult(false, null);
                	}
                	else
                		sendAppWallPrefetchResult(false, null);
                }
                else
            		sendAppWallPrefetchResult(false, null);
            }
        	else if("PREFETCH_EXIT_AD".equals(sAction)){
                Bundle response = AdManager.prefetchExitAd(this.getApplicationContext(), UUID.randomUUID().toString());
                // Any error key marks failure, whatever else the response holds.
                if(response.containsKey("error"))
            		sendExitAdPrefetchResult(false, response);
                else
                	sendExitAdPrefetchResult(true, response);
            }
        }
        catch(Throwable ex){
        	// Catching Throwable means a failing action is printed and reported rather than
        	// crashing the service.
        	ex.printStackTrace();
        	WelrenexSDK.reportError(context, ex);
        }
    }
}
