/*
 * Builds a transformer that runs the upstream on the io scheduler and delivers results on the
 * Android main thread. It ends the stream with the given lifecycle, shows loading on subscribe and
 * hides it when the stream finishes.
 */
package com.dallavan.dmbaselib.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.dallavan.dmbaselib.framework.lifecycle.LoadingListener;
import com.dallavan.dmbaselib.framework.mvc.lifecycle.Lifecycleable;

public class LoadingTransformer {
	/**
	 * 创建一个 ObservableTransformer 用于 上游 compose
	 */
	public static <T> ObservableTransformer<T, T> create(final Lifecycleable lifecycleable,
			final LoadingListener loadingListener) {

		return new ObservableTransformer<T, T>() {
			@Override
			public ObservableSource apply(Observable observable) {
				return subscribeAndNotify(observable);
			}

			/**
			 * 切换线程、绑定生命周期，订阅时显示加载，结束时隐藏加载
			 */
			Observable<T> subscribeAndNotify(final Observable<T> observable) {
				return observable.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.compose(RxLifecycleBinder.bindLifecycle(lifecycleable))
						.doOnSubscribe(new Consumer<Disposable>() {
							@Override
							public void accept(Disposable disposable) throws Exception {
								loadingListener.showLoading();
							}
						})
						.doFinally(new Action() {
							@Override
							public void run() throws Exception {
								loadingListener.hideLoading();
							}
						});

			}
		};

	}
}
