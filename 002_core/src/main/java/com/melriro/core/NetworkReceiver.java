/*
 * Tracks device connectivity through one lazily created broadcast receiver and tells registered
 * listeners when the network is lost or comes back. Both onReceive and checkOnlineStatus go
 * through getConnectivityByContext. That method reads the active network and stores the result for
 * isOnline. When it is not running inside onReceive, it also reports a loss to the first listener
 * itself. The onReceive flag is the shared state that turns this extra report off during a
 * broadcast. The listener list is static and is created only by getInsatnce, so registering a
 * listener needs that call first.
 */
package com.melriro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver implements INetworkManager {

	
	private static NetworkReceiver instance;
	private static ArrayList<INetworkListener> listeners;
	private boolean onReceive; //we set it to true when we are on OnReceive function, if it is false we are running outside, and we should use getConnectivityByContext instead 
	private boolean current_connectivity;

	/**
	 * The instance and the static listener list are created together on the first call, and later
	 * calls return the same instance.
	 */
	public static NetworkReceiver getInsatnce(){
		if (instance == null){
			instance = new NetworkReceiver();
			listeners = new ArrayList<INetworkListener>();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is raised around the lookup so getConnectivityByContext skips its own
		// first-listener report; the loop below then reports the loss to every listener.
		onReceive = true;
		ConnectivityType ct = getConnectivityByContext(context);
		onReceive = false;
		if (listeners == null){
			return;
		}
		switch (ct) {
		case OFFLINE:
			if (listeners.size()>0){
				for (INetworkListener listener : listeners) {
					listener.onConnectivityLost("No Connectivity"); // todo: localization this
					onReceive = false;
				}
			} 
			break;
		case ONLINE:
			if (listeners.size()>0){
				// Only the first registered listener is told that the connection resumed, while a
				// loss is reported to all of them.
				listeners.get(0).onConnectivityResume();
				onReceive = false;
			}
			break;
		default:
			break;
		}

	}

	
	private ConnectivityType getConnectivityByContext(Context context){
		ConnectivityManager cm;
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) 
		{
		    // Wi-Fi and mobile count as online; any other active network type falls through to
		    // offline.
		    if ( activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
		    	current_connectivity = true;
		    	return ConnectivityType.ONLINE;
		    } 
		    else if ( activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
		    	current_connectivity = true;
		    	return ConnectivityType.ONLINE;
		    }
		}
		
		if (!onReceive) {
			if (listeners.size()>0) {
				listeners.get(0).onConnectivityLost("No Connectivity"); // todo: localization this
			}
		}
		current_connectivity = false;
		return ConnectivityType.OFFLINE;
	}
	
	
	/* (non-Javadoc)
	 * @see com.melriro.core.INetworkManager#registerNetworkListener(com.melriro.core.INetworkListener)
	 */
	@Override
	public void registerNetworkListener(INetworkListener listener){
		listeners.add(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.melriro.core.INetworkManager#unregisterNetworkListener(com.melriro.core.INetworkListener)
	 */
	@Override
	public void unregisterNetworkListener(INetworkListener listener){
		listeners.remove(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.melriro.core.INetworkManager#checkOnlineStatus(android.content.Context)
	 */
	@Override
	public void checkOnlineStatus(Context context){
		getConnectivityByContext(context);
	}
	
	/* (non-Javadoc)
	 * @see com.melriro.core.INetworkManager#isOnline()
	 */
	@Override
	public boolean isOnline(){
		// Returns the value cached by the last connectivity check, which is false until a check
		// has run.
		return current_connectivity;
	}
	
	/**
	 * trigger OffLine Fragment manually
	 * @param msg
	 */
	public void triggerOfflineFragment(String msg, Context context){
		// The fresh check runs first. When the device is offline, that check is not inside
		// onReceive, so it has already reported the loss with the fixed text, and the first
		// listener then gets a second call carrying msg.
		if (getConnectivityByContext(context).equals(ConnectivityType.OFFLINE) && listeners.size() > 0){
			listeners.get(0).onConnectivityLost(msg);
		}
	}
}
