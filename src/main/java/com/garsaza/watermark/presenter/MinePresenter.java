/*
 * Reads a count for a view through RMModel. getRMNumber asks for the remove-number data and, on a
 * 200 reply, passes the extract-video number to onSuccess.
 */
package com.garsaza.watermark.presenter;

import android.content.Context;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.RemoveNumResponse;
import com.garsaza.watermark.model.RMModel;

import io.reactivex.rxjava3.functions.Consumer;

public class MinePresenter extends BasePresenter<BaseView, RMModel> {

    public MinePresenter(BaseView view) {
        super(view);
    }

    @Override
    public final void initModel() {
        model = new RMModel();
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void getRMNumber(int requestCode) {
        // Replies other than 200 and request errors produce no callback, so the view must not wait
        // on onFail for this request code.
        model.getRMNum(new Consumer<BaseResponse<RemoveNumResponse>>() {
            @Override
            public void accept(BaseResponse<RemoveNumResponse> baseResponse) throws Throwable {
                if (baseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
                        // Only the number is wrapped in the Bean, not the whole response.
                        viewRef.get().onSuccess(requestCode, new Bean<>(baseResponse.getData().getExtractVideoNum()));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
            }
        });
    }

    public void copyWechatCodeAndOpen() {
    }

    public void joinQQGroup(Context context, String key) {
    }
}
