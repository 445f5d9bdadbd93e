/*
 * Wraps the forum's score (Fen) features for UI code. It casts votes on replies; fetches a user's
 * score, power, energy, public key and VIP state, plus the diamond switch; and formats counts with
 * the ten-thousand "w" unit. doVote builds its own three-step Rx chain: get a vote token, cast the
 * vote with it, then poll for the score result. The chain runs on the io scheduler and is observed
 * on the main thread. The fetch helpers instead hand a connector and a finish listener to
 * RxUtils.rxLoad. Results reach callers through listener callbacks, EventBus posts, or storage in
 * SwitchConfig and VipUtils.
 */
package cn.ralvonex.light.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.bo.ForumNote;
import cn.ralvonex.bo.ForumNotePageList;
import cn.ralvonex.bo.NoteContent;
import cn.ralvonex.bo.User;
import cn.ralvonex.bo.VipInfoBo;
import cn.ralvonex.config.SwitchConfig;
import cn.ralvonex.light.LightApplication;
import cn.ralvonex.light.R;
import cn.ralvonex.light.bo.Diamond;
import cn.ralvonex.light.bo.Fen;
import cn.ralvonex.light.bo.FenPower;
import cn.ralvonex.light.bo.FenVoteEntity;
import cn.ralvonex.light.bo.PubKey;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.light.module.ActivityBuilder;
import cn.ralvonex.light.network.DiamondConnector;
import cn.ralvonex.light.network.FenConnector;
import cn.ralvonex.light.network.VipConnector;
import cn.ralvonex.light.ui.ActionBarActivityBase;
import cn.ralvonex.light.ui.WebViewActivity;
import cn.ralvonex.light.video.transformer.LoadingTransformer;
import cn.ralvonex.light.widget.dialog.RewardMessageDialog;
import cn.ralvonex.note.OnNoteOptionListener;
import cn.ralvonex.util.ContextUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;

public class FenUtil {

    /**
     * Divisor for the "w" unit: a count shown with that suffix is divided by this, e.g. 123456
     * becomes 12.3456 before formatting.
     */
    public static int WAN = 10000;
    /**
     * Threshold for switching to the "w" unit; the comparisons are strictly greater, so exactly
     * 100000 is still shown in full.
     */
    private static int WAN_PARSE_LIMITED = 100000;
    /**
     * Server error code on a vote that makes doVote open the reward dialog instead of showing a
     * toast.
     */
    private static int DO_VOTE_ERROR_LACK_POWER = -101;

    /**
     * 点赞
     */
    public static void doVote(final Activity act, final User user, final ForumNotePageList list, final NoteContent noteContent, final OnNoteOptionListener.OnUpdateNum listener) {
        // Shows the loading indicator and passes no error listener, so failures only produce
        // toasts or the dialog.
        doVote(act, user, list, noteContent, listener, true, null);
    }

    /**
     * 点赞 包含投币功能
     */
    public static void doVote(final Activity act, final User user, final ForumNotePageList list, final NoteContent noteContent, final OnNoteOptionListener.OnUpdateNum listener, boolean showLoading, final OnNoteOptionListener.OnUpdateNum errListener) {
        // The observer receives results on the main thread, because of observeOn below; onNext
        // changes noteContent in place before calling listener, so the listener sees the new
        // counts.
        DisposableObserver<Fen> disposableObserver = RxUtils.getDisposableObserver(new RxUtils.OnFinishListener<Fen>() {

            @Override
            public void onNext(Fen fen) {
                // Applies the vote locally: one more up-vote, and the Fen's getGetUserScore added
                // to tyf.
                noteContent.setUpCount(noteContent.getUpCount() + 1);
                noteContent.setTyf(noteContent.getTyf() + fen.getGetUserScore());

                if (listener != null) {
                    listener.onUpdateNum(noteContent);
                }
                // The toast shows getDoUserScore instead, cut to two decimals by getAfterDotDigit,
                // e.g. 0.456 shows as 0.45.
                String fenStr = act.getString(R.string.do_vote_success, getAfterDotDigit(String.valueOf(fen.getDoUserScore())));

                ContextUtils.showToastLong(act, fenStr);
            }

            @Override
            public boolean onError(Throwable t) {
                boolean voted = false;
                // Only a ClientRecvErrorException that holds a response carries a server error
                // code. Any other throwable, or one with no response (as when the activity
                // finished before any poll ran), is shown as a connection error.
                if (t instanceof RxUtils.ClientRecvErrorException && ((RxUtils.ClientRecvErrorException) t).getClientRecvObject() != null) {
                    final ClientRecvObject clientRecvObject = ((RxUtils.ClientRecvErrorException) t).getClientRecvObject();
                    int errorCode = clientRecvObject.getErrorCode();
                    if (errorCode == DO_VOTE_ERROR_LACK_POWER) {
                        showDoVoteErrorLackPower(act, clientRecvObject.getMessage());
                    } else if (errorCode != ClientRecvObject.RESPONCE_ERROR_CONNECTERROR) {
                        // When the server message is the already-voted text, listener is still
                        // called with the unchanged content, and voted then stops errListener from
                        // also firing.
                        if ("您已经赞过".equals(clientRecvObject.getMessage()) && listener != null) {
                            voted = true;
                            listener.onUpdateNum(noteContent);
                        }
                        ContextUtils.showToast(act, clientRecvObject.getMessage());
                    } else {
                        ContextUtils.showToast(act, R.string.networkconnecterror);
                    }

                } else {
                    ContextUtils.showToast(act, R.string.networkconnecterror);
                }

                // errListener runs for every other failure, including the lack-of-power dialog
                // case.
                if (errListener != null && !voted) {
                    errListener.onUpdateNum(noteContent);
                }
                return false;
            }
        });
        // First step: request a vote token for the user; its result feeds the next flatMap, and an
        // error there skips the later steps.
        Observable<Fen> observable = Observable.create(new ObservableOnSubscribe<FenVoteEntity>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FenVoteEntity> e) throws Exception {
                RxUtils.request(e, act, new RxUtils.Connector() {
                    @Override
                    public ClientRecvObject connect() {
                        return FenConnector.getVoteToken(act, user);
                    }
                }, RxUtils.CodeType.NEW);
            }
        }).flatMap(new Function<FenVoteEntity, ObservableSource<FenVoteEntity>>() {
            @Override
            public ObservableSource<FenVoteEntity> apply(@NonNull final FenVoteEntity fenVoteEntity) throws Exception {
                // Second step: cast the vote on the list's category and note and on this reply,
                // passing the token; the entity it yields is what the poll step sends to
                // getFenScore.
                return Observable.create(new ObservableOnSubscribe<FenVoteEntity>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<FenVoteEntity> e) throws Exception {
                        RxUtils.request(e, act, new RxUtils.Connector() {
                            @Override
                            public ClientRecvObject connect() {
                                return FenConnector.doVote(act, list.getCategoryId(), list.getNoteId(), noteContent.getReplyId(), user, fenVoteEntity.getToken());
                            }
                        }, RxUtils.CodeType.NEW);
                    }
                });
            }
        }).flatMap(new Function<FenVoteEntity, ObservableSource<Fen>>() {
            @Override
            public ObservableSource<Fen> apply(@NonNull final FenVoteEntity fenVoteEntity) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Fen>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Fen> e) throws Exception {
                        // -1 is a non-terminal start value, so the loop runs at least once unless
                        // the activity is already finishing; 1 is the loop's own success marker.
                        int status = -1;
                        ClientRecvObject recvObject = null;
                        Fen fen = null;
                        //轮询结果,直到成功或遇到终止的错误码
                        while (isContinued(status) && !act.isFinishing()) {
                            // Each pass is a blocking call on the io thread. Besides a terminal
                            // status, the loop also ends once the activity is finishing, which
                            // leaves status different from 1.
                            recvObject = FenConnector.getFenScore(act, fenVoteEntity);
                            if (recvObject.isSuccess() && RxUtils.isSuccess(RxUtils.CodeType.NEW, recvObject.getErrorCode())) {
                                status = 1;
                                fen = (Fen) recvObject.getClientData();
                            } else {
                                status = recvObject.getErrorCode();
                            }
                        }
                        // Any exit without success becomes an error carrying the last response, so
                        // onError above reads the code that stopped the polling.
                        if (status == 1) {
                            e.onNext(fen);
                            e.onComplete();
                        } else {
                            RxUtils.ClientRecvErrorException exception = new RxUtils.ClientRecvErrorException();
                            exception.setClientRecvObject(recvObject);
                            e.onError(exception);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // With showLoading, the chain is composed with LoadingTransformer.applyLoading on act
        // before subscribing; otherwise the same chain is subscribed directly.
        if (showLoading) {
            observable.compose(LoadingTransformer.<Fen>applyLoading(act, "...")).subscribe(disposableObserver);
        } else {
            observable.subscribe(disposableObserver);
        }
        // Hosts that extend ActionBarActivityBase are given the observer through
        // addDisposableObserver; other activities keep no reference to it.
        if (act instanceof ActionBarActivityBase) {
            ((ActionBarActivityBase) act).addDisposableObserver(disposableObserver);
        }
    }

    /**
     * 当前status是否需要继续轮询
     */
    private static boolean isContinued(int status) {
        // Polling continues for any status except 1 and the four listed codes, so the -1 start
        // value and every other error code trigger another request.
        return status != 1 && status != -205 && status != -204 && status != -206 && status != -207;
    }

    /**
     * Opens a fixed forum note by its category and note id, using the configuration from
     * ApplicationController.
     */
    public static void openRalvonexFenNote(Context context) {
        final ForumNote forumNote = new ForumNote();
        forumNote.setCategoryId("1179");
        forumNote.setNoteId(7106);
        ActivityBuilder.openNoteActivity(context, ApplicationController.getConfiguration(context), forumNote);
    }

    /**
     * Truncates toward zero to two decimals through BigDecimal, e.g. "3.456" gives "3.45" and "5"
     * gives "5.00"; a string BigDecimal cannot parse throws NumberFormatException.
     */
    public static String getAfterDotDigit(String str) {
        BigDecimal big = new BigDecimal(str);
        return big.setScale(2, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 解析并且转换到万
     */
    public static String parseToWan(int count) {
        // Integer division drops the remainder before formatting, e.g. 123456 / WAN is 12, which
        // goes to WidgetUtils.parseDouble2 before "w" is appended; counts up to 100000 are
        // returned as plain digits.
        if (count > WAN_PARSE_LIMITED) {
            return WidgetUtils.parseDouble2(count / WAN) + "w";
        }
        return String.valueOf(count);
    }

    /**
     * 最多保留两位小数
     */
    public static String parseToWan(double count) {
        return parseToWan(count, WAN_PARSE_LIMITED);
    }

    public static String parseToWan(double count, int wanLimited) {
        // Zero gives an empty string, not "0.00".
        if (count == 0) {
            return "";
        }
        String unit = "";
        // Above wanLimited the value is scaled by WAN and given the suffix, e.g. 123456.0 becomes
        // "12.34w"; below it, 99999.5 becomes "99999.50".
        if (count > wanLimited) {
            count = count / WAN;
            unit = "w";
        }
        return getAfterDotDigit(String.valueOf(count)) + unit;
    }

    /**
     * 取整
     */
    public static String parseShangToWan(double count) {
        // Same zero and threshold rules as parseToWan(double), but the scaled value goes through
        // WidgetUtils.parseInt instead of the two-decimal truncation.
        if (count == 0) {
            return "";
        }
        String unit = "";
        if (count > WAN_PARSE_LIMITED) {
            count = count / (double) WAN;
            unit = "w";
        }
        return WidgetUtils.parseInt(count) + unit;
    }

    /**
     * 检查钻石开关
     */
    public static void checkFen(final LightApplication application) {
        // Uses the application as context, with no loading text and errors ignored; on success the
        // Diamond is stored in SwitchConfig.
        RxUtils.rxLoad(application, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return DiamondConnector.getZuanSwitch(application);
            }
        }, new RxUtils.OnFinishListener<Diamond>() {
            @Override
            public boolean onError(Throwable t) {
                return false;
            }

            @Override
            public void onNext(Diamond diamond) {
                SwitchConfig.get().setConfig(diamond);
            }
        }, false, null, RxUtils.CodeType.NEW);
    }

    /**
     * 检查是不是vip用户
     */
    public static DisposableObserver checkVip(final Activity act, final User user) {
        // Returns the rxLoad observer so the caller can hold it. On success the VIP info is saved
        // for this user before it is posted on EventBus. Unlike the other requests, this one uses
        // CodeType.NORMAL.
        return RxUtils.rxLoad(act, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return VipConnector.isVipUser(act, user);
            }
        }, new RxUtils.OnFinishListener<VipInfoBo>() {
            @Override
            public boolean onError(Throwable t) {
                return false;
            }

            @Override
            public void onNext(VipInfoBo vipInfoBo) {
                VipUtils.saveVipInfoBo(act, user, vipInfoBo);
                EventBus.getDefault().post(vipInfoBo);
            }
        }, false, null, RxUtils.CodeType.NORMAL);
    }

    /**
     * 用户当前田芽数
     */

    public static DisposableObserver getUserFen(Activity act, User user) {
        return getUserFen(act, user, true, R.string.processing);
    }

    /**
     * Passes false, so errors show no toast.
     */
    public static DisposableObserver getUserFenBackground(Activity act, User user) {
        return getUserFen(act, user, false, R.string.processing);
    }

    /**
     * isMainThread is passed to rxLoad together with the message text, and it also decides whether
     * errors show toasts; on success the Fen is posted on EventBus.
     */
    public static DisposableObserver getUserFen(final Activity act, final User user, final boolean isMainThread, int msgResId) {
        return RxUtils.rxLoad(act, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return FenConnector.getUserScore(act, user);
            }
        }, new RxUtils.OnFinishListener<Fen>() {
            @Override
            public boolean onError(Throwable t) {
                if (isMainThread) {
                    if (t instanceof RxUtils.ClientRecvErrorException) {
                        ClientRecvObject clientRecvObject = ((RxUtils.ClientRecvErrorException) t).getClientRecvObject();
                        ContextUtils.showToast(act, clientRecvObject.getMessage());
                    } else {
                        ContextUtils.showToast(act, R.string.networkconnecterror);
                    }
                }
                return false;
            }

            @Override
            public void onNext(Fen fen) {
                EventBus.getDefault().post(fen);
            }
        }, isMainThread, act.getString(msgResId), RxUtils.CodeType.NEW);
    }

    /**
     * 当前用户田芽能量
     */
    public static DisposableObserver getUserPower(final Activity act, final User user, final GetFenPower getFenPower) {
        // Power and energy use separate endpoints but the same FenPower type. The result goes to
        // setFenPower here and to setFenEnergy in getUserEnergy, and a null getFenPower drops it.
        return RxUtils.rxLoad(act, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return FenConnector.getUserPower(act, user);
            }
        }, new RxUtils.OnFinishListener<FenPower>() {
            @Override
            public boolean onError(Throwable t) {
                return false;
            }

            @Override
            public void onNext(FenPower fenPower) {
                if (getFenPower != null) {
                    getFenPower.setFenPower(fenPower);
                }

            }
        }, true, null, RxUtils.CodeType.NEW);
    }

    /**
     * 当前用户田芽能量
     */
    public static DisposableObserver getUserEnergy(final Activity act, final User user, final GetFenPower getFenPower) {
        return RxUtils.rxLoad(act, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return FenConnector.getUserEnergy(act, user);
            }
        }, new RxUtils.OnFinishListener<FenPower>() {
            @Override
            public boolean onError(Throwable t) {
                return false;
            }

            @Override
            public void onNext(FenPower fenPower) {
                if (getFenPower != null) {
                    getFenPower.setFenEnergy(fenPower);
                }
            }
        }, true, null, RxUtils.CodeType.NEW);
    }


    /**
     * Fetches the key with no loading text and posts the PubKey on EventBus; failures are ignored.
     */
    public static DisposableObserver getPubKey(final Activity act, final User user) {
        return RxUtils.rxLoad(act, new RxUtils.Connector() {
            @Override
            public ClientRecvObject connect() {
                return FenConnector.getPubKey(act, user);
            }
        }, new RxUtils.OnFinishListener<PubKey>() {
            @Override
            public boolean onError(Throwable t) {
                return false;
            }

            @Override
            public void onNext(PubKey pubKey) {
                EventBus.getDefault().post(pubKey);
            }
        }, false, null, RxUtils.CodeType.NEW);
    }


    /**
     * Shows the server's message in a RewardMessageDialog whose submit button opens a wallet page
     * in WebViewActivity; show() is chained after the cancel text color is set.
     */
    private static void showDoVoteErrorLackPower(final Activity act, String message) {
        RewardMessageDialog messageDialog = new RewardMessageDialog(act);
        messageDialog.setMessage(message);
        messageDialog.setSubmitTextResId(R.string.do_vote_error_dialog_submit_text);
        messageDialog.setCancelTextResId(R.string.do_vote_error_dialog_cancel_text);
        messageDialog.setSubmitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBuilder.showWebActivity(act, "http://wallet.example/wallet/m/zuan.do", WebViewActivity.WebViewEnum.WEB);
            }
        });
        messageDialog.setCancelButtonTextColorResId(R.color.color_444444).show();
    }

    /**
     * Receiver for getUserPower and getUserEnergy; each method gets the FenPower from its own
     * request, so when both are requested the calls may arrive in either order.
     */
    public interface GetFenPower {

        void setFenPower(FenPower fenPower);

        void setFenEnergy(FenPower fenPower);
    }
}
