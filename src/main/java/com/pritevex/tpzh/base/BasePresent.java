/*
 * Presenter base that collects RxJava subscriptions in one lazily created CompositeDisposable so
 * that a screen can cancel them all at once.
 */
package com.pritevex.tpzh.base;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 1.关联解除绑定
 * 2.添加订阅
 */
public class BasePresent {

    /**
     * 统一管理RxJava子-订阅创建订阅管理器
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * 解除订阅的方法，这里取消订阅使用的是CompositeDisposable的clear方法，这个方法和dispose一样都会取消订阅。
     * 但是还有两个不同：1、dispose方法会取消订阅并且移除订阅者。2、clear方法只会取消订阅，并不会将订阅者移除。
     * 所以这里我们使用clear方法解除订阅的方法。这里在Destroy方法中调用，在销毁之前将所有的任务取消订阅操作完成。避免内存泄漏
     */
    public void unSubscribe() {
        // Before the first addSubscribe the container does not exist, so this does nothing; after
        // clear() it stays usable for further adds.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * 添加订阅到订阅管理器：统一管理; 在fragment或者activity销毁的时候退订所有任务
     *
     * @param observable 被观察者
     */
    public <T> void addSubscribe(Observable<T> observable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        // subscribe() with no callbacks starts the work at once and ignores emitted items, and
        // errors go to RxJavaPlugins' global handler; only the Disposable is kept.
        mCompositeDisposable.add(observable.subscribe());
    }

}
