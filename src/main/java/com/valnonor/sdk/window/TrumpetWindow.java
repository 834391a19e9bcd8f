/*
 * Shows the current account's trumpet list and lets the user rename an entry, add one, switch the
 * login to an entry, or log out. setupViews binds the layout views, installs a TrumpetAdapter that
 * starts empty, wires the click handlers and starts the first loadTrumpetList request. Add and
 * rename go from a dialog through the static helpers to ApiClient. When getZ() of the reply is
 * 20000 the list is reloaded, which replaces the adapter data and resizes the ListView to fit
 * every row. UConstants.USERNAME and USERID carry the logged-in user: the adapter reads them to
 * mark the current entry, and switching overwrites them.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.adapter.BaseListAdapter;
import com.valnonor.sdk.domain.LoginCallback;
import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.domain.TrumpetListResult;
import com.valnonor.sdk.ui.Dialog;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;
import com.valnonor.sdk.util.UConstants;

import java.util.List;

public class TrumpetWindow extends BaseWindow {
    /**
     * These are assigned in setupViews and stay null until it has run.
     */
    public TextView addButton,nowTrumpetText;
    public ListView listView;
    public TrumpetAdapter adapter;

    public TrumpetWindow(Context context) {
        super(context);
    }

    /**
     * The static helpers below take the window explicitly and only call the matching instance
     * member; the anonymous callbacks pass TrumpetWindow.this to them.
     */
    public static TrumpetAdapter getAdapter(TrumpetWindow trumpetWindow) {
        return trumpetWindow.adapter;
    }

    /**
     * Sizes the ListView to show every row at once. Each row is measured unconstrained and the
     * heights are summed, with one divider between each pair of rows. For example, 3 rows of 60px
     * with 2px dividers give 180 + 2*2 = 184, and an empty list gives 0. Any exception, including
     * a failed cast when the adapter is not a TrumpetAdapter, is swallowed and the height is left
     * unchanged.
     */
    public static void fitListViewHeight(ListView listView) {
            try {
                // 获取ListView对应的Adapter
                TrumpetAdapter listAdapter = (TrumpetAdapter) listView.getAdapter();
                if(listAdapter != null) {
                    int totalHeight = 0;
                    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                        View listItem = listAdapter.getView(i, null, listView);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    int dividerHeight = listView.getDividerHeight();
                    params.height = totalHeight + (dividerHeight * Math.max(0, listAdapter.getCount() - 1));
                    listView.setLayoutParams(params);
                }
            }catch (Exception e) {}

    }

    public static void openChangeNameDialog(TrumpetWindow trumpetWindow, String id) {
        trumpetWindow.showChangeNameDialog(id);
    }

    public static void renameTrumpet(TrumpetWindow trumpetWindow, String id, String name) {
        trumpetWindow.requestRenameTrumpet(id, name);
    }

    public static void openAddTrumpetDialog(TrumpetWindow trumpetWindow) {
        trumpetWindow.showAddTrumpetDialog();
    }

    public static void addTrumpet(TrumpetWindow trumpetWindow, String name) {
        trumpetWindow.requestAddTrumpet(name);
    }

    public static ListView getListView(TrumpetWindow trumpetWindow) {
        return trumpetWindow.listView;
    }

    public static void refreshTrumpetList(TrumpetWindow trumpetWindow) {
        trumpetWindow.loadTrumpetList();
    }

    /**
     * The getB() text of the reply is shown as a toast whatever getZ() is, and only a getZ() of
     * 20000 reloads the list; a failed request just shows the network-error toast.
     */
    public final void requestAddTrumpet(String name) {
        ApiClient.getInstance().addTrumpet(name, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                showToast(result.getB());
                if(result.getZ() == 20000){
                    refreshTrumpetList(TrumpetWindow.this);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }

    /**
     * Follows the same flow as requestAddTrumpet, sending the entry id along with the new name.
     */
    public final void requestRenameTrumpet(String id, String name) {
        ApiClient.getInstance().renameTrumpet(id, name, new ResultCallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                showToast(result.getB());
                if(result.getZ() == 20000){
                    refreshTrumpetList(TrumpetWindow.this);
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }
    @Override
    public String getLayoutName() {
        return "valnonor_window_trumpet";
    }
    /**
     * Asks for a new name for the given id. Sure rejects an empty field with a toast and keeps the
     * dialog open; otherwise it sends the rename and dismisses. Whitespace-only text is not empty
     * and is sent as is.
     */
    public final void showChangeNameDialog(String id) {
        Dialog dialog = new Dialog(context)
                .build()
                .setLayout("dialog_trumpet_change_name")
                .setButton("cancle", new Dialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .setButton("sure", new Dialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        EditText edit_text = dialog.findViewByName("edit");
                        if(edit_text.getText().toString().equals("")){
                            showToast("请输入小号名");
                        }else {
                            renameTrumpet(TrumpetWindow.this, id,edit_text.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
        // The watcher is attached after show() and works on the same "edit" field that the Sure
        // button reads.
        EditText text = dialog.findViewByName("edit");
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps input at 4 characters: typing a fifth, as in "abcde", shows a toast, cuts
                // the text to "abcd" and puts the cursor at 4. The setText here fires
                // afterTextChanged again, but the length is then 4, so it stops.
                if (text.getText().toString().length() > 4) {
                    Toast.makeText(context, "输入已至上限", Toast.LENGTH_SHORT).show();
                    text.setText(text.getText().toString().substring(0, 4));
                    text.setSelection(4);
                }
            }
        });
    }
    /**
     * The adapter and its clickable child names are set up before the list request, which is
     * started last so that the handlers already exist when rows arrive.
     */
    @Override
    public void setupViews() {
        addButton = findViewByName("add_trumpet");
        listView = findViewByName("list");
        // Starts with a null list; rows appear only after a successful loadTrumpetList.
        adapter = new TrumpetAdapter(null);
        listView.setAdapter(adapter);
        nowTrumpetText=findViewByName("now_trumpet");
        // Clicks on these named child views reach the item listener with the child view, which is
        // identified below by comparing its id with the resource id looked up by name.
        adapter.setClickableViews("change_name","switch1");
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, View view, int position) {
                // Both checks run on every click, and each one does a fresh MResource lookup.
                if (view.getId() ==
                        MResource.getViewId(context, "change_name")) {
                    // 修改小号
                    openChangeNameDialog(TrumpetWindow.this, getAdapter(TrumpetWindow.this).getItem(position).getId() + "");
                }
                if (view.getId() ==
                        MResource.getViewId(context, "switch1")) {
                    // 切换小号
                    LoginCallback callback = new LoginCallback();
                    // Every field comes from the clicked row's item. The globals are updated
                    // before switchuser is called, so they already name the new account when it
                    // runs, and every window is removed afterwards.
                    callback.username = getAdapter(TrumpetWindow.this).getItem(position).getUsername();
                    callback.id = getAdapter(TrumpetWindow.this).getItem(position).getId();
                    callback.uuid = getAdapter(TrumpetWindow.this).getItem(position).getUuid();
                    callback.sign = getAdapter(TrumpetWindow.this).getItem(position).getSign();
                    UConstants.USERID=callback.id+"";
                    UConstants.USERNAME=callback.username;
                    ValnonorSDKManager.getInstance().getLogoutListener().switchuser(callback);
                    UConstants.removeAllWindows();
                }
            }
        });
        // Looks up add_trumpet again rather than using addButton; both come from the same lookup
        // by name.
        findViewByName("add_trumpet").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddTrumpetDialog(TrumpetWindow.this);
            }
        });
        // Windows are removed with removeAllWindows1 before logout is requested.
        findViewByName("re_logout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UConstants.removeAllWindows1();
               ValnonorSDKManager.getInstance().logout();
            }
        });
        // Set only here from UConstants.USERNAME; nothing in this class updates it afterwards, not
        // even after a rename.
        nowTrumpetText.setText("当前登录:"+UConstants.USERNAME);
        loadTrumpetList();
    }
    /**
     * Rows use the item_window_trumpet layout, and convert fills each row's name and sets or
     * clears its "now" check mark.
     */
    public class TrumpetAdapter extends BaseListAdapter<TrumpetListResult.DataDTO> {

        public TrumpetAdapter(List<TrumpetListResult.DataDTO> list) {
            super(list,"item_window_trumpet");
        }

        @Override
        public void convert(ViewHolder vh, TrumpetListResult.DataDTO item) {
            vh.setText("trumpet_name", item.getUsername());
            // Matching is by username, so UConstants.USERNAME must be non-null here. Only the
            // current account's "now" is checked.
            if(UConstants.USERNAME.equals(item.getUsername())) {
                // 当前登录
                vh.setChecked("now", true);
            } else {
                vh.setChecked("now", false);
            }
        }
    }
    /**
     * Only code 20000 replaces the data. Other codes leave the previous list on screen without any
     * message; a network failure leaves it with a toast.
     */
    public final void loadTrumpetList() {
        ApiClient.getInstance().getTrumpetList(new ResultCallback<TrumpetListResult>() {
            @Override
            public void onSuccess(TrumpetListResult result) {
                if(result.getCode() == 20000) {
                    // 列表数据
                    getAdapter(TrumpetWindow.this).setData(result.getData());
                    fitListViewHeight(getListView(TrumpetWindow.this));

                }
            }

            @Override
            public void onError(Exception e) {
                showToast("网络异常");
            }
        });
    }
    /**
     * Follows the same pattern as showChangeNameDialog, with the et_add field, the tv_sure and
     * tv_cancle buttons and the same 4-character cap; Sure calls addTrumpet.
     */
    public final void showAddTrumpetDialog() {
        Dialog dialog = new Dialog(context)
                .build()
                .setLayout("dialog_addtrumpet")
                .setButton("tv_cancle", new Dialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                })
                .setButton("tv_sure", new Dialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        EditText edit_text = dialog.findViewByName("et_add");
                        if(edit_text.getText().toString().equals("")){
                            showToast("请输入小号名");
                        }else {
                            addTrumpet(TrumpetWindow.this,edit_text.getText().toString());
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
        EditText text = dialog.findViewByName("et_add");
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Truncates the same way as the rename dialog; pasting "abcdefg" leaves "abcd".
                if (text.getText().toString().length() > 4) {
                    Toast.makeText(context, "输入已至上限", Toast.LENGTH_SHORT).show();
                    text.setText(text.getText().toString().substring(0, 4));
                    text.setSelection(4);
                }
            }
        });
    }

}
