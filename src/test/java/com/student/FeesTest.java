/*
 * Checks the fee screens: the expandable list of fee heads with their totals, the bar chart opened
 * from it, and the two web pages used for online payment. page fetches a URL itself with the extra
 * headers the WebView was given. It returns the body of either the normal stream or the error
 * stream, so the tests can assert that those headers identify the student.
 */
package com.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.credojoy.student.R;
import com.db.chart.view.BarChartView;
import com.student.util.ApiConfig;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public class FeesTest extends JobTestBase {

    /** The page the stand-in serves for this address and these headers. */
    private String page(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // Each header the WebView received is set on the connection, so the fetch carries the
            // same identifying values.
            c.setRequestProperty(e.getKey(), e.getValue());
        }
        // Any status other than 200 reads the error stream, so a rejected request still yields a
        // body to search.
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one string; an empty body would make next() throw NoSuchElementException.
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void feeHeadsAndGraph() throws Exception {
        MainActivity main = openJob("Fees");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lvExp);
        // The adapter may still be null when polling starts, so it is checked before its three
        // groups are counted.
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        settle();
        assertTrue(texts(list).containsAll(Arrays.asList("Tuition Fee", "Total Fees : 24000", "Paid Fees : 12000",
                "Remain Fees : 12000", "Transport Fee")));
        main.findViewById(R.id.buttonGraph).performClick();
        BarChartView chart = (BarChartView) next(FeesActivity.class).findViewById(R.id.barchart);
        assertEquals("Exam Fee", chart.getData().get(0).getLabel(2));
        // Set 0 holds the totals, set 1 the paid amounts and set 2 the remaining amounts, one
        // value per head; for example 24000 = 12000 + 12000 for the first head. A delta of 0
        // requires exact values.
        assertArrayEquals(new float[]{24000, 9000, 1500}, values(chart.getData().get(0)), 0);
        assertArrayEquals(new float[]{12000, 9000, 0}, values(chart.getData().get(1)), 0);
        assertArrayEquals(new float[]{12000, 0, 1500}, values(chart.getData().get(2)), 0);
    }

    @Test
    public void onlineFeesOpensFixedPageWithLogin() throws Exception {
        MainActivity main = openJob("Online Fees");
        WebView web = (WebView) main.findViewById(R.id.webView1);
        // Online Fees loads the fixed address from ApiConfig and passes the user name in the
        // param1 header.
        assertEquals(ApiConfig.feesCollectUrl, shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("student1", headers.get("param1"));
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), headers).contains("Aarav Patel"));
    }

    @Test
    public void payFeesOpensServedPageWithIds() throws Exception {
        MainActivity main = openJob("Pay Fees");
        WebView web = (WebView) main.findViewById(R.id.webView1);
        // This page's address comes from the server's reply, so the test waits until some URL has
        // been loaded.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.data().getJSONArray("schools").getJSONObject(0).getString("feesPageUrl"), shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // Seven numbered headers carry ids in a fixed order, and the last must equal the RegId
        // kept in preferences.
        assertEquals(Arrays.asList("137", "12", "8", "3", "1001", "5101", prefs().getString("RegId", "")),
                Arrays.asList(headers.get("param1"), headers.get("param2"), headers.get("param3"), headers.get("param4"),
                        headers.get("param5"), headers.get("param6"), headers.get("param7")));
        assertTrue(page(shadowOf(web).getLastLoadedUrl(), headers).contains("Aarav Patel"));
    }
}
