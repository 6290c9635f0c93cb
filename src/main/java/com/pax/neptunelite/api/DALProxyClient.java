package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.neptunelite.serviceinterface.NeptuneLiteProvider;

public class DALProxyClient {

    private static DALProxyClient instance = null;
    private IDAL dal = null;

    private DALProxyClient() {
    }

    /**
     * lazily creates the single instance; not synchronized because the
     * client is only called locally.
     */
    public static DALProxyClient getInstance() {
        if (instance == null) {
            instance = new DALProxyClient();
        }
        return instance;
    }

    /**
     * The Neptune service check runs on every call, even once a DAL is cached. File validation and
     * dex loading run only until a load succeeds; a failed load leaves dal null, so the next call
     * tries again.
     */
    public IDAL getDal(final Context context) throws Exception {
        // check Neptune and get service
        NeptuneLiteProvider liteService = Utils.checkNeptuneLiteService(context);
        if (dal != null)
            return dal;
        // validate files for preventing the changed files
        Utils.validateCopiedFiles(context, liteService);
        //load the DAL dex
        dal = Utils.loadDalDex(context);
        return dal;
    }

}
