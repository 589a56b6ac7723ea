package com.dalrivio.publik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.fragment.BaseFragment;

import app.presenter.BasePresenter;

/**
 * Base of the panels that load through a presenter: the presenter is made in onCreate with this panel
 * as its view and let go in onDestroy; contentView is the layout that {@link #getLayoutId()} names.
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {
    protected String tag;
    protected P presenter;
    protected View contentView;

    public abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }
}
