/*
 * Drives XRecyclerView inside a bare activity with a plain adapter of 30 rows, to check paging and
 * pull-to-refresh through its LoadingListener. The paging test reports idle scroll states directly
 * and counts onLoadMore calls around loadMoreComplete and setNoMore. The refresh test feeds a slow
 * drag of touch events and counts onRefresh. The anonymous listeners increment the two counter
 * fields, which start at zero because JUnit makes a new test instance for each test.
 */
package com.android.ks.orange.xrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XRecyclerViewTest {

    private int loadMoreCalls;
    private int refreshCalls;

    @Test
    public void reachingTheEndAsksForOnePageAtATimeUntilNoMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows(30));
        list.setPullRefreshEnabled(false);
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
        // At 400 px tall with 100 px rows, about four rows fit, so 30 rows overflow and the list
        // starts far from its end.
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 400));
        // Idling the main looper runs the pending layout, so the idle reports below see laid-out
        // rows.
        shadowOf(Looper.getMainLooper()).idle();

        // At the top of a long list nothing is asked for.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loadMoreCalls);

        // Scrolling to position 31 brings the end of the list into view before the next idle
        // report.
        list.scrollToPosition(31);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // This second report comes while the first page is still loading, so the count must stay
        // at 1.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("one request while the page is loading", 1, loadMoreCalls);

        // loadMoreComplete ends that load; the list is still at its end, so the next idle report
        // asks again.
        list.loadMoreComplete();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(2, loadMoreCalls);

        list.setNoMore(true);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("no request after the last page", 2, loadMoreCalls);
    }

    @Test
    public void aSlowPullDownStillOpensTheHeaderAndRefreshes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Rows(30));
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshCalls++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(200, 400));
        shadowOf(Looper.getMainLooper()).idle();

        // A slow finger: 2 px a move, less than the 3 px of drag that make one pixel of header.
        float y = 50;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, y, 0));
        // 150 moves of 2 px take y from 50 to 350: 300 px of drag, or about 100 px of header at 3
        // px of drag per pixel.
        for (int i = 0; i < 150; i++) {
            y += 2;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 100, y, 0));
        assertEquals(1, refreshCalls);
    }

    private static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are 100 px tall, which sets how many fit in the 400 px list.
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            // The empty body is there because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
