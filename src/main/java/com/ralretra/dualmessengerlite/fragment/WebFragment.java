package com.ralretra.dualmessengerlite.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralretra.dualmessengerlite.R;
import com.ralretra.dualmessengerlite.model.App;

/**
 * Shows one web app's url. While its view lives, back steps back in the web history first.
 */
public class WebFragment extends BaseFragment {
    private WebView webView;

    public static WebFragment newInstance(App app) {
        Bundle args = new Bundle();
        args.putString("url", app.getUrl());
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutid() {
        return R.layout.fragment_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this view, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        if (getArguments() != null) {
            webView.loadUrl(getArguments().getString("url"));
        }
        activity.setOnBackListen(onCanBack -> {
            if (webView.canGoBack()) {
                webView.goBack();
                onCanBack.onWebViewCanback();
            }
        });
    }

    @Override
    public void onDestroyView() {
        activity.setOnBackListen(null);
        super.onDestroyView();
    }
}
