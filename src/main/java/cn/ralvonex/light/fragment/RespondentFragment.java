/*
 * Shows the respondents of one QuestionType in a pull-to-refresh list backed by mList. Pulling
 * down, and the first loadData call, fetch page 1 and replace the rows; pulling up fetches the
 * page after pageNo and appends it. Each fetch goes through QuestionConnector on RxUtils and is
 * added to mDisposables. A row click carrying a RespondentSubscribeBo opens the question screen,
 * and a return with request 102 reloads page 1.
 */
package cn.ralvonex.light.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.Entity;
import cn.ralvonex.light.bo.RespondentSubscribeBo;
import cn.ralvonex.bo.User;
import cn.ralvonex.light.adapter.RespondentListAdapter;
import cn.ralvonex.light.bo.QuestionType;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.QuestionConnector;
import cn.ralvonex.light.pulltorefresh.PullToRefreshBase;
import cn.ralvonex.light.util.RxUtils;
import cn.ralvonex.light.util.WidgetUtils;

import java.util.ArrayList;

/**
 * Respondents (the experts who answer paid questions) of one respondent type, page by page. Pull
 * down reloads the first page, pull up appends the next; the ask button of a row opens the
 * question screen addressed to that respondent.
 */
public class RespondentFragment extends LiveBaseListFragment implements View.OnClickListener {

    /**
     * Number of rows asked for per page.
     */
    private static final int PAGE_SIZE = 20;
    private QuestionType questionType;
    private RespondentListAdapter mAdapter;
    /**
     * Last page that returned rows. A page that comes back empty leaves it unchanged, so the next
     * pull up asks for the same page again.
     */
    private int pageNo = 1;

    public static RespondentFragment getInstance(QuestionType questionType) {
        RespondentFragment fragment = new RespondentFragment();
        // Set only through this factory; while it is null the list is fetched with type id 0.
        fragment.questionType = questionType;
        return fragment;
    }

    @Override
    protected BaseAdapter initAdapter() {
        mAdapter = new RespondentListAdapter(mList, mAct, this);
        return mAdapter;
    }

    @Override
    protected void initListView() {
        // BOTH enables pull down and pull up.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                load(pageNo + 1);
            }
        });
    }

    @Override
    protected void loadData() {
        // Loads only into an empty list, so showing the fragment again keeps the rows already
        // fetched.
        if (mList.size() == 0) {
            load(1);
        }
    }

    private void load(final int page) {
        final User user = WidgetUtils.getLoginUser(mAct);
        final int tagId = questionType == null ? 0 : WidgetUtils.parseInt(questionType.getId());
        mDisposables.add(RxUtils.rxLoad(mAct, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return QuestionConnector.getRespondentList(mAct, user.getLoginId(), tagId, page, PAGE_SIZE, 0, "");
            }
        }, new RxUtils.OnFinishListener<ArrayList<Entity>>() {
            @Override
            public void onNext(ArrayList<Entity> entityList) {
                // Ends the pull animation whether or not rows came back.
                mListView.onRefreshComplete();
                if (page == 1) {
                    // Page 1 replaces the list even when it returns nothing, and the empty list
                    // then shows the empty view.
                    mList.clear();
                }
                if (entityList != null && entityList.size() > 0) {
                    // E.g. after pages 1 and 2 both returned rows, a pull up asks for page 3; if
                    // page 3 is empty, pageNo stays 2.
                    pageNo = page;
                    mList.addAll(entityList);
                }
                mAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    mEmptyViewHelper.setErrorEmptyView();
                }
            }

            @Override
            public boolean onError(Throwable e) {
                mListView.onRefreshComplete();
                if (mList.size() == 0) {
                    mEmptyViewHelper.setErrorEmptyView();
                }
                return false;
            }
        }, page == 1 && mList.size() == 0, null));
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof RespondentSubscribeBo) {
            RespondentSubscribeBo bo = (RespondentSubscribeBo) tag;
            // The price is narrowed to int by the cast before it is passed on.
            ActivityBuilder.showQuestionActivity(getActivity(), bo.getExpertId(), (int) bo.getPrice(), bo.getExpertName());
        }
    }

    /**
     * A question sent from this list (request 102) reloads the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, not only a successful one.
        if (requestCode == 102) {
            load(1);
        }
    }
}
