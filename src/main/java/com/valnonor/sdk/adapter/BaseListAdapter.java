package com.valnonor.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.List;

/**
 * List adapter over a list of items, each shown in the item layout named in the constructor and
 * bound by convert. Data may be null, which shows no rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** A tap on one of the views named in setClickableViews. */
    public interface OnItemClickListener {
        void onItemClick(BaseListAdapter adapter, View view, int position);
    }

    /** A tap on a whole row. */
    public interface OnRowClickListener {
        void onRowClick(BaseListAdapter adapter, View view, int row);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private List<T> data;
    private final String layoutName;
    private String[] clickableViews = new String[0];
    private OnItemClickListener itemClickListener;
    private OnRowClickListener rowClickListener;
    /** A load-more call is waiting for its data. */
    private boolean loading;
    private boolean noMoreData;

    public BaseListAdapter(List<T> data, String layoutName) {
        this.data = data;
        this.layoutName = layoutName;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * New data starts paging again.
     */
    public void setData(List<T> data) {
        this.data = data;
        noMoreData = false;
        notifyDataSetChanged();
    }

    /**
     * Rows added to getData() end the waiting load-more call.
     */
    @Override
    public void notifyDataSetChanged() {
        loading = false;
        super.notifyDataSetChanged();
    }

    public void setClickableViews(String... viewNames) {
        clickableViews = viewNames;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnRowClickListener(OnRowClickListener listener) {
        rowClickListener = listener;
    }

    /**
     * Calls the listener once when listView shows its last row, and again only after new data.
     */
    public void setLoadMoreListener(ListView listView, final OnLoadMoreListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !noMoreData) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    /**
     * The load-more call failed: the next time listView shows its last row, it is called again.
     */
    public void onLoadMoreFailed() {
        loading = false;
    }

    /**
     * The last page has come: no more load-more calls until new data is set.
     */
    public void onNoMoreData() {
        noMoreData = true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(MResource.getLayoutId(parent.getContext(), layoutName), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        convert(holder, getItem(position));
        for (String name : clickableViews) {
            holder.getView(name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(BaseListAdapter.this, v, position);
                }
            });
        }
        if (rowClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowClickListener.onRowClick(BaseListAdapter.this, v, position);
                }
            });
        }
        return convertView;
    }

    /**
     * One row's views, found by name.
     */
    public static class ViewHolder {
        private final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }

        public View getView(String viewName) {
            return itemView.findViewById(MResource.getViewId(itemView.getContext(), viewName));
        }

        public ViewHolder setText(String viewName, CharSequence text) {
            ((TextView) getView(viewName)).setText(text);
            return this;
        }

        public ViewHolder setBackgroundName(String viewName, String drawableName) {
            getView(viewName).setBackgroundResource(MResource.getIdByName(itemView.getContext(), "drawable", drawableName));
            return this;
        }

        public ViewHolder setImage(String viewName, String drawableName) {
            ((ImageView) getView(viewName)).setImageResource(MResource.getIdByName(itemView.getContext(), "drawable", drawableName));
            return this;
        }

        public ViewHolder setEnabled(String viewName, boolean enabled) {
            getView(viewName).setEnabled(enabled);
            return this;
        }

        /**
         * Hidden views are GONE.
         */
        public ViewHolder setVisible(String viewName, boolean visible) {
            getView(viewName).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public ViewHolder setChecked(String viewName, boolean checked) {
            ((Checkable) getView(viewName)).setChecked(checked);
            return this;
        }
    }
}
