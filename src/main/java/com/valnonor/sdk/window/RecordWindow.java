/*
 * Lists charge records page by page inside a ScrollView, filtered by source, and shows the
 * balance. The constructor binds the views, starts at page 1 with filter "1" and calls
 * loadRecords. The radio group switches the filter between "1" and "0" and restarts at page 1, and
 * reaching the bottom of the scroll view requests the next page. loadRecords keeps sourceFilter,
 * page and lastPage consistent with what the adapter shows. setListViewHeight stretches the list
 * to its full content height so the outer ScrollView does the scrolling.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.ChargeRecordReuslt;
import com.valnonor.sdk.domain.WindowMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ResultCallback;

import java.util.List;

public class RecordWindow extends BaseWindow {

    public ListView recordList;
    public RadioGroup filterGroup;
    public RadioButton firstRadio;
    public RadioButton secondRadio;
    public ScrollView scrollView;
    public RecordAdapter adapter;
    /**
     * Either "1" or "0". It is sent as the source filter and also decides the sign the adapter
     * puts on each amount.
     */
    public String sourceFilter;
    /**
     * The 1-based number of the last page requested.
     */
    public int page;
    /**
     * Set once a response's current page equals its last page. It stops further scroll loads until
     * the filter changes.
     */
    public boolean lastPage;
    public TextView balanceText;
    public TextView chargeButton;
    public String type = "1";
    public WindowMessage message;
    /**
     * Views are looked up here rather than in setupViews, which is left empty.
     */
    public RecordWindow(Context context,WindowMessage message,String type) {
        super(context);
        this.type = type;
        this.message = message;
        chargeButton = findViewByName("charge");
        recordList = findViewByName("list");
        filterGroup = findViewByName("RadG");
        firstRadio = findViewByName("rad1");
        secondRadio = findViewByName("rad2");
        scrollView = findViewByName("scroll");
        balanceText = findViewByName("ptb_number");
        findViewByName("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // swallow clicks on the window background
            }
        });
        lastPage = false;
        // Starts with no data; the first successful response fills it through setData.
        adapter = new RecordAdapter(null);
        recordList.setAdapter(adapter);
        sourceFilter = "1";
        page = 1;
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("1")) {
                    // The ChargeWindow's message passes only "1" on to this window's own message;
                    // any other string is dropped.
                    new ChargeWindow(context, new WindowMessage() {
                        @Override
                        public void sendmessage(String s) {
                            if(s.equals("1")){
                                message.sendmessage("1");
                            }
                        }
                    },"2");
                }else {
                    dismiss();
                }
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                ScrollView scrollView = (ScrollView) view;
                // The bottom is reached when scrollY equals content height minus viewport height,
                // for example 1500 - 600 = 900. The lastPage check stops requests once the final
                // page has loaded.
                if (scrollY == scrollView.getChildAt(0).getMeasuredHeight()-scrollView.getMeasuredHeight()
                && !isRapidClick() && !isLastPage() ) {
                    // page is raised before the request so loadRecords asks for the next page. A
                    // failed request lowers it again.
                    nextPage();
                    reloadRecords();
                }
            }
        });
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the filter restarts from page 1 and clears lastPage, so paging works
                // again for the new list.
                if (checkedId == getFirstRadio().getId())
                    setSourceFilter("1");
                if (checkedId == getSecondRadio().getId())
                    setSourceFilter("0");
                setPage(1);
                setLastPage(false);
                reloadRecords();
            }
        });
        loadRecords();
    }
    @Override
    public void setupViews() {

    }
    private boolean isLastPage() {
        return lastPage;
    }
    private void nextPage() {
        page ++;
    }
    public final void loadRecords() {
        // A response for a filter that is no longer selected is dropped.
        final int requestPage = page;
        final String requestFilter = sourceFilter;
        ApiClient.getInstance().getChargeRecords("" + page, sourceFilter, new ResultCallback<ChargeRecordReuslt>() {
            @Override
            public void onSuccess(ChargeRecordReuslt result) {
                if (result.getCode() == 20000 && requestFilter.equals(getSourceFilter())) {
                    getBalanceText().setText(result.getBalance());
                    // Page 1 replaces the list, and later pages are appended, so page 2's rows
                    // follow page 1's.
                    if (requestPage == 1) {
                        getAdapter().setData(result.getData().getData());
                    }else {
                        getAdapter().getData().addAll(result.getData().getData());
                        getAdapter().notifyDataSetChanged();
                    }
                    // With current_page 3 and last_page 3, lastPage becomes true and later bottom
                    // scrolls send nothing.
                    if (result.getData().getCurrent_page() == result.getData().getLast_page())
                        setLastPage(true);
                    // The height is recomputed after every change because the list sits in a
                    // ScrollView and is sized to show all rows.
                    setListViewHeight(getRecordList());
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed later page is asked for again on the next scroll to the bottom.
                if (requestFilter.equals(getSourceFilter()) && getPage() > 1) {
                    setPage(getPage() - 1);
                }
                showToast("网络异常");
            }
        });
    }
    private void reloadRecords() {
        loadRecords();
    }

    public ListView getRecordList() {
        return recordList;
    }

    public class RecordAdapter extends BaseListAdapter<ChargeRecordReuslt.DataDTO.DataDTO1> {

        public RecordAdapter(List<ChargeRecordReuslt.DataDTO.DataDTO1> data) {
            super(data, "item_charge_record");
        }

        @Override
        public void convert(ViewHolder holder, ChargeRecordReuslt.DataDTO.DataDTO1 data) {
            // Sources "0", "1" and "2" each pick an icon; any other value sets none.
            switch (data.getSource()) {
                case "0":
                    holder.setImage("icon","icon_window_wx1");
                    break;
                case "1":
                    holder.setImage("icon","icon_window_zfb");
                    break;
                case "2":
                    holder.setImage("icon","icon_window_ytb");
                    break;
            }
            holder.setText("title",data.getRoad()).setText("time",data.getCreatetime());
            // The sign follows the current filter, not the row: filter "0" shows 5 as "-5", and
            // filter "1" shows it as "+5".
            if(getSourceFilter().equals("0"))
                holder.setText("number","-" +data.getNum());
            else
                holder.setText("number","+" +data.getNum());
        }
    }
    /**
     * Measures every row unconstrained with measure(0, 0), sums the heights and adds one divider
     * between each pair of rows. Three rows of 120 px with a 2 px divider give 364 px. The method
     * returns without change when no adapter is set. Any exception, including a failed cast to
     * RecordAdapter, leaves the height as it was.
     */
    public static void setListViewHeight(ListView listView) {
        try {

            RecordAdapter adapter = (RecordAdapter) listView.getAdapter();
            if (adapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int dividerHeight = listView.getDividerHeight();
            params
                    .height = totalHeight
                    + (dividerHeight * Math.max(0, adapter.getCount() - 1));

            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }
    public RadioButton getFirstRadio() {
        return firstRadio;
    }

    public RadioButton getSecondRadio() {
        return secondRadio;
    }

    public RecordAdapter getAdapter() {
        return adapter;
    }

    public String getSourceFilter() {
        return sourceFilter;
    }

    public void setSourceFilter(String sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Returns the value it was given.
     */
    public boolean setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
        return lastPage;
    }

    public TextView getBalanceText() {
        return balanceText;
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_charge_record";
    }
}
