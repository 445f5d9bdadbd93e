/*
 * Checks whether the anchor with id mId is live and tells the callback whether to show the banner.
 * checkAnchorStatus starts a LoadDataAsyncTaskEx tagged TASK_CHECK_STATUS. The task calls
 * onGetAsyncLoadData, which queries the status and publishes a boolean. The published value comes
 * back through onAsyncLoadUpdateDataProcess and goes to BannerLiveCallback.showLiveBanner.
 * readyShowBanner is separate: it builds the banner view for the same id and adds it to a given
 * layout.
 */
package cn.ralvonex.light.module;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.bo.AnchorStatusBo;
import cn.ralvonex.light.bo.TaskData;
import cn.ralvonex.light.facade.LoadDataAsyncTaskEx;
import cn.ralvonex.light.network.LiveConnector;
import cn.ralvonex.light.widget.BannerLiveView;
import cn.ralvonex.task.AsyncLoadDataListenerEx;
import cn.ralvonex.task.LoadDataAsyncTask;

import java.util.List;

public class BannerLiveController implements AsyncLoadDataListenerEx {

    private static final String TAG = "BannerLiveController";

    private static final int TASK_CHECK_STATUS = 0;

    private Context mContext;

    private int mId;

    private BannerLiveCallback mCallback;

    public BannerLiveController(Context context, int id, BannerLiveCallback callback) {
        mContext = context;
        mId = id;
        mCallback = callback;
    }

    public void checkAnchorStatus() {
        LoadDataAsyncTaskEx task = new LoadDataAsyncTaskEx(mContext,
                this, new TaskData(TASK_CHECK_STATUS));
        task.execute();
    }

    @Override
    public void onAsyncLoadUpdateDataProcess(Object data, Object... values) {
        TaskData taskData = (TaskData) data;
        switch (taskData.getType()) {
            case TASK_CHECK_STATUS:
                // A value is published only for a successful reply, so a failed query reaches here
                // with no values and the callback is never called.
                if (values.length > 0) {
                    boolean isAnchorOnline = (boolean) values[0];
                    mCallback.showLiveBanner(isAnchorOnline);
                }
                break;

        }

    }

    @Override
    public Object onGetAsyncLoadData(LoadDataAsyncTask task, Object data) {
        Object result = null;
        TaskData taskData = (TaskData) data;
        switch (taskData.getType()) {
            case TASK_CHECK_STATUS:
                ClientRecvObject recv = LiveConnector.getLiveAnchorStatus(mContext, String.valueOf(mId));
                // If recv is null or not successful, nothing is published and the banner state
                // stays as it was.
                if (recv != null && recv.isSuccess()) {
                    boolean isAnchorOnline = false;
                    List<AnchorStatusBo> list = (List<AnchorStatusBo>) recv.getClientData();
                    if (list != null) {
                        for (int i=0; i<list.size(); i++) {
                            AnchorStatusBo bo = list.get(i);
                            // Only the first entry whose anchor id equals mId counts. If no entry
                            // matches, the list is null or the list is empty, the anchor is
                            // reported offline.
                            if (mId == bo.getAnchorId()) {
                                // A live status of exactly 1 means online; for example, a status
                                // of 0 or 2 gives false.
                                isAnchorOnline = (bo.getLiveStatus() == 1);
                                break;
                            }
                        }
                    }
                    task.publishProcessData(isAnchorOnline);
                }
                // The raw reply is returned whether it succeeded or not; both completion hooks
                // below ignore it.
                result = recv;
                break;

        }

        return result;
    }

    @Override
    public void onGetAsyncLoadDataCanceled(Object data) {

    }

    @Override
    public void onGetAsyncLoadDataCompleted(Object data, Object result) {

    }

    public void readyShowBanner(RelativeLayout layout) {
        BannerLiveView bannerView = new BannerLiveView(mContext, layout, mId);
        layout.addView(bannerView);
    }
}
