/*
 * Fetches the country code list through RegisterRepository and delivers it as a list of Country;
 * the request values passed in are never read. A missing or failed answer goes to onError through
 * checkAnswer.
 */
package cn.ralvonex.light.register.usecase;

import android.content.Context;

import cn.ralvonex.bo.ClientRecvObject;
import cn.ralvonex.light.R;
import cn.ralvonex.light.register.data.source.RegisterRepository;
import cn.ralvonex.light.register.entity.Country;
import cn.ralvonex.light.scheduler.UseCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of country codes (ssl/country.do). It takes no values of its own; callers pass
 * PageFootCase's.
 */
public class CountryCase extends UseCase<PageFootCase.RequestValues, CountryCase.ResponseValue> {
    private Context mContext;

    private RegisterRepository mRepository;

    public CountryCase(Context context) {
        this.mContext = context;
        mRepository = new RegisterRepository(context);
    }

    @Override
    protected void executeUseCase(PageFootCase.RequestValues values) {
        ClientRecvObject recvObject = mRepository.getCountryCode();
        // A null answer is reported as -1 with the network-busy text.
        if (checkAnswer(mContext, recvObject, mContext.getString(R.string.network_busy_try_again))) {
            List<Country> countryList = new ArrayList<>();
            Object data = recvObject.getClientData();
            // The client data is untyped. Anything that is not a List gives an empty list, and
            // items that are not Country are dropped, so success can carry an empty list but never
            // a null one.
            if (data instanceof List) {
                for (Object item : (List<?>) data) {
                    if (item instanceof Country) {
                        countryList.add((Country) item);
                    }
                }
            }
            getUseCaseCallback().onSuccess(new ResponseValue(countryList));
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private List<Country> dataList;

        public ResponseValue(List<Country> dataList) {
            this.dataList = dataList;
        }

        public List<Country> getDataList() {
            return dataList;
        }
    }
}
