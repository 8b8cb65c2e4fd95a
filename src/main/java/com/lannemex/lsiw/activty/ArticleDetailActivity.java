/*
 * Shows an article from a web page. init reads the ArticleModel passed as the "model" intent extra
 * and calls loadArticle with its URL. A background thread downloads the page and trims it with
 * jsoup, then posts back to the UI thread to hide the loading indicator and either render the
 * content block in the web view or show an error tip.
 */
package com.lannemex.lsiw.activty;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lannemex.lsiw.R;
import com.lannemex.lsiw.ad.BaseActivity;
import com.lannemex.lsiw.entity.ArticleModel;
import com.lannemex.lsiw.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleDetailActivity extends BaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    ProgressWebView webView;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;


    /**
     * The fetch runs off the main thread because Android rejects network calls there. View updates
     * go through topBar.post because views may only be touched on the UI thread.
     */
    private void loadArticle(final String url) {
        showLoading("加载中...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Element document = Jsoup.connect(url).get();
                    Elements content = document.getElementsByClass("single-content");

                    // Drop inline sizing and links so the article fits the web view
                    Elements images = document.getElementsByTag("img");
                    for (Element e : images) {
                        e.removeAttr("style");
                        e.attr("width", "100%").attr("height", "auto");
                    }
                    Elements links = document.getElementsByTag("a");
                    for (Element e : links) {
                        e.removeAttr("href");
                    }
                    Elements replyRead = document.getElementsByClass("reply-read");
                    if (replyRead != null) replyRead.remove();

                    // Serialised only after the image, link and reply-read edits, so those changes
                    // show in the output: content holds the same nodes that were edited in the
                    // whole document.
                    final String html = content.html();
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        }
                    });
                } catch (IOException e) {
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showErrorTip(topBar, "加载失败，请重试！");
                        }
                    });
                }
            }
        }.start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_ui;
    }

    @Override
    protected void init() {
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must put an ArticleModel under "model"; without it, model is null.
        ArticleModel model = (ArticleModel) getIntent().getSerializableExtra("model");
        topBar.setTitle("详情");
        loadArticle(model.url);
    }

}
