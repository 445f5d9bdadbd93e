package cn.ralvonex.facade;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import cn.ralvonex.bo.Entity;
import cn.ralvonex.data.HistoryDBDataManager;

/**
 * Marks the notes of a list that are in the reading history as read (in the background), then
 * tells the listener so the list can be redrawn.
 */
public class CheckEntityListReadFlagHelper {

    public interface OnEntityListReadFlagCheckedEventListener {
        void onEntityListReadFlagChecked();
    }

    private final Activity mActivity;

    private final OnEntityListReadFlagCheckedEventListener mListener;

    public CheckEntityListReadFlagHelper(Activity activity, OnEntityListReadFlagCheckedEventListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void checkEntityList(final List<? extends Entity> entityList) {
        if (mActivity == null || entityList == null || entityList.isEmpty()) {
            return;
        }
        final List<Entity> list = new ArrayList<Entity>(entityList);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return HistoryDBDataManager.checkNoteListReaded(mActivity.getApplicationContext(), list);
            }

            @Override
            protected void onPostExecute(Integer readCount) {
                if (readCount != null && readCount > 0 && mListener != null && !mActivity.isFinishing()) {
                    mListener.onEntityListReadFlagChecked();
                }
            }
        }.execute();
    }
}
