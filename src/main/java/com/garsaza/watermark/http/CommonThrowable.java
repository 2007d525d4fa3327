/*
 * Wraps an error consumer and stops one exact error message before it reaches that consumer.
 */
package com.garsaza.watermark.http;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Title: CommonThrowable
 * Description: 忽略未登录错误，其余错误交给传入的 Consumer 处理
 */
public class CommonThrowable implements Consumer<Throwable> {

    public Consumer<Throwable> consumer;

    public CommonThrowable(Consumer<Throwable> consumer){
        this.consumer = consumer;
    }

    @Override
    public void accept(Throwable throwable) throws Throwable {
        // The whole message must match exactly, so a 501 with any other wording, or a null
        // message, still goes to the wrapped consumer; a null consumer drops every error.
        if("HTTP 501 \u8bf7\u5148\u767b\u5f55\uff01".equals(throwable.getMessage())){
            return;
        }else if (this.consumer != null) {
            this.consumer.accept(throwable);
        }

    }
}
