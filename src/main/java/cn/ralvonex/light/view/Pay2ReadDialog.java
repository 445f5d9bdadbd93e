/*
 * Offers a pay-to-read confirmation as an RxJava Observable of one Boolean. Each subscription
 * inflates, fills and shows a new dialog, so the subscription must happen on the main thread. Pay
 * emits true; Cancel, back, a touch outside the dialog or any other dismissal emits false; then
 * the stream completes.
 */
package cn.ralvonex.light.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvonex.light.R;
import cn.ralvonex.log.Log;
import cn.ralvonex.util.ContextUtils;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class Pay2ReadDialog {

    public static Observable<Boolean> dialog(Context context, String authorName, double price) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pay2read, null);
                // Keeps the dialog at least 280dp wide whatever the content measures.
                contentView.setMinimumWidth(ContextUtils.dip2px(context, 280));
                Button payButton = contentView.findViewById(R.id.pay_btn);
                Button cacelButton = contentView.findViewById(R.id.cancel_btn);
                TextView titleTv = contentView.findViewById(R.id.title_tv);
                TextView detailTv = contentView.findViewById(R.id.detail_tv);
                TextView amountTv = contentView.findViewById(R.id.amount_tv);

                titleTv.setText(context.getString(R.string.pay2who, authorName));
                // The amount shown is the price times ten, truncated to an int. For example, 2.5
                // shows "25" and 0.05 shows "0". The detail line below uses the unscaled price.
                amountTv.setText("" + (int) (price * 10.0));
                detailTv.setText(
                        context.getString(R.string.pay2read_dialog_tip, price));

                final Dialog mDialog = new Dialog(context, R.style.dialog_activity_style);
                mDialog.setContentView(contentView);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.v("Pay2ReadDialog", "mDialog setOnDismissListener");
                        // This runs after Pay or Cancel too, because those call dismiss. The
                        // create emitter has already completed at that point, so these later calls
                        // are dropped and the subscriber keeps the button's value.
                        e.onNext(false);
                        e.onComplete();
                    }
                });

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("Pay2ReadDialog", "mPayBtn setOnClickListener");
                        e.onNext(true);
                        e.onComplete();
                        // Emission comes before dismiss so true reaches the subscriber before the
                        // dismiss listener's false.
                        mDialog.dismiss();
                    }
                });
                cacelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("Pay2ReadDialog", "mCancleBtn setOnClickListener");
                        e.onNext(false);
                        e.onComplete();
                        mDialog.dismiss();
                    }
                });
                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setGravity(Gravity.CENTER);
                }
                mDialog.show();
            }
        });
    }

}
