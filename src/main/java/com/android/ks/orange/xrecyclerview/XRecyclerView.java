package com.android.ks.orange.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter set on it is wrapped so that
 * position 0 is a refresh header (0 px high at rest, grown by dragging down at the top of the
 * list) and the last position is a load-more footer (0 px high unless loading or out of data).
 * The wrapped adapter's own positions are shifted by one inside this view.
 */
public class XRecyclerView extends RecyclerView {

    /** Callbacks for a refresh (pull down and release) and for the next page (scrolled to the end). */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = -10001;
    private static final int TYPE_LOAD_MORE_FOOTER = -10002;

    /** A drag of 3 px grows the header by 1 px. */
    private static final float DRAG_RATE = 3f;
    private static final int HEADER_HEIGHT_DP = 60;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    private static final int FOOTER_LOADING = 0;
    private static final int FOOTER_COMPLETE = 1;
    private static final int FOOTER_NO_MORE = 2;

    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private final AdapterDataObserver dataObserver = new DataObserver();

    private boolean pullRefreshEnabled = true;
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    private int refreshState = STATE_NORMAL;
    private float lastY = -1;
    /** Fraction of a pixel of drag not yet applied to the header height. */
    private float pullRemainder;

    private LinearLayout headerView;
    private ImageView arrowView;
    private ProgressBar headerProgress;
    private TextView headerText;
    /** Header height while refreshing; pulling past it arms the refresh. */
    private int headerHeight;
    private ValueAnimator headerAnimator;

    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerText;
    private View footerView;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
        initFooter(context);
    }

    private void initHeader(Context context) {
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (HEADER_HEIGHT_DP * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        arrowView = new ImageView(context);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setPadding((int) (10 * density), 0, 0, 0);
        content.addView(arrowView);
        content.addView(headerProgress);
        content.addView(headerText);

        // The container's height is the visible part of the header; the content keeps its full
        // height and sits at the container's bottom edge, so it slides in from above.
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setRefreshState(STATE_NORMAL);
    }

    private void initFooter(Context context) {
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);

        // With the content GONE the wrap_content container measures 0 px, so an idle footer takes
        // no room at the end of the list.
        LinearLayout container = new LinearLayout(context);
        container.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView = container;
        setFooterState(FOOTER_COMPLETE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Kept for the callers' setup code. The style numbers select indicator animations of the
     * original widget; both indicators here are the platform's small spinner.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /** See {@link #setRefreshProgressStyle(int)}. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** Sets the arrow drawn in the header while it is being pulled. */
    public void setArrowImageView(int resId) {
        arrowView.setImageResource(resId);
    }

    /**
     * Shows the header in its refreshing state and calls onRefresh, as if the user had pulled
     * the list down. Does nothing while pull-to-refresh is disabled or no listener is set.
     */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            setRefreshState(STATE_REFRESHING);
            animateHeaderTo(headerHeight);
            loadingListener.onRefresh();
        }
    }

    /** Ends a refresh: the header says so briefly and then collapses. */
    public void refreshComplete() {
        if (refreshState == STATE_NORMAL) {
            return;
        }
        setRefreshState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateHeaderTo(0);
                setRefreshState(STATE_NORMAL);
            }
        }, 200);
    }

    /** Ends a load-more: the footer hides and the next scroll to the end may load again. */
    public void loadMoreComplete() {
        isLoadingData = false;
        setFooterState(FOOTER_COMPLETE);
    }

    /** With noMore set, the footer says there is nothing more and onLoadMore is not called. */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        setFooterState(noMore ? FOOTER_NO_MORE : FOOTER_COMPLETE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        adapter.registerAdapterDataObserver(dataObserver);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || isNoMore
                || refreshState == STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager too.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // The last real item is at itemCount - 2, just before the footer. A list that fits on
        // the screen has no further page to scroll to.
        if (layoutManager.getChildCount() > 0 && lastVisible >= itemCount - 2
                && itemCount > layoutManager.getChildCount()) {
            isLoadingData = true;
            setFooterState(FOOTER_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPull()) {
                    onPull(deltaY / DRAG_RATE);
                    // While the header is out, the drag resizes it instead of scrolling the list.
                    if (getHeaderVisibleHeight() > 0 && refreshState < STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            default:
                lastY = -1;
                if (canPull() && releaseHeader()) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The header is attached only while position 0 is on screen, i.e. the list is at its top. */
    private boolean canPull() {
        return pullRefreshEnabled && loadingListener != null && headerView.getParent() != null;
    }

    private void onPull(float delta) {
        if (getHeaderVisibleHeight() > 0 || delta > 0) {
            if (headerAnimator != null) {
                headerAnimator.cancel();
            }
            float target = Math.max(0f, getHeaderVisibleHeight() + pullRemainder + delta);
            setHeaderVisibleHeight((int) target);
            pullRemainder = target - (int) target;
            if (refreshState <= STATE_RELEASE_TO_REFRESH) {
                setRefreshState(getHeaderVisibleHeight() > headerHeight
                        ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** Settles the header after the finger lifts; returns true when a refresh starts. */
    private boolean releaseHeader() {
        boolean startRefresh = false;
        if (getHeaderVisibleHeight() > headerHeight && refreshState < STATE_REFRESHING) {
            setRefreshState(STATE_REFRESHING);
            startRefresh = true;
        }
        if (getHeaderVisibleHeight() > 0) {
            animateHeaderTo(refreshState == STATE_REFRESHING ? headerHeight : 0);
        }
        return startRefresh;
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = Math.max(0, height);
        headerView.setLayoutParams(lp);
    }

    private void animateHeaderTo(int height) {
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        headerAnimator = ValueAnimator.ofInt(getHeaderVisibleHeight(), height);
        headerAnimator.setDuration(300);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void setRefreshState(int state) {
        refreshState = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.animate().rotation(180).setDuration(180).start();
                headerProgress.setVisibility(View.GONE);
                headerText.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
            case STATE_DONE:
                arrowView.setVisibility(View.GONE);
                headerProgress.setVisibility(View.GONE);
                headerText.setText("刷新完成");
                break;
            default:
                arrowView.setVisibility(View.VISIBLE);
                arrowView.animate().rotation(0).setDuration(180).start();
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        switch (state) {
            case FOOTER_LOADING:
                footerContent.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText("正在加载...");
                break;
            case FOOTER_NO_MORE:
                footerContent.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText("没有更多了");
                break;
            default:
                footerContent.setVisibility(View.GONE);
                break;
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Puts the header before and the footer after the caller's items. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter<ViewHolder> inner;

        WrapAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
        }

        private boolean isInner(int position) {
            return position > 0 && position < getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return isInner(position) ? inner.getItemId(position - 1) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedViewHolder(headerView);
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new FixedViewHolder(footerView);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isInner(position)) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isInner(position)) {
                inner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) manager;
                GridLayoutManager.SpanSizeLookup current = gridManager.getSpanSizeLookup();
                // A lookup left by an earlier setAdapter is unwrapped, so items keep the
                // caller's own spans however often the adapter is replaced.
                GridLayoutManager.SpanSizeLookup itemLookup = current instanceof FullSpanLookup
                        ? ((FullSpanLookup) current).itemLookup : current;
                gridManager.setSpanSizeLookup(new FullSpanLookup(gridManager, itemLookup));
            }
        }

        /** Header and footer span the whole row; other items keep the spans they had. */
        private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {
            final GridLayoutManager gridManager;
            final GridLayoutManager.SpanSizeLookup itemLookup;

            FullSpanLookup(GridLayoutManager gridManager, GridLayoutManager.SpanSizeLookup itemLookup) {
                this.gridManager = gridManager;
                this.itemLookup = itemLookup;
            }

            @Override
            public int getSpanSize(int position) {
                return isInner(position) ? itemLookup.getSpanSize(position - 1)
                        : gridManager.getSpanCount();
            }
        }
    }

    /** Passes the caller's adapter notifications on, shifted past the header. */
    private class DataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    }
}
