/*
 * Singleton that checks whether a raw resource of a given name exists in the app package;
 * setmContext must be called first, because isPathExist dereferences mContext.
 */
package com.melriro.core;

import android.content.Context;

class ResourcesService {

    private static ResourcesService instance;
    private Context mContext;

    public static ResourcesService getInstance() {
        if (instance==null)instance = new ResourcesService();
        return instance;
    }


    public boolean isPathExist(String fileName)
    {
        // getIdentifier returns 0 when no raw resource of that name exists.
        int resID = mContext.getResources().getIdentifier(fileName , "raw", mContext.getPackageName());
        return resID!=0;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
