/*
 * Lists deals from ApiClient.getDeals page by page in one ListView, filtered by the search text
 * and ordered by a sort code chosen in a popup. page, appliedSort and pendingSort are shared
 * state: load-more bumps page, while a search or a new sort resets it to 1 so the next reply
 * replaces the rows instead of appending. The popup only records pendingSort; its dismiss listener
 * copies it to appliedSort and reloads when it differs. Rows open a detail page by id, and three
 * header links open fixed pages through AppUtils.openPage.
 */
package com.valnonor.sdk.window;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.DealResult;
import com.valnonor.sdk.ui.BaseView;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtils;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;
import com.valnonor.sdk.util.ScreenUtils;

import java.util.List;

public class DealWindow extends BaseView implements View.OnClickListener{

    public View rankView;
    public PopupWindow popupWindow;
    public TextView rankTypeView;

    public ListView dealList;

    public DealAdapter dealAdapter;
    /**
     * This is the 1-based page requested next. Load-more increments it before fetching, and a
     * failed later page decrements it again.
     */
    public int page = 1;

    /**
     * Sort code sent with every request: 0, 1 or 2, depending on the popup option last applied.
     */
    public int appliedSort = 0;

    /**
     * Sort picked in the popup but not yet sent; it is compared with appliedSort when the popup
     * closes.
     */
    public int pendingSort = 0;

    public EditText searchInput;

    public DealWindow(Activity context) {
        super(context);

        findViewByName("tv_zhuanyou").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPage(context, "bonus");
            }
        });
        findViewByName("tv_re").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPage(context, "transaction2");
            }
        });
        findViewByName("tv_deal").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPage(context, "transaction1");
            }
        });

        dealList = findViewByName("list");
        rankTypeView = findViewByName("rank_type");

        findViewByName("serch").setOnClickListener(this);
        searchInput = findViewByName("edit");
        // The keyboard's search action reuses the search button's click path, so page resets to 1.
        // Returning false lets the default editor handling continue.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    findViewByName("serch").performClick();
                }
                return false;
            }
        });

        rankTypeView.setOnClickListener(this);

        dealAdapter = new DealAdapter(null);
        dealList.setAdapter(dealAdapter);

        dealAdapter.setOnRowClickListener(new BaseListAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(BaseListAdapter adapter, View view, int row) {
                // The row index is read from the adapter's current list, so it matches the rows on
                // screen.
                AppUtils.openPage(context, "buy_detail&transform_id=" + dealAdapter.getData().get(row).getId());
            }
        });

        dealAdapter.setLoadMoreListener(dealList, new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the call so loadDeals captures the new value; for
                // example, 1 becomes 2 and page 2 is fetched with the current search text.
                page++;
                loadDeals(searchInput.getText().toString());
            }
        });



        // The first load uses page 1, an empty name and sort 0.
        loadDeals("");
    }

    @Override
    public String getLayoutName() {
        return "window_deal_view";
    }

    public void loadDeals(String name) {
        // A later page whose list a new search or sort has replaced since it was asked for is
        // dropped.
        final int requestPage = page;
        // Holds the current list reference, compared by identity in the callbacks to detect a list
        // that a newer page-1 reply has swapped in.
        final List<DealResult.DataData> shownList = dealAdapter.getData();
        ApiClient.getInstance().getDeals(name, appliedSort, page, new ResultCallback<DealResult>() {
            @Override
            public void onSuccess(DealResult data) {
                if (requestPage > 1 && dealAdapter.getData() != shownList) {
                    return;
                }
                if (data != null && data.getData() != null) {
                    // Page 1 replaces the rows, and later pages append in place and refresh.
                    // Page-1 replies skip the staleness check above, so each one replaces the
                    // list.
                    if (requestPage == 1) {
                        dealAdapter.setData(data.getData());
                    } else {
                        dealAdapter.getData().addAll(data.getData());
                        dealAdapter.notifyDataSetChanged();
                    }
                }
                // An empty or null list ends paging, on page 1 too. For example, page 4 returning
                // 0 items calls onNoMoreData and leaves the rows as they were. A null response
                // does neither.
                if (data != null && (data.getData() == null || data.getData().size() == 0)) {
                    dealAdapter.onNoMoreData();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed later page is asked for again on the next scroll to the last row.
                if (requestPage > 1 && dealAdapter.getData() == shownList) {
                    // For example, page 3 fails, page drops back to 2, and the next load-more asks
                    // for 3 again.
                    page--;
                    dealAdapter.onLoadMoreFailed();
                }
                // The toast is shown for every failure, page 1 and stale pages included.
                showToast("网络异常");
            }
        });
    }

    public void showRankPopup() {
        // The popup is built once, on first open. Its width is fixed to rankTypeView's width at
        // that moment, and the three option listeners are wired only here.
        if (popupWindow == null) {
            rankView = LayoutInflater.from(context).inflate(MResource.getLayoutId(context, "deal_rank_view"), null);
            popupWindow = new PopupWindow(rankView, rankTypeView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);


            TextView tvNew = rankView.findViewById(MResource.getIdByName(context, "id", "tv_new"));
            TextView tvValuesDown = rankView.findViewById(MResource.getIdByName(context, "id", "tv_values_down"));
            TextView tvNewUp = rankView.findViewById(MResource.getIdByName(context, "id", "tv_new_up"));

            tvNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option highlights itself, resets the other two, sets pendingSort
                    // (tv_new 0, tv_values_down 1, tv_new_up 2) before the dismiss that applies
                    // it, and updates the label.
                    tvValuesDown.setTextColor(Color.parseColor("#545454"));
                    tvValuesDown.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tvNewUp.setTextColor(Color.parseColor("#545454"));
                    tvNewUp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                    tvNew.setTextColor(Color.parseColor("#F5A620"));
                    tvNew.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));

                    pendingSort = 0;
                    popupWindow.dismiss();
                    rankTypeView.setText(tvNew.getText().toString());
                }
            });
            tvValuesDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvNew.setTextColor(Color.parseColor("#545454"));
                    tvNew.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tvNewUp.setTextColor(Color.parseColor("#545454"));
                    tvNewUp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                    tvValuesDown.setTextColor(Color.parseColor("#F5A620"));
                    tvValuesDown.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));

                    pendingSort = 1;
                    popupWindow.dismiss();
                    rankTypeView.setText(tvValuesDown.getText().toString());

                }
            });
            tvNewUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvValuesDown.setTextColor(Color.parseColor("#545454"));
                    tvValuesDown.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    tvNew.setTextColor(Color.parseColor("#545454"));
                    tvNew.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                    tvNewUp.setTextColor(Color.parseColor("#F5A620"));
                    tvNewUp.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#22DAC50E")));
                    pendingSort = 2;
                    popupWindow.dismiss();
                    rankTypeView.setText(tvNewUp.getText().toString());

                }
            });
        }

        // These settings and the dismiss listener are applied on every open; outside touch plus a
        // background drawable lets a tap outside dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = MResource.getDrawable(context, "valnonor_ic_down");
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rankTypeView.setCompoundDrawables(null, null, drawable, null);
                // Dismissing without a choice, or picking the sort already applied, skips the
                // reload. For example, with applied 0 and option 2 picked, appliedSort becomes 2,
                // page becomes 1 and the list is fetched with the current search text.
                if (pendingSort != appliedSort) {
                    appliedSort = pendingSort;
                    page = 1;
                    loadDeals(searchInput.getText().toString());
                }
            }
        });

        // The label shows an up arrow while the popup is open; the dismiss listener restores the
        // down arrow.
        Drawable drawable = MResource.getDrawable(context, "valnonor_ic_top");
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rankTypeView.setCompoundDrawables(null, null, drawable, null);
        // The popup drops 10 dp below the label, converted to pixels for the current screen.
        popupWindow.showAsDropDown(rankTypeView, 0, ScreenUtils.dp2px(context, 10));
    }

    @Override
    public void onClick(View v) {
        if (rankTypeView == v) {
            showRankPopup();
        } else if (v == findViewByName("serch")) {
            page = 1;
            loadDeals(searchInput.getText().toString());
        }
    }

    public class DealAdapter extends BaseListAdapter<DealResult.DataData> {
        public DealAdapter(List<DealResult.DataData> datas) {
            super(datas, "item_deal");
        }

        @Override
        public void convert(ViewHolder helper, DealResult.DataData item) {
            ImageView iv = (ImageView) helper.getView("icon");
            // The image from the item's URL goes into the row's icon view.
            AppUtils.loadImage(item.getImage(), iv, 2);

            // content joins the game and server names with "|", for example "A|S1"; hint and
            // values show the amounts as returned.
            helper.setText("title", item.getTitle())
                    .setText("content", item.getGame_name() + "|" + item.getServer_name())
                    .setText("hint", "已消费" + item.getAccumulated_recharge() + "元")
                    .setText("values", item.getSell_price() + "");
        }
    }


}
