/*
 * Shows the user's status list in a swipeable, draggable recycler and lets them reorder it or
 * delete custom statuses. SetData gets the list either from the passed params or from a first-page
 * fetch of 20 entries. It then builds the adapter, wires the recycler and shows the delete-all
 * button when any entry is modifiable. A drag swaps entries in mStatus and immediately sends the
 * whole order to the server. A swipe delete or the bulk delete from the bottom popup asks the
 * server first, and only on success removes entries and refreshes the adapter. mStatus,
 * mMenuAdapter and swipeMenuRecyclerView are shared by all of these paths, so SetData must have
 * run before any drag or delete.
 */
package cn.garmevio.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.message.customView.ListViewDecoration;
import cn.garmevio.message.swipe.Closeable;
import cn.garmevio.message.swipe.OnSwipeMenuItemClickListener;
import cn.garmevio.message.swipe.SwipeMenu;
import cn.garmevio.message.swipe.SwipeMenuCreator;
import cn.garmevio.message.swipe.SwipeMenuItem;
import cn.garmevio.message.swipe.SwipeMenuRecyclerView;
import cn.garmevio.message.swipe.touch.OnItemMoveListener;
import cn.garmevio.setting.adapter.MenuAdapter;
import cn.garmevio.setting.customView.dragandSwipeLV.DragListView;
import cn.garmevio.setting.customView.dragandSwipeLV.Menu;
import cn.garmevio.setting.customView.dragandSwipeLV.MenuItem;
import cn.garmevio.setting.customView.dragandSwipeLV.SlideAndDragListView;
import cn.garmevio.setting.customView.dragandSwipeLV.Utils;
import cn.garmevio.setting.entity.GetStatusListInfo;
import cn.garmevio.setting.site.EditStatusPageSite;
import cn.garmevio.setting.utils.SettingBiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditStatusPage extends IPage implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SlideAndDragListView.OnListItemLongClickListener, SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnListScrollListener, DragListView.OnDragListener {

    private Context mContext;
    private EditStatusPageSite mSite;
    private SlideAndDragListView mSlideListView;
    /**
     * Backing list for the page; drag, single delete and bulk delete all mutate it directly before
     * notifying mMenuAdapter.
     */
    private List<GetStatusListInfo.DataBean.ResultBean> mStatus;
    private TextView mTvDeletAll;
    private String TAG = "EditStatusPage";
    private LinearLayoutManager mLinearLayoutManager;
    private Menu mMenu;
    private Menu mMenu1;
    private List<Menu> mMenus;
    private PopupWindow popupSetWindow;
    private View popupSetView;
    /**
     * Handler passed to every SettingBiz call made with it here; setStatusOrder creates its own
     * instead.
     */
    private Handler mHandler = new Handler();
    private MenuAdapter mMenuAdapter;
    /**
     * Holds the right-hand swipe menu most recently built for a view of type 1; overwritten on
     * each such creation.
     */
    private SwipeMenu rightMenu;
    private int menuPosition = 0;
    private SwipeMenuItem deleteItem;
    private SwipeMenuItem cannotdelet;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;

    public EditStatusPage(Context context, BaseSite site) {
        super(context, site);
        mContext = context;
        mSite = (EditStatusPageSite) site;
        View view = LayoutInflater.from(context).inflate(R.layout.page_editstatus, null);
        initView(view);
        addView(view);
    }

    @Override
    public void SetData(HashMap<String, Object> params) {
        // The caller may pass a ready list under "status"; a null value falls through to the
        // server fetch below.
        mStatus = (List<GetStatusListInfo.DataBean.ResultBean>) params.get("status");
        if (mStatus != null) {
            mMenuAdapter = new MenuAdapter(mStatus);
            mMenuAdapter.setCancelStatusListener(cancelStatusCallBack);
            // Must run before setAdapter, because swipeMenuRecyclerView is only looked up inside
            // initUiAndListener and would still be null otherwise.
            initUiAndListener();
            swipeMenuRecyclerView.setAdapter(mMenuAdapter);
            // The button is made visible if at least one entry has modifiable "1"; it is never
            // hidden here, so it stays as laid out when none match.
            for (GetStatusListInfo.DataBean.ResultBean resultBean : mStatus) {
                String is_def = resultBean.getModifiable();
                if (!TextUtils.isEmpty(is_def) && is_def.equals("1")) {
                    mTvDeletAll.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Requests page 1 with a page size of 20, so only the first 20 statuses can appear
            // when no list was passed in.
            SettingBiz.getStatusList(mContext, 1, 20, mHandler, new RequestCallback<GetStatusListInfo>() {
                @Override
                public void callback(GetStatusListInfo info) {
                    if (info != null) {
                        // Code 0 is the success case and repeats the same setup as the passed-list
                        // branch; any other code only shows the server's message, and a null info
                        // does nothing.
                        switch (info.getData().getStatus().getCode()) {
                            case 0:
                                mStatus = info.getData().getResult();
                                mMenuAdapter = new MenuAdapter(mStatus);
                                mMenuAdapter.setCancelStatusListener(cancelStatusCallBack);
                                initUiAndListener();
                                swipeMenuRecyclerView.setAdapter(mMenuAdapter);
                                for (GetStatusListInfo.DataBean.ResultBean resultBean : mStatus) {
                                    String is_def = resultBean.getModifiable();
                                    if (!TextUtils.isEmpty(is_def) && is_def.equals("1")) {
                                        mTvDeletAll.setVisibility(View.VISIBLE);
                                    }
                                }
                                break;
                            default:
                                Toast.makeText(mContext, info.getData().getStatus().getMsg(), Toast.LENGTH_SHORT).show();
                                break;

                        }
                    }
                }
            });
        }
    }

    /**
     * Configures the recycler with a vertical linear layout, divider decoration, swipe menu
     * creator, menu click listener and move listener; it also builds a fresh adapter over mStatus,
     * which SetData then replaces with its own.
     */
    public void initUiAndListener() {
        swipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
        swipeMenuRecyclerView.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(mContext));
        swipeMenuRecyclerView.setHasFixedSize(true);
        swipeMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeMenuRecyclerView.addItemDecoration(new ListViewDecoration(mContext, false));
        swipeMenuRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        swipeMenuRecyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        mMenuAdapter = new MenuAdapter(mStatus);
        mMenuAdapter.setCancelStatusListener(cancelStatusCallBack);
        swipeMenuRecyclerView.setOnItemMoveListener(onItemMoveListener);// 监听拖拽，更新UI。
    }

    /**
     * Builds each row's swipe menus from its view type; rows with any other type get no menu item
     * at all.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Delete button width comes from the x100 dimension; height fills the row.
            int width = getResources().getDimensionPixelSize(R.dimen.x100);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            switch (viewType) {
                // Type 1 rows get a red "删除" (delete) button on the right side.
                case 1:
                    deleteItem = new SwipeMenuItem(mContext).setBackgroundDrawable(R.color.edit_tip_red)
                            .setText("删除")
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(deleteItem);
                    rightMenu = swipeRightMenu;
                    break;
                // Type 0 rows get an empty item of width 0, so a swipe opens nothing visible and
                // the row cannot be deleted by swiping.
                case 0:
                    cannotdelet = new SwipeMenuItem(mContext).setBackgroundDrawable(R.color.edit_tip_red)
                            .setText("")
                            .setTextColor(Color.WHITE)
                            .setWidth(0)
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(cannotdelet);
                    break;
            }
        }
    };

    /**
     * When a touched view's tag is an Integer, that value is used as the position to start
     * dragging in mSlideListView; returning false lets the touch continue to other handlers.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Object object = v.getTag();
            if (object != null && object instanceof Integer) {
                mSlideListView.startDrag((int) object);
            }
            return false;
        }
    };

    /**
     * Closes the open menu first, then deletes only for direction -1; clicks from any other
     * direction just close the menu.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // 关闭菜单；
            closeable.smoothCloseMenu();
            if (direction == -1) {
                deleteUserStatus(adapterPosition);
            }
        }
    };

    /**
     * Handles drag steps from the recycler; returning true tells it the move was applied here.
     */
    private OnItemMoveListener onItemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // 当Item被拖拽的时候；
            Collections.swap(mStatus, fromPosition, toPosition);

            //传递排序 status 数组,更新自定义状态顺序
            setStatusOrder(mStatus);
            // Notifying after the swap keeps the adapter's view positions in step with mStatus;
            // for a drag from 2 to 3, entries 2 and 3 trade places and the row animates between
            // them.
            mMenuAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;// 我们自己处理
        }

        @Override
        public void onItemDismiss(int position) {
        }
    };

    /**
     * Adapter callbacks: a cancel click opens the row's right menu, and a long press starts a drag
     * of that holder.
     */
    MenuAdapter.CancelStatusCallBack cancelStatusCallBack = new MenuAdapter.CancelStatusCallBack() {
        @Override
        public void callback(int position) {
            swipeMenuRecyclerView.smoothOpenRightMenu(position);
        }

        @Override
        public void longClick(MenuAdapter.DefaultViewHolder holder) {
            swipeMenuRecyclerView.startDrag(holder);
        }

        @Override
        public void closeMenu(MenuAdapter.DefaultViewHolder holder) {
        }
    };

    /**
     * Builds two SlideAndDragListView menus into mMenus: type 0 with a wide "不可删除" (cannot delete)
     * item and type 1 with a red "删除" (delete) item, both on direction -1.
     */
    public void initMenu() {
        mMenus = new ArrayList<>();
        // 不可删除选项卡
        mMenu = new Menu(true, true, 0);
        mMenu.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.x690))
                .setBackground(Utils.getDrawable(mContext, R.color.upload_btn_color))
                .setText("不可删除")
                .setDirection(-1)
                .setTextColor(Color.BLACK)
                .setTextSize(14)
                .build());
        mMenus.add(mMenu);
        // 删除选项卡
        mMenu1 = new Menu(true, true, 1);
        // Width is the x60 dimension plus 100 pixels.
        mMenu1.addItem(new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.x60) + 100)
                .setBackground(Utils.getDrawable(mContext, R.color.edit_tip_red))
                .setText("删除")
                .setDirection(-1)
                .setTextColor(Color.WHITE)
                .setTextSize(14)
                .build());
        mMenus.add(mMenu1);
    }

    // 长按监听
    @Override
    public void onListItemLongClick(View view, int position) {

    }

    //拖拽监听
    @Override
    public void onDragViewStart(int position) {

    }

    @Override
    public void onDragViewMoving(int position) {

    }

    /**
     * When a drag is released, the current order of mStatus is sent to the server.
     */
    @Override
    public void onDragViewDown(int position) {
        mSlideListView.getAdapter().getCount();
        setStatusOrder(mStatus);
    }

    // 点击事件监听
    @Override
    public void onListItemClick(View v, int position) {

    }

    // 滑动监听
    @Override
    public void onSlideOpen(View view, View parentView, int position, int direction) {

    }

    @Override
    public void onSlideClose(View view, View parentView, int position, int direction) {

    }

    /**
     * Returns a code to SlideAndDragListView chosen from direction and button: direction -1 with
     * button 0 deletes the item and returns 1, direction -1 with button 1 returns 2, direction 1
     * with button 1 returns 1, and every other pair returns 0.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        Log.i(TAG, "onMenuItemClick" + "   " + itemPosition + "   " + buttonPosition + "   " + direction);
        int result = 0;
        switch (direction) {
            case 1:

                switch (buttonPosition) {
                    case 1:
                        result = 1;
                        break;
                }
                break;
            case -1:
                switch (buttonPosition) {
                    case 0:
                        deleteUserStatus(itemPosition);
                        result = 1;
                        break;
                    case 1:
                        result = 2;
                        break;
                }
                break;
        }
        return result;
    }

    @Override
    public void onItemDelete(View view, int position) {
        // Subtracts the list's header count to turn a list position into an index in mStatus; with
        // one header, position 3 removes mStatus entry 2.
        mStatus.remove(position - (mSlideListView.getHeaderViewsCount()));
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:    // 开始滚动

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:     // 停止滚动
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滚动
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Both the system back action and the on-screen back button hand navigation to the site.
     */
    @Override
    public void onBack() {
        mSite.onBack();
    }

    /**
     * Wires the back and delete-all buttons to onClick and keeps the delete-all view so SetData
     * and deleteAllStatus can show or hide it.
     */
    private void initView(View view) {
        if (view != null) {
            mTvDeletAll = (TextView) view.findViewById(R.id.btn_deleteAll);
            mTvDeletAll.setOnClickListener(this);
            view.findViewById(R.id.btn_back).setOnClickListener(this);
            view.findViewById(R.id.btn_deleteAll).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                mSite.onBack();
                break;
            case R.id.btn_deleteAll:
                showStatuDelete();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Shows the bottom confirmation popup for deleting all custom statuses; the view and window
     * are created once and reused on later calls.
     */
    private void showStatuDelete() {
        if (popupSetView == null) {
            popupSetView = LayoutInflater.from(mContext).inflate(R.layout.popupowindow_status_delete_all, null);
        }

        if (popupSetWindow == null) {
            popupSetWindow = new android.widget.PopupWindow(popupSetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupSetWindow.setFocusable(true);
            popupSetWindow.setTouchable(true);
            popupSetWindow.setAnimationStyle(R.style.popup_invit_anim);
            popupSetWindow.setOutsideTouchable(true);
            // A background drawable with color 0 is transparent; it is set together with
            // outside-touchable so touches outside the popup can reach it.
            popupSetWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        final WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
        // Dims the activity window to 70% while the popup is up; both the outside-touch handler
        // and the dismiss listener set it back to 1.
        params.alpha = 0.7f;
        ((Activity) mContext).getWindow().setAttributes(params);
        popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);
        popupSetWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                switch (event.getAction()) {
                    // A touch outside the popup dismisses it, restores full window alpha and
                    // consumes the event; other touches return false and go on to the popup.
                    case MotionEvent.ACTION_OUTSIDE:
                        popupSetWindow.dismiss();
                        final WindowManager.LayoutParams param = ((Activity) mContext).getWindow().getAttributes();
                        param.alpha = 1f;
                        ((Activity) mContext).getWindow().setAttributes(param);
                        result = true;
                        break;
                }
                return result;
            }


        });

        popupSetWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                ((Activity) mContext).getWindow().setAttributes(params);
            }
        });

        // Shows the popup only if it is not already showing.
        if (!popupSetWindow.isShowing()) {
            popupSetWindow.showAtLocation(popupSetView, Gravity.BOTTOM, 0, 0);
        }
        View.OnClickListener setPopuoOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_cancel:
                        popupSetWindow.dismiss();
                        break;
                    case R.id.tv_deleteStatus:
                        // Joins the ids of modifiable entries with commas and counts them; ids 7
                        // and 9 give "7,9," and a count of 2.
                        String status_ids = "";
                        int count = 0;

                        if (mStatus != null) {
                            for (int i = 0; i < mStatus.size(); i++) {
                                String modifiable = mStatus.get(i).getModifiable();
                                if (!TextUtils.isEmpty(modifiable) && modifiable.equals("1")) {
                                    status_ids += mStatus.get(i).getSta_id() + ",";
                                    count++;
                                }
                            }
                        }

                        if (!(TextUtils.isEmpty(status_ids))) {
                            // Drops the trailing comma, so "7,9," becomes "7,9" before it is sent.
                            status_ids = status_ids.substring(0, status_ids.length() - 1);
                            deleteAllStatus(status_ids, count);
                        } else {
                            // With no modifiable entries, it tells the user there are no custom
                            // statuses and closes the popup without calling the server.
                            Toast.makeText(mContext, "你没有自定义状态", Toast.LENGTH_SHORT).show();
                            popupSetWindow.dismiss();
                        }
                        break;

                }
            }
        };

        popupSetView.findViewById(R.id.tv_deleteStatus).setOnClickListener(setPopuoOnclickListener);
        popupSetView.findViewById(R.id.tv_cancel).setOnClickListener(setPopuoOnclickListener);
    }

    /**
     * Deletes one status by its id with a count of 1; the local list changes only after the server
     * reports success.
     */
    public void deleteUserStatus(final int position) {
        String sta_id = mStatus.get(position).getSta_id();
        SettingBiz.deleteUserStatus(mContext, sta_id, 1, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if (info != null) {
                    // Success here is judged by the result field being 0, while deleteAllStatus
                    // checks the status code instead.
                    if (info.getData().getResult() == 0) {
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        // Removes by the position captured when the delete started; if info is
                        // null, nothing changes and no message is shown.
                        mMenuAdapter.remove(position);
                        mMenuAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Sends the joined id string and its count to the same delete call used for single deletes.
     */
    public void deleteAllStatus(String sta_ids, final int count) {
        SettingBiz.deleteUserStatus(mContext, sta_ids, count, mHandler, new RequestCallback<BaseEntityInfo>() {
            @Override
            public void callback(BaseEntityInfo info) {
                if (info != null) {
                    if (info.getData().getStatus().getCode() == 0) {
                        // After a successful bulk delete no custom status is left, so the
                        // delete-all button is hidden.
                        mTvDeletAll.setVisibility(View.GONE);
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();

                        // Removes every modifiable entry in place; stepping i back after a removal
                        // rechecks the entry that slid into that index. With [A(1), B(1), C(0)], A
                        // is removed at index 0, B then sits at 0 and is removed, and C is kept.
                        for (int i = 0; i < mStatus.size(); i++) {
                            String isDef = mStatus.get(i).getModifiable();
                            if ("1".equals(isDef)) {
                                mStatus.remove(i);
                                i--;
                            }
                        }
                        mMenuAdapter.notifyDataSetChanged();
                        // The popup is dismissed on both success and failure; a null info leaves
                        // it open.
                        popupSetWindow.dismiss();
                    } else {
                        Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                        popupSetWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Sends the full current order to the server; the list is copied before reversing, so the
     * caller's list keeps its order.
     */
    public void setStatusOrder(List<GetStatusListInfo.DataBean.ResultBean> status) {
        List<GetStatusListInfo.DataBean.ResultBean> statusParams = new ArrayList<>();

        statusParams.addAll(status);

        // 倒转列表顺序后再生成排序参数
        Collections.reverse(statusParams);

        // The request carries the stored user id and access token, and the count of entries in the
        // array.
        String user_id = FCTagMgr.GetTagValue(mContext, "user_id");
        String access_token = FCTagMgr.GetTagValue(mContext, "access_token");
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put("user_id", user_id);
            statusJson.put("access_token", access_token);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < statusParams.size(); i++) {
                JSONObject object2 = new JSONObject();
                object2.put("sta_id", statusParams.get(i).getSta_id());
                object2.put("order", i + 1);
                jsonArray.put(object2);
            }
            statusJson.put("status_array", jsonArray);
            statusJson.put("count", statusParams.size());

            // The server's reply is ignored, so a failed order update leaves the local order as
            // dragged with no message to the user.
            SettingBiz.setStatusOrder(mContext, statusJson, new Handler(), new RequestCallback<String>() {
                @Override
                public void callback(String info) {

                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the stack trace is printed and no request is sent.
            e.printStackTrace();
        }
    }
}
