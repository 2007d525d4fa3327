/*
 * Wraps RMModel for any view. One request fetches the extract-video count and another fetches the
 * WeChat service link, and each delivers only that single value to onSuccess on a 200 reply.
 * Neither calls onFail: non-200 replies are dropped, and errors are either ignored or logged.
 * Other presenters create it to reuse these calls against their own view. It does not override
 * detachView, so owners call the base version.
 */
package com.garsaza.watermark.presenter;

import android.util.Log;

import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.http.httpBean.RemoveNumResponse;
import com.garsaza.watermark.http.httpBean.WXChannelLinkResponse;
import com.garsaza.watermark.model.RMModel;

import io.reactivex.rxjava3.functions.Consumer;

public class RMPresenter extends BasePresenter<BaseView, RMModel> {

    public RMPresenter(BaseView view) {
        super(view);
    }

    @Override
    public final void initModel() {
        model = new RMModel();
    }

    public void getRMNumber(int requestCode) {
        model.getRMNum(new Consumer<BaseResponse<RemoveNumResponse>>() {
            @Override
            public void accept(BaseResponse<RemoveNumResponse> baseResponse) throws Throwable {
                if (baseResponse.getCode() == 200) {
                    if (viewRef.get() != null) {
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

    /**
     * The view receives the link as the bare value from getWxLink, not the response object.
     */
    public void getWXServiceLInk(int requestCode) {
        model.getWXServiceLInk(new Consumer<BaseResponse<WXChannelLinkResponse>>() {
                    @Override
                    public void accept(BaseResponse<WXChannelLinkResponse> response) throws Throwable {
                        if (response.getCode() == 200) {
                            if (viewRef.get() != null) {
                                viewRef.get().onSuccess(requestCode, new Bean<>(response.getData().getWxLink()));
                            }
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failed link request is only logged with the throwable's message,
                        // leaving the view without a callback.
                        Log.i("RMPresenter", "error:" + throwable.getMessage());
                    }
                }
        );
    }

}
