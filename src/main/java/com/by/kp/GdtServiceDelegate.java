package com.by.kp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.pi.SVSD;
import com.qq.e.comm.util.StringUtil;

public class GdtServiceDelegate implements SVD {
    private SVSD mSVSD;

    @Override
    public boolean init(Service paramService, String paramString) {
        if (mSVSD == null) {
            try {
                if (!GDTADManager.getInstance().initWith(paramService.getApplication(), paramString)) {
                    return false;
                }
                mSVSD = GDTADManager.getInstance().getPM().getPOFactory().getAPKDownloadServiceDelegate(paramService);
                mSVSD.onCreate();
            } catch (Exception exc) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IBinder onBind(Service paramService, Intent paramIntent) {
        if (mSVSD != null) {
            return mSVSD.onBind(paramIntent);
        }
        String str = paramIntent.getStringExtra("GDT_APPID");
        if (!StringUtil.isEmpty(str) && init(paramService, str)) {
            return mSVSD.onBind(paramIntent);
        }
        return null;
    }

    @Override
    public int onStartCommand(Service paramService, Intent paramIntent, int paramInt1, int paramInt2) {
        if (paramIntent == null) {
            paramService.stopSelf(paramInt2);
            return 2;
        }
        String appId = paramIntent.getStringExtra("GDT_APPID");
        if (!StringUtil.isEmpty(appId) && init(paramService, appId)) {
            return mSVSD.onStartCommand(paramIntent, paramInt1, paramInt2);
        }
        return 2;
    }

    @Override
    public void onDestroy() {
        if (mSVSD != null) {
            mSVSD.onDestroy();
        }
    }
}
