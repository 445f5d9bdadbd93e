/*
 * Fetches a page footprint through RegisterRepository and reports it to the UseCase callback. A
 * result counts as success only when the reply succeeded and holds a Footprint with a non-empty
 * UUID. Otherwise an error is sent, with the server's code and message only when the reply itself
 * was unsuccessful. The request's isDownLinkMessage flag is not sent; it is copied into the
 * response unchanged.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.Footprint;
import cn.ralvonex.light.scheduler.UseCase;

public class PageFootCase extends UseCase<PageFootCase.RequestValues, PageFootCase.ResponseValue> {

    private RegisterRepository mRepository;

    public PageFootCase(Context context) {
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The repository call takes no arguments, so the request values only supply the flag that
        // is passed through.
        ClientRecvObject clientRecvObject = mRepository.getPageFootprint();
        if (clientRecvObject == null) {
            getUseCaseCallback().onError(-1, null);
        } else if (!clientRecvObject.isSuccess()) {
            getUseCaseCallback().onError(clientRecvObject.getErrorCode(), clientRecvObject.getMessage());
        } else {
            Footprint footprint = (Footprint) clientRecvObject.getClientData();
            // A footprint whose UUID is null or empty is treated the same as no footprint: error
            // -1 with no message.
            if (footprint == null || TextUtils.isEmpty(footprint.getUuid())) {
                getUseCaseCallback().onError(-1, null);
            } else {
                ResponseValue responseValue = new ResponseValue(footprint);
                responseValue.setDownLinkMessage(requestValues.isDownLinkMessage());
                getUseCaseCallback().onSuccess(responseValue);
            }
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {

        /**
         * Defaults to false when the no-argument constructor is used.
         */
        private boolean isDownLinkMessage;

        public RequestValues() {
        }

        public RequestValues(boolean isDownLinkMessage) {
            this.isDownLinkMessage = isDownLinkMessage;
        }

        public boolean isDownLinkMessage() {
            return isDownLinkMessage;
        }

        public void setDownLinkMessage(boolean downLinkMessage) {
            isDownLinkMessage = downLinkMessage;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private Footprint mFootprint;

        private boolean isDownLinkMessage;

        public ResponseValue(Footprint footprint) {
            this.mFootprint = footprint;
        }

        public Footprint getFootprint() {
            return mFootprint;
        }

        public boolean isDownLinkMessage() {
            return isDownLinkMessage;
        }

        public void setDownLinkMessage(boolean downLinkMessage) {
            isDownLinkMessage = downLinkMessage;
        }

        public void setFootprint(Footprint mFootprint) {
            this.mFootprint = mFootprint;
        }
    }

}
