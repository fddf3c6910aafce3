/*
 * Opens the news list against the test server, taps the second entry and checks that the detail
 * screen receives that entry's id and renders the article body in its WebView. Both screens load
 * asynchronously, so each count and each load is polled with TestServer.await before it is
 * checked.
 */
package com.fennobex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.newsReport.newsDetail.NewsDetailActivity;
import com.fennobex.main.newsReport.newsHome.NewsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    @Test
    public void newsListOpensTheItemsContent() {
        NewsMainActivity main = Robolectric.buildActivity(NewsMainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lv);
        TestServer.await(() -> lv.getAdapter().getCount() > 1);
        assertEquals(3, lv.getAdapter().getCount()); // the two company news and the footer

        // Position 1 is the second news item, whose id must be N2; the footer comes after both
        // items.
        shadowOf(lv).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N2", next.getStringExtra("newsId"));

        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        WebView web = detail.findViewById(R.id.webview);
        // The detail screen fetches its content before loading it, so the test waits until
        // loadDataWithBaseURL has been called.
        TestServer.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("每周六上午"));
    }
}
