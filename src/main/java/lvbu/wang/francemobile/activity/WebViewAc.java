package lvbu.wang.francemobile.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.core.BaseActivity;

/**
 * Shows one web page: extra "url" is loaded, extra "title" is the toolbar title.
 */
public class WebViewAc extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("title");
        setToolbarStyle2(R.mipmap.ic_comm_return, title == null ? "" : title);
        setLeftReturn();
        mWebView = findView(R.id.web_view);
        // Links and the page's form stay in this view instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
