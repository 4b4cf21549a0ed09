package com.melriro.core;

/**
 * Callbacks telling the host app when the SDK is blocked on server data and when it has enough to
 * continue.
 */
public interface GlassesOnSdkLoadingListener {

    /**
     * Triggered when the sdk currently loading data from server. The recommended action here is to let the user know some operaion is taking palce.
     */
    public void onWaitingForFinishLoading();

    /**
     * Triggered when the sdk finished loading enougth data from server. The recommended action here is to let the user continue taking pictures. 
     */
    public void onFinishLoading();

}
