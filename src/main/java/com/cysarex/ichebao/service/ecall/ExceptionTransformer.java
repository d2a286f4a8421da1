package com.cysarex.ichebao.service.ecall;

import com.dt.pandora.toolkit.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cysarex.ichebao.service.kyx.KyxHttpResult;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Shows a toast for any upstream error. doOnError does not consume the error, so subscribers still
 * receive it.
 */
public class ExceptionTransformer<T> implements Observable.Transformer<KyxHttpResult<T>, KyxHttpResult<T>> {

    @Override
    public Observable<KyxHttpResult<T>> call(Observable<KyxHttpResult<T>> kyxHttpResultObservable) {
        return kyxHttpResultObservable.doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Parsing runs on the thread that raised the error; only the toast moves to the
                // main thread.
                Observable.just(throwable).map(new Func1<Throwable,KyxHttpResult>() {
                    @Override
                    public KyxHttpResult call(Throwable throwable) {
                        if(throwable instanceof HttpException){
                            HttpException error = (HttpException)throwable;
                            try {
                                // The HTTP error body is parsed as KyxHttpResult for its msg. A
                                // failed read, a body that is not JSON (a gateway's error page),
                                // or any non-HTTP error, gives an empty result and the generic
                                // toast. Gson returns null for an empty body, which also falls
                                // back to the generic toast.
                                return new Gson().fromJson(error.response().errorBody().string(),KyxHttpResult.class);
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                        return new KyxHttpResult();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<KyxHttpResult>() {
                    @Override
                    public void call(KyxHttpResult kyxHttpResult) {
                        if(kyxHttpResult!=null && kyxHttpResult.msg != null) {
                            ToastUtil.getInstance().showShortToast(kyxHttpResult.msg);
                        }else{
                            ToastUtil.getInstance().showShortToast("服务器异常");
                        }
                    }
                });
            }
        });
    }
}
