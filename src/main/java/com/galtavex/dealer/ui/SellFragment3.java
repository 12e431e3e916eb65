/*
 * Builds a sell-listing form where the user picks a book series, grade, subject, press and volume
 * count from server-filled dropdowns, enters a quantity and a discount, and then posts the listing
 * as a new one or as an edit. onClick opens a fresh PopupWindow through showMenuPopup, and
 * loadMenuRunnable fills its list on the TaskExecutor. Each network Runnable hands its JSON to a
 * handle*Response method, which turns the server code into a Message for messageHandler, and only
 * messageHandler changes the views. The selected ids live in String fields where "0" means nothing
 * is chosen. menuType records which of the five dropdowns is active, so the request, the item
 * click and the reply all act on the same level. Selections must be made in order, because each
 * dropdown and the publish button check that every earlier level is set.
 */
package com.galtavex.dealer.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.PopMenuAdapter;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the five selector rows, the publish button and the popup's
 * cancel text, all routed through onClick by view id.
 */
public class SellFragment3 extends Fragment implements View.OnClickListener {

    private LinearLayout bookLayout, gradeLayout, subjectLayout, pressLayout, editionLayout;
    /**
     * Anchor rows that each popup drops down below, one per selector level, matched by case in
     * onClick.
     */
    private RelativeLayout bookLine, gradeLine, subjectLine, pressLine, editionLine;
    private EditText discountInput, numInput;
    private TextView bookText, gradeText, subjectText, editionText, pressText;
    private Button publishButton;
    /**
     * Inflated in onCreateView; initViews looks up every other view from it, so it must be set
     * first.
     */
    private View rootView;
    private PopupWindow popupWindow;

    /**
     * Selected id for each level, sent as request parameters; "0" is the unselected value that
     * onClick checks before opening later menus or publishing; disId holds the subject choice and
     * countId holds the volume-count choice shown in editionText.
     */
    private String bookId = "0";
    private String gradeId = "0";
    private String disId = "0";
    private String countId = "0";
    private String pressId = "0";
    private String sellStatusId = "0";
    private String sellTypeId = "0";
    private String sellModeId = "1";
    /**
     * Set from the launching intent, then replaced by the id in the detail reply; sent as "id" to
     * both the detail and update endpoints.
     */
    private String sellId; //修改文章时候需要此id
    private String bookName;
    private Boolean isEditMode = false; //是否为修改文章模式

    /**
     * 1 book, 2 grade, 3 subject, 4 press, 5 volume count; written in onClick before showMenuPopup
     * and read later on the executor thread, in the item click and in messageHandler, so a reply
     * is interpreted by whichever menu was opened last.
     */
    private int menuType;
    private ListView menuList;
    /**
     * Replaced with a new empty list on each showMenuPopup call; messageHandler appends loaded
     * items to whichever list is current.
     */
    private List<MenuModel> menuItems;
    private PopMenuAdapter menuAdapter;

    /**
     * 初始化视图
     */
    private void initViews() {
        // Every selector row, label and input used later by onClick and messageHandler is looked
        // up here, so this must run after rootView is inflated and before any click or reply
        // arrives.
        bookLine = (RelativeLayout) rootView.findViewById(R.id.re_sell_line);
        gradeLine = (RelativeLayout) rootView.findViewById(R.id.re_sell_line2);
        subjectLine = (RelativeLayout) rootView.findViewById(R.id.re_sell_line3);
        pressLine = (RelativeLayout) rootView.findViewById(R.id.re_sell_line4);
        editionLine = (RelativeLayout) rootView.findViewById(R.id.re_sell_line5);

        bookLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_book);
        gradeLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_grade);
        subjectLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_subject);
        pressLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_pressed);
        editionLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_subjecton);

        publishButton = (Button) rootView.findViewById(R.id.btn_sell_fabu);
        discountInput = (EditText) rootView.findViewById(R.id.et_sell_dis);
        numInput = (EditText) rootView.findViewById(R.id.et_sell_num);

        bookText = (TextView) rootView.findViewById(R.id.tv_sell_book);
        gradeText = (TextView) rootView.findViewById(R.id.tv_sell_grade);
        subjectText = (TextView) rootView.findViewById(R.id.tv_sell_subject);
        editionText = (TextView) rootView.findViewById(R.id.tv_sell_subjecton);
        pressText = (TextView) rootView.findViewById(R.id.tv_sell_pressed);

        // The row layouts, not the anchor lines, receive clicks; their ids are the cases in
        // onClick.
        bookLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        pressLayout.setOnClickListener(this);
        editionLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    /**
     * 创建筛选菜单弹窗并加载菜单数据
     */
    private void showMenuPopup() {
        // A new window, list and adapter are built on every call, so items from an earlier menu do
        // not carry over; callers must call this before showAsDropDown because it assigns
        // popupWindow.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popuplayout2, null);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        menuList = (ListView) popupView.findViewById(R.id.lvGroup);
        menuItems = new ArrayList<MenuModel>();
        menuAdapter = new PopMenuAdapter(getActivity(), menuItems);
        menuList.setAdapter(menuAdapter);

        // Starts the fetch for the current menuType; the list is empty when first shown and fills
        // once messageHandler receives the what-0 message.
        TaskExecutor.getInstance().execute(loadMenuRunnable);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Focusable and outside-touchable together with a background drawable let a tap outside
        // the window or the back key close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The cancel text is handled by the tv_pop case in onClick.
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_pop);
        tv_cancel.setOnClickListener(this);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen title into the level's label and its id into the matching
                // field; bookName is kept only for the book level. Example: picking an item in the
                // grade menu sets gradeId to that item's id, so the subject row no longer shows
                // its choose-grade toast.
                switch (menuType) {
                    case 1:
                        bookText.setText(menuItems.get(position).getTitle());
                        bookId = menuItems.get(position).getId();
                        bookName = menuItems.get(position).getTitle();
                        break;
                    case 2:
                        gradeText.setText(menuItems.get(position).getTitle());
                        gradeId = menuItems.get(position).getId();
                        break;
                    case 3:
                        subjectText.setText(menuItems.get(position).getTitle());
                        disId = menuItems.get(position).getId();
                        break;
                    case 4:
                        pressText.setText(menuItems.get(position).getTitle());
                        pressId = menuItems.get(position).getId();
                        break;
                    case 5:
                        editionText.setText(menuItems.get(position).getTitle());
                        countId = menuItems.get(position).getId();
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * 发布的Runnable
     */
    private Runnable publishRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the TaskExecutor and reads the selected ids and the current text of both
            // inputs at run time; posts them to SELL_PUBLISH with type fixed at "0", then passes
            // the reply to handlePublishResponse on the same thread.
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("book_id", bookId);
            params.putString("grade_id", gradeId);
            params.putString("dis_id", disId);
            params.putString("bpress_id", pressId);
            params.putString("ceshu_id", countId);
            params.putString("type", "0");
            params.putString("num", numInput.getText().toString());
            params.putString("discount", discountInput.getText().toString());
            try {
                String response = HttpUtil.post(ApiUrls.SELL_PUBLISH, params);
                JSONObject object = new JSONObject(response);
                handlePublishResponse(object);
            } catch (Exception e) {
                // Any failure, including a reply that is not a JSON object, reaches the user as
                // the same fixed timeout toast through what 2.
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }

        }
    };

    /**
     * 修改的Runnable
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Same fields as publishing plus "id" from sellId, posted to SELL_UPDATE; the reply
            // goes to handleSaveResponse, whose success code maps to what 4 instead of 3.
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("id", sellId);
            params.putString("book_id", bookId);
            params.putString("grade_id", gradeId);
            params.putString("dis_id", disId);
            params.putString("bpress_id", pressId);
            params.putString("ceshu_id", countId);
            params.putString("type", "0");
            params.putString("num", numInput.getText().toString());
            params.putString("discount", discountInput.getText().toString());
            try {
                String response = HttpUtil.post(ApiUrls.SELL_UPDATE, params);
                JSONObject object = new JSONObject(response);
                handleSaveResponse(object);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }

        }

    };


    /**
     * 获取详情(修改模式)
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Started from onCreateView only when the intent carries a non-null id; the form is
            // filled later, when messageHandler receives what 6.
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("id", sellId);
            try {
                String response = HttpUtil.get(ApiUrls.SELL_DETAIL, params);
                JSONObject object = new JSONObject(response);
                handleDetailResponse(object);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }

        }

    };

    /**
     * 获取菜单filter
     */
    private Runnable loadMenuRunnable = new Runnable() {
        @Override
        public void run() {
            // The current selections go out with every menu request, so the server can narrow each
            // list by the earlier levels; for example, the press menu (menuType 4) is requested
            // with the chosen book, grade and subject ids.
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("book_id", bookId);
            params.putString("grade_id", gradeId);
            params.putString("dis_id", disId);
            params.putString("bpress_id", pressId);
            try {
                String response = null;
                // The book level uses its own endpoint; levels 2 to 5 share FILTER_OPTIONS and
                // differ only in the option parameter.
                switch (menuType) {
                    case 1:
                        response = HttpUtil.get(ApiUrls.BOOK_LIST, params);
                        break;
                    case 2:
                        params.putString("option", "grade");
                        response = HttpUtil.get(ApiUrls.FILTER_OPTIONS, params);
                        break;
                    case 3:
                        params.putString("option", "dis");
                        response = HttpUtil.get(ApiUrls.FILTER_OPTIONS, params);
                        break;
                    case 4:
                        params.putString("option", "bpress");
                        response = HttpUtil.get(ApiUrls.FILTER_OPTIONS, params);
                        break;
                    case 5:
                        params.putString("option", "ceshu");
                        response = HttpUtil.get(ApiUrls.FILTER_OPTIONS, params);
                        break;
                    default:
                        break;
                }
                // Parsing happens on the executor thread; only the extracted data string goes to
                // messageHandler, which builds the MenuModel items.
                JSONObject object = new JSONObject(response);
                handleMenuResponse(object);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_sell_me_frament_sell, container, false);
        //带有id则为修改模式
        Bundle mBundle = getActivity().getIntent().getExtras();
        // Edit mode needs both the "id" key and a non-null value; otherwise the form starts empty
        // and publishing creates a new listing.
        if (mBundle != null) {
            if (mBundle.containsKey("id")) {
                sellId = mBundle.getString("id");
                if (sellId != null) {
                    isEditMode = true;//设置为编辑模式
                    // The fetch starts before initViews, but its results reach the views only
                    // through messageHandler, not directly from the executor thread.
                    TaskExecutor.getInstance().execute(loadRunnable);
                }
            }
        }
        initViews();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Any open menu closes first, so at most one popup shows at a time and the cancel case
        // only has to dismiss it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // Each selector opens only when all earlier levels are not "0"; otherwise a toast names
        // the first missing level, checked from book downward. Example: with a book chosen but
        // gradeId still "0", tapping the press row shows the grade toast.
        switch (viewId) {
            case R.id.ly_sell_book:
                menuType = 1;
                showMenuPopup();
                popupWindow.showAsDropDown(bookLine);
                break;
            case R.id.ly_sell_grade:
                if (!bookId.equals("0")) {
                    menuType = 2;
                    showMenuPopup();
                    popupWindow.showAsDropDown(gradeLine);
                } else {
                    Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ly_sell_subject:
                if (!bookId.equals("0")) {
                    if (!gradeId.equals("0")) {
                        menuType = 3;
                        showMenuPopup();
                        popupWindow.showAsDropDown(subjectLine);
                    } else {
                        Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ly_sell_pressed:
                if (!bookId.equals("0")) {
                    if (!gradeId.equals("0")) {
                        if (!disId.equals("0")) {
                            menuType = 4;
                            showMenuPopup();
                            popupWindow.showAsDropDown(pressLine);
                        } else {
                            Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ly_sell_subjecton:
                if (!bookId.equals("0")) {
                    if (!gradeId.equals("0")) {
                        if (!disId.equals("0")) {
                            if (!pressId.equals("0")) {
                                menuType = 5;
                                showMenuPopup();
                                popupWindow.showAsDropDown(editionLine);
                            } else {
                                Toast.makeText(getActivity(), "请选择版本！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_pop:
                popupWindow.dismiss();//点击取消关闭pop
                break;
            case R.id.btn_sell_fabu:
                // Clicks that ViewUtils.isFastDoubleClick flags are dropped without any toast or
                // request.
                if (!ViewUtils.isFastDoubleClick()) {
                    // The checks run in level order and stop at the first failure, so only one
                    // toast shows; both text inputs must pass DateUtils.isValid before any request
                    // starts.
                    if (bookId.equals("0")) {
                        Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
                    } else if (gradeId.equals("0")) {
                        Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
                    } else if (disId.equals("0")) {
                        Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
                    } else if (pressId.equals("0")) {
                        Toast.makeText(getActivity(), "请选择版本！", Toast.LENGTH_SHORT).show();
                    } else if (countId.equals("0")) {
                        Toast.makeText(getActivity(), "请选择册数！", Toast.LENGTH_SHORT).show();
                    } else if (!DateUtils.isValid(numInput.getText().toString())) {
                        Toast.makeText(getActivity(), "填写数量！", Toast.LENGTH_SHORT).show();
                    } else if (!DateUtils.isValid(discountInput.getText().toString())) {
                        Toast.makeText(getActivity(), "填写折扣！", Toast.LENGTH_SHORT).show();
                    } else {
                        // isEditMode picks the endpoint: update for a listing loaded from the
                        // intent id, publish otherwise.
                        if (isEditMode) {
                            TaskExecutor.getInstance().execute(updateRunnable);
                        } else {
                            TaskExecutor.getInstance().execute(publishRunnable);
                        }

                    }
                }
                break;
        }
    }

    /**
     * handle更新陪读文章Reponse回调(修改)
     */
    public void handleSaveResponse(JSONObject json) {
        // Called on the executor thread and only builds a Message, leaving all UI work to
        // messageHandler. Code 0 becomes what 4, codes 1, 2 and 5 pass their msg text through for
        // a toast, and 99 triggers the login broadcast. A reply with no code, with any other code,
        // or with no msg sends nothing, so the user sees no feedback.
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 4;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 5:
                        msg.what = 5;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * handle获取陪读文章详情Response回调(修改)
     */
    public void handleDetailResponse(JSONObject json) {
        // Code 0 forwards the data field, not msg, as what 6 so the form can be filled; server
        // code 3 becomes what 5 and shows as a toast, while code 5 is not handled here.
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 6;
                        msg.obj = json.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 5;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * handle 发布 Response回调
     */
    public void handlePublishResponse(JSONObject json) {
        // Matches handleSaveResponse except that success maps to what 3, so messageHandler shows
        // the publish toast instead of the edit toast; both success cases finish the activity.
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 3;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 5:
                        msg.what = 5;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a menu reply into what 0 carrying the data array text, which messageHandler parses
     * into the open popup's list; as in handleDetailResponse, server code 3 maps to what 5.
     */
    public void handleMenuResponse(JSONObject json) {

        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = json.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 5;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 更新UI
     */

    private Handler messageHandler = new Handler() {
        // Receives every result sent from the executor threads: what 0 is menu data, 1, 2 and 5
        // are toast text, 3 and 4 are success, 6 is detail data and 99 is the login broadcast.
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen has closed is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    String response = (String) msg.obj;
                    JSONArray array = null;
                    try {
                        // The data string must be a JSON array of objects that each have id and
                        // name; a bad item ends parsing there, keeps the items already added and
                        // skips notifyDataSetChanged.
                        array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObject = array.getJSONObject(i);
                            MenuModel item = new MenuModel(itemObject.getString("id"), itemObject.getString("name"));
                            // Loading a level's menu resets every later level's id to "0" and its
                            // label to the prompt, so onClick again requires those levels to be
                            // chosen. Example: opening the grade menu (menuType 2) clears subject,
                            // press and count even if the user then cancels. This sits inside the
                            // item loop, so it repeats for each item and is skipped when the array
                            // is empty; level 5 has nothing after it.
                            switch (menuType) {
                                case 1:
                                    gradeId = "0";
                                    disId = "0";
                                    countId = "0";
                                    pressId = "0";
                                    gradeText.setText("请您选择");
                                    subjectText.setText("请您选择");
                                    editionText.setText("请您选择");
                                    pressText.setText("请您选择");
                                    break;
                                case 2:
                                    subjectText.setText("请您选择");
                                    pressText.setText("请您选择");
                                    editionText.setText("请您选择");
                                    disId = "0";
                                    countId = "0";
                                    pressId = "0";
                                    break;
                                case 3:
                                    pressText.setText("请您选择");
                                    editionText.setText("请您选择");
                                    countId = "0";
                                    pressId = "0";
                                    break;
                                case 4:
                                    editionText.setText("请您选择");
                                    countId = "0";
                                    break;
                            }
                            menuItems.add(item);
                        }
                        menuAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Toast.makeText(getActivity(), "发布成功！", Toast.LENGTH_SHORT).show();
                    getActivity().finish(); //发布成功则结束此activity
                    break;
                case 4:
                    Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case 1:
                case 2:
                case 5:
                    // For these codes msg.obj is the server's msg text, or the fixed timeout text
                    // from a failed request.
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Fills every selector and both inputs from the detail data. Each level is a
                    // nested object with id and name, and its id replaces the matching field, so
                    // later menus and the update use the loaded values. A missing key stops
                    // filling at that point and leaves the earlier levels set.
                    String data = (String) msg.obj;
                    Log.e("ss", data);
                    try {
                        JSONObject object = new JSONObject(data);
                        // Taken from the reply, so the later update sends the id the server
                        // returned.
                        sellId = object.getString("id");
                        Log.e("ss", object.getString("book"));
                        JSONObject bookObject = new JSONObject(object.getString("book").toString());
                        bookId = bookObject.getString("id");
                        bookText.setText(bookObject.getString("name"));
                        JSONObject gradeObject = new JSONObject(object.getString("grade").toString());
                        gradeId = gradeObject.getString("id");
                        gradeText.setText(gradeObject.getString("name"));
                        JSONObject disObject = new JSONObject(object.getString("dis").toString());
                        disId = disObject.getString("id");
                        subjectText.setText(disObject.getString("name"));
                        JSONObject pressObject = new JSONObject(object.getString("bpress").toString());
                        pressId = pressObject.getString("id");
                        pressText.setText(pressObject.getString("name"));
                        JSONObject countObject = new JSONObject(object.getString("ceshu").toString());
                        countId = countObject.getString("id");
                        editionText.setText(countObject.getString("name"));
                        numInput.setText(object.getString("num"));
                        discountInput.setText(object.getString("discount"));
                    } catch (JSONException e) {
                        Log.e("ss", "cuol");
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    // Only sends a broadcast with this action from the activity; no other handling
                    // happens here for code 99.
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    getActivity().sendBroadcast(intent);
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // 页面不显示即消掉pop窗口
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
