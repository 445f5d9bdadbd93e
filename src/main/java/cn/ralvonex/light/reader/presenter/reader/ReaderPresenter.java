/*
 * Drives the reading screen: each method starts an RxJava request against the remote repository,
 * or a cached file, on the io scheduler and reports the result to the view held in mView on the
 * Android main thread. The view also supplies the current user, whose repository instance and
 * login id are looked up on every call. Every subscription is passed to addSubscrebe, so the base
 * presenter can dispose of them together. The table of contents comes from the network and is
 * saved, or comes from the saved copy when offline. Chapter text is downloaded one chapter after
 * another and stored per user and book, along with price and balance values in shared preferences.
 */
package cn.ralvonex.light.reader.presenter.reader;

import cn.ralvonex.light.R;
import cn.ralvonex.light.reader.base.RxBasePresenter;
import cn.ralvonex.light.reader.base.contract.ReaderContract;
import cn.ralvonex.light.reader.engine.page.TxtChapter;
import cn.ralvonex.light.reader.model.bean.AuthorRecommandBean;
import cn.ralvonex.light.reader.model.bean.BaseBean;
import cn.ralvonex.light.reader.model.bean.BookContentsBean;
import cn.ralvonex.light.reader.model.bean.BookSummary;
import cn.ralvonex.light.reader.model.bean.ChapterContentBean;
import cn.ralvonex.light.reader.model.bean.DonationInfoBean;
import cn.ralvonex.light.reader.model.local.BookRepository;
import cn.ralvonex.light.reader.model.remote.RemoteRepository;
import cn.ralvonex.light.reader.utils.BookManager;
import cn.ralvonex.light.reader.utils.Constant;
import cn.ralvonex.light.reader.utils.LogUtils;
import cn.ralvonex.light.reader.utils.NetworkUtils;
import cn.ralvonex.light.reader.utils.SharedPreUtils;
import cn.ralvonex.light.reader.utils.StringUtils;
import cn.ralvonex.light.util.GsonUtils;
import cn.ralvonex.util.ListUtils;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ReaderPresenter extends RxBasePresenter<ReaderContract.View> implements ReaderContract.Presenter<ReaderContract.View> {

    /**
     * Subscription of the chapter batch now downloading, kept so that a new call to
     * requstChapterContent can cancel it before starting another.
     */
    private Subscription mChapterSub;

    @Override
    public void addBookToShelf(BookSummary bookSummary) {
        // Success means getSuccess() == 1 only. Any other code, or a thrown error, ends in the
        // failure toast. Only success also calls addBookSuccess before its toast.
        addSubscrebe(RemoteRepository.getInstance(mView.getUser_2()).addBookToShelf(bookSummary.getBookid(),"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(@NonNull BaseBean baseBean) throws Exception {
                        if (baseBean.getSuccess() == 1) {
                            mView.addBookSuccess();
                            mView.toastMsg(R.string.add_book_shelf_success);
                        } else {
                            mView.toastMsg(R.string.add_book_shelf_failed);
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.add_book_shelf_failed);
                    }

                }));
    }

    @Override
    public void orderChapter(final String bookId, final String chapterId, final int isOrder) {
        // On success the view refreshes chapterId so the chapter just ordered can be loaded again.
        // A non-1 code or an error only shows the charge-failed toast.
        addSubscrebe(RemoteRepository.getInstance(mView.getUser_2()).orderChapter(bookId, chapterId, isOrder)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(@NonNull BaseBean baseBean) throws Exception {
                        if (baseBean.getSuccess() == 1) {
                            mView.refreshBookContent(chapterId);
                        } else {
                            mView.toastMsg(R.string.charge_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.charge_failed);
                    }
                }));
    }

    @Override
    public void requstBookContents(final String bookId) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser_2()).getBookContents(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // offline: fall back to the cached table of contents
                        if (!NetworkUtils.isConnected()) {
                            requstBookContentsFromChache(bookId);
                            // Disposing here cancels the remote request, so only the cache load
                            // reports to the view.
                            disposable.dispose();
                        } else {
                            mView.stateLoading();
                        }
                    }
                })
                .subscribe(new Consumer<BookContentsBean>() {
                    @Override
                    public void accept(@NonNull BookContentsBean bookContentsBean) throws Exception {
                        if (bookContentsBean.getSuccess() == 1) {
                            // The response is saved and shown only when its list is non-empty.
                            // With success 1 and an empty list, this request makes no further call
                            // on the view.
                            if(bookContentsBean!=null&&!ListUtils.isListEmpty(bookContentsBean.getData().getList())) {
                                // The whole BookContentsBean is serialised with Gson, the same
                                // type that requstBookContentsFromChache parses back.
                                BookRepository.getInstance().saveChapterInfo(bookId, "contents", GsonUtils.toJson(bookContentsBean));
                                mView.stateNormal();
                                mView.loadContents(bookContentsBean.getData().getList());
                            }
                        } else {
                            // The network path passes 1 to stateError, while the cache path passes
                            // 0.
                            mView.stateError(1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        mView.stateError(1);
                    }
                })
        );

    }

    @Override
    public void requstBookContentsFromChache(final String bookId) {
        addSubscrebe(Single.create(new SingleOnSubscribe<BookContentsBean>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<BookContentsBean> e) throws Exception {
                // The path is BOOK_CACHE_PATH, then bookId, a separator and contents.nb. For
                // bookId "42" that is the cache directory, folder 42, then contents.nb.
                File bookContentFile = new File(Constant.BOOK_CACHE_PATH + bookId + File.separator + "contents.nb");
                if (bookContentFile.exists()) {
                    FileReader bookReader = new FileReader(bookContentFile);
                    BufferedReader bufferedReader = new BufferedReader(bookReader);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the lines are joined directly before Gson
                    // parses the text.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    e.onSuccess(GsonUtils.fromJson(sb.toString(), BookContentsBean.class));
                } else {
                    // A missing file becomes an error, which the error consumer below turns into
                    // stateError(0).
                    e.onError(new Exception("file not exist!"));
                }

            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        mView.stateLoading();

                    }
                })
                .subscribe(new Consumer<BookContentsBean>() {
                    @Override
                    public void accept(@NonNull BookContentsBean bookContentsBean) throws Exception {
                        // A null bean from Gson leads to stateError(0), the same as a missing
                        // file.
                        if (null != bookContentsBean) {
                            mView.stateNormal();
                            mView.loadContents(bookContentsBean.getData().getList());
                        } else {
                            mView.stateError(0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.stateError(0);
                    }
                })
        );
    }

    @Override
    public void requstChapterContent(final String bookId, final List<TxtChapter> chapterData) {
        // The indices into chapterData are used both in this loop and in onNext, where index 0
        // marks the first chapter of the request.
        final int len = chapterData.size();
        if (mChapterSub != null) {
            // Cancelling the previous batch stops its remaining chapters from being saved or
            // reported after this new request starts.
            mChapterSub.cancel();
        }
        List<Single<ChapterContentBean>> list = new ArrayList<Single<ChapterContentBean>>(chapterData.size());
        final ArrayDeque<String> chapterNameQueue = new ArrayDeque<String>(chapterData.size());
        for (int i = 0; i < len; i++) {
            TxtChapter bean = chapterData.get(i);
            // The cache key is loginId + separator + bookId, so cached chapters belong to one user
            // and book. If the first chapter is already cached, no download will call
            // finishChapter for it, so it is called here at once.
            if (BookManager.isChapterCached(mView.getUser_2().getLoginId() + File.separator + bookId, bean.getChapterId() + "")) {
                if (i == 0) mView.finishChapter();
                continue;
            }

            // only the first chapter and free or purchased chapters are fetched
            if (i == 0 || chapterData.get(i).isFree() || chapterData.get(i).isOrder()) {
                list.add(RemoteRepository.getInstance(mView.getUser_2()).getChapterContent(bookId, bean.getChapterId()));
                chapterNameQueue.add(bean.getTitle());
            }
        }
        // Single.concat subscribes to each request only after the one before it succeeds, so
        // chapters arrive in list order. The first error ends the batch, so later chapters are not
        // fetched by this call.
        Single.concat(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChapterContentBean>() {
                    @Override
                    public void onError(Throwable e) {

                        LogUtils.e(e.getMessage());
                        mView.errorOnLoadBookContent();
                    }

                    @Override
                    public void onSubscribe(Subscription d) {
                        // The subscription is kept for cancelling on the next call and wrapped as
                        // a Disposable so the base presenter's disposal also cancels it.
                        mChapterSub = d;
                        addSubscrebe(Disposables.fromSubscription(d));
                        // The demand of Integer.MAX_VALUE exceeds any batch size here, so every
                        // chapter is delivered without further request calls.
                        d.request(Integer.MAX_VALUE);
                    }

                    @Override
                    public void onNext(ChapterContentBean chapterContentBean) {
                        ChapterContentBean.DataBean.BookinfoBean bookinfoBean = chapterContentBean.getData().getBookinfo();
                        // When charge is "1", the text goes through saveChapterInfo and the
                        // charge_status flag is set to true. Otherwise it goes through
                        // saveTempChapterInfo and the flag is false. The flag key is loginId +
                        // chapter id + "charge_status".
                        if (chapterContentBean.getData().getBookinfo().getCharge().equals("1")) {
                            SharedPreUtils.getInstance().putBoolean(mView.getUser_2().getLoginId() + bookinfoBean.getCurChapterid() + "charge_status", true);
                            BookRepository.getInstance().saveChapterInfo(mView.getUser_2().getLoginId() + File.separator + bookId, bookinfoBean.getCurChapterid() + "", StringUtils.formatContent(bookinfoBean.getChapterContent()));

                        } else {
                            BookRepository.getInstance().saveTempChapterInfo(mView.getUser_2().getLoginId() + File.separator + bookId, bookinfoBean.getCurChapterid() + "", StringUtils.formatContent(bookinfoBean.getChapterContent()));
                            SharedPreUtils.getInstance().putBoolean(mView.getUser_2().getLoginId() + bookinfoBean.getCurChapterid() + "charge_status", false);

                        }
                        // Price keys join bookId, chapter id and a suffix, while the two balance
                        // keys join loginId and a suffix. For example, bookId "7" and chapter 12
                        // give "712price".
                        SharedPreUtils.getInstance().putFloat(bookId + bookinfoBean.getCurChapterid() + "price", chapterContentBean.getData().getUserinfo().getCurChapterYabi());
                        SharedPreUtils.getInstance().putFloat(bookId + bookinfoBean.getCurChapterid() + "original_price", chapterContentBean.getData().getUserinfo().getCost_price());
                        SharedPreUtils.getInstance().putFloat(mView.getUser_2().getLoginId() + "user_tianYabi", chapterContentBean.getData().getUserinfo().getUser_tianYabi());
                        SharedPreUtils.getInstance().putFloat(mView.getUser_2().getLoginId() + "user_ralvoNexReaderbi", chapterContentBean.getData().getUserinfo().getUser_ebookYabi());
                        // finishChapter fires only when the chapter matches the first one passed
                        // in, which is the downloaded counterpart of the cached case in the loop.
                        // refreshContents runs for every chapter.
                        if (bookinfoBean.getCurChapterid() == chapterData.get(0).getChapterId()) {
                            mView.finishChapter();
                        }
                        mView.refreshContents();


                    }

                    // Nothing happens on completion, because each chapter's work is done in
                    // onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void requstDonationInfo(String bookId) {
        addSubscrebe(RemoteRepository.getInstance(mView.getUser_2()).getDonationInfo(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DonationInfoBean>() {
                    @Override
                    public void accept(@NonNull DonationInfoBean value) throws Exception {
                        // The donation dialog opens only when success is 1. Any other code, or an
                        // error, shows the same failure toast.
                        if (value.getSuccess() == 1) {
                            mView.showDonationDialog(value.getData());
                        } else {
                            mView.toastMsg(R.string.get_donation_info_failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mView.toastMsg(R.string.get_donation_info_failed);
                    }
                }));
    }

    @Override
    public void requstRecommendBooks(String bookId) {
        // Three related books are requested. The view is updated only when success is 1 and the
        // returned list is non-empty.
        addSubscrebe(RemoteRepository.getInstance(mView.getUser_2()).getRelativeRecommendBooks(bookId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AuthorRecommandBean>() {
                    @Override
                    public void accept(@NonNull AuthorRecommandBean value) throws Exception {
                        if (value.getSuccess() == 1) {
                            if (value.getData().getList().size() > 0) {
                                mView.loadRecommendBooks(value.getData().getList());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // The error consumer is empty, so a failed request leaves the view as it was.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                }));
    }


}
