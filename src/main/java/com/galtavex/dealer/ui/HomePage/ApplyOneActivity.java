/*
 * Runs an application form screen where the user picks a region down four levels (province, city,
 * area, town) and fills in contact and quantity fields before posting them to the server. On start
 * it asks the server for the user's location and prefills the top three levels. Each level's
 * choices are loaded into a grid popup. The fields pickLevel, the four ids and menuItems are
 * shared by onClick, showRegionPopup, loadRegionList and the grid's item listener. onClick sets
 * pickLevel and builds the popup before showing it, and the load's response fills the grid after
 * the popup is already visible.
 */
package com.galtavex.dealer.ui.HomePage;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.ClearEditText;
import com.galtavex.dealer.adapter.PopMenuAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.ProvinceBean;
import com.galtavex.dealer.model.ProvinceIndexBean;
import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 独家代理权申请界面
 *
 */
public class ApplyOneActivity extends BaseActivity implements View.OnClickListener {
    private TextView provinceView,townView,cityView,areaView;
    /**
     * The value "0" means a level has no choice yet. onClick checks these ids top-down before
     * opening a deeper level or submitting, and picking a level resets every deeper id back to
     * "0".
     */
    private String provinceId="0", cityId="0", areaId="0", townId="0";
    public ClearEditText shopNameEdit,nameEdit,phoneEdit,quantityEdit,maxQuantityEdit;
    public TextView submitButton,messageView;
    private String sbId;
    private RelativeLayout provinceLayout,cityLayout,areaLayout,townLayout;
    private LinearLayout provinceBookLayout,cityBookLayout,areaBookLayout,townBookLayout;
    /**
     * Holds 1 to 4 for province, city, area or town, set in onClick just before showRegionPopup.
     * The value 0 matches no case, so no list loads and no pick is stored.
     */
    public int pickLevel=0;
    private PopupWindow popupWindow;
    private PopMenuAdapter menuAdapter;
    private GridView gridView;
    /**
     * Backs the popup grid and is replaced with a new empty list on every showRegionPopup call, so
     * the entries of an earlier level never mix into the next one.
     */
    private List<MenuModel> menuItems;
    private ProvinceIndexBean.DataBean addressData;
    protected Dialog dialog = null;

    // 显示大区弹窗
    private void showRegionPopup() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.popuplayout3, null);
        popupWindow = new PopupWindow(view);
        // MATCH_PARENT makes the popup fill the width and the height.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        gridView = (GridView) view.findViewById(R.id.lvGroup);
        menuItems = new ArrayList<>();
        menuAdapter = new PopMenuAdapter(this, menuItems);
        gridView.setAdapter(menuAdapter);
        // 设置pop中显示的内容
        switch (pickLevel) {
            case 1:
                loadRegionList(PrefsHelper.getId(this), PrefsHelper.getKey(this), "1", pickLevel + "");
                break;
            case 2:
                loadRegionList(PrefsHelper.getId(this), PrefsHelper.getKey(this), provinceId, pickLevel + "");
                break;
            case 3:
                loadRegionList(PrefsHelper.getId(this), PrefsHelper.getKey(this), cityId, pickLevel + "");
                break;
            case 4:
                Log.e("areaid",areaId);
                Log.e("uid",userId);
                Log.e("result",ApiUrls.sellAge);
                loadRegionList(PrefsHelper.getId(this), PrefsHelper.getKey(this), areaId, pickLevel + "");
                break;
            default:
                break;
        }

        // Focusable, outside-touchable and a background drawable together let a touch outside the
        // popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        TextView tvGroup = (TextView) view.findViewById(R.id.tv_pop);
        // The popup's tv_pop label is routed to this activity's onClick, which dismisses the
        // popup.
        tvGroup.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking at one level resets the labels and ids of every deeper level, so a town
                // never stays under a newly chosen province. For example, a level 1 pick clears
                // city, area and town to "0" before storing the new province id and title.
                switch (pickLevel) {
                    case 1:
                        cityView.setText("请选择");
                        areaView.setText("请选择");
                        townView.setText("请选择");
                        cityId = "0";
                        areaId = "0";
                        townId = "0";
                        provinceView.setText(menuItems.get(position).getTitle());
                        provinceId = menuItems.get(position).getId();
                        break;
                    case 2:
                        areaView.setText("请选择");
                        townView.setText("请选择");
                        areaId = "0";
                        townId = "0";
                        cityView.setText(menuItems.get(position).getTitle());
                        cityId = menuItems.get(position).getId();
                        break;
                    case 3:
                        townView.setText("请选择");
                        townId = "0";
                        areaView.setText(menuItems.get(position).getTitle());
                        areaId = menuItems.get(position).getId();
                        break;
                    case 4:
                        townView.setText(menuItems.get(position).getTitle());
                        townId = menuItems.get(position).getId();
                        break;
                    default:
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the user's saved location and copies the province, city and area names and ids into
     * the form. After this succeeds, the city and area popups open without a manual province pick.
     * The town is left untouched and stays "0".
     */
    public void loadProvinceInfo(String uid, String key){
        HttpClient2.get(ApiUrls.myLocation,RequestParams.location(uid,key),new UniversalCallback<ProvinceIndexBean>(ApplyOneActivity.this){
            @Override
            public void onSuccess(ProvinceIndexBean result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                addressData=result.getData();
                provinceView.setText(addressData.getProvinceidname());
                cityView.setText(addressData.getCityidname());
                areaView.setText(addressData.getAreaidname());
                provinceId=addressData.getProvinceid();
                cityId=addressData.getCityid();
                areaId=addressData.getAreaid();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * Builds a dialog with a title and cancel and OK labels and keeps it in the field dialog, so
     * the OK listener can close it. The cancel button's listener has an empty body, so only the OK
     * listener passed in takes any action.
     */
    @Override
    protected void showCommonDialog(final String title,String cancelText,String okText, final View.OnClickListener onOKClickListener) {
        dialog = new Dialog(context, R.style.CommonMyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_my3, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.top_title);
        dialog_title.setText(title);
        Button button1 = (Button) view.findViewById(R.id.fou_button);
        button1.setText(cancelText);
        Button button2 = (Button) view.findViewById(R.id.go_login);
        button2.setText(okText);

        dialog.setContentView(view);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        button2.setOnClickListener(onOKClickListener);
        dialog.show();
    }

    /**
     * Requests the children of parentId at the given level. On success it appends one MenuModel
     * per entry to menuItems, then refreshes the grid.
     */
    public void loadRegionList(String uid,String key,String parentId,String level){
        HttpClient2.get(ApiUrls.sellAge,RequestParams.region(uid,key,parentId,level),new UniversalCallback<ProvinceBean>(ApplyOneActivity.this){

            @Override
            public void onSuccess(ProvinceBean result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                List<ProvinceBean.DataBean> dataBeanList=result.getData();
                // The switch reads pickLevel as it stands when the response arrives and picks the
                // matching id/name getter pair for that level, such as getCityid/getCity for level
                // 2.
                switch (pickLevel) {
                    case 1:
                        for(int i = 0 ; i < dataBeanList.size() ; i ++){
                            MenuModel model = new MenuModel(dataBeanList.get(i).getProvinceid(),dataBeanList.get(i).getProvince());
                            menuItems.add(model);
                        }
                        break;
                    case 2:
                        for(int i = 0 ; i < dataBeanList.size() ; i ++){
                            MenuModel model = new MenuModel(dataBeanList.get(i).getCityid(),dataBeanList.get(i).getCity());
                            menuItems.add(model);
                        }
                        break;
                    case 3:
                        for(int i = 0 ; i < dataBeanList.size() ; i ++){
                            MenuModel model = new MenuModel(dataBeanList.get(i).getAreaid(),dataBeanList.get(i).getArea());
                            menuItems.add(model);
                        }
                        break;
                    case 4:
                        for(int i = 0 ; i < dataBeanList.size() ; i ++){
                            MenuModel model = new MenuModel(dataBeanList.get(i).getTownid(),dataBeanList.get(i).getTown());
                            menuItems.add(model);
                        }
                        break;
                    default:
                        break;
                }
                // Hands the filled list to the adapter and notifies it, so the grid, first shown
                // empty, redraws with the loaded entries.
                menuAdapter.setMenus(menuItems);
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
    /**
     * Posts the whole form to the server. Only a response code of 0 leads to the dialog showing
     * the server's message, whose OK button finishes the activity and closes the dialog. Other
     * codes get no handling in this method beyond the base callback.
     */
    public void submitApply(String uid,String key,String sbid,String shopname,String name,String mobile,String num,String select,String cont,String province,String city,String area,String town){
        HttpClient2.post(ApiUrls.showSell, RequestParams.apply(uid, key,sbid,shopname,name,mobile,num,select,cont,province, city, area,town), new UniversalCallback<BaseResponse>(ApplyOneActivity.this){

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                if (result.getCode()==0){
                    Log.e("s",result.getMsg());
                    showCommonDialog(result.getMsg(),"取消", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          finish();
                          dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
    @Override
    public void initViews() {

        // The "sbid" extra is optional. When it is absent, sbId stays null and is passed as it is
        // to submitApply.
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            if (bundle.containsKey("sbid")){
                sbId=bundle.getString("sbid");

            }
        }
        setupTopBar(true, "独家代理权申请");
        provinceView = (TextView) findViewById(R.id.tv_sell_province);
        provinceLayout= (RelativeLayout) findViewById(R.id.re_sell_line);
        provinceBookLayout= (LinearLayout) findViewById(R.id.ly_sell_book);
        cityView=(TextView) findViewById(R.id.tv_sell_city);
        cityLayout= (RelativeLayout) findViewById(R.id.re_sell_line2);
        cityBookLayout= (LinearLayout) findViewById(R.id.ly_sell_book2);
        areaView=(TextView) findViewById(R.id.tv_sell_area);
        areaLayout= (RelativeLayout) findViewById(R.id.re_sell_line3);
        areaBookLayout= (LinearLayout) findViewById(R.id.ly_sell_book3);
        townView=(TextView) findViewById(R.id.tv_sell_town);
        townLayout= (RelativeLayout) findViewById(R.id.re_sell_line23);
        townBookLayout= (LinearLayout) findViewById(R.id.ly_sell_book23);
        shopNameEdit=(ClearEditText) findViewById(R.id.et_apply_shopname);
        nameEdit=(ClearEditText) findViewById(R.id.et_apply_name);
        phoneEdit=(ClearEditText) findViewById(R.id.et_apply_phone);
        quantityEdit=(ClearEditText) findViewById(R.id.et_apply_num);
        maxQuantityEdit=(ClearEditText) findViewById(R.id.et_apply_maxnum);
        submitButton= (TextView) findViewById(R.id.but_returnapliy);
        messageView=(TextView) findViewById(R.id.et_apply_msg);
    }

    @Override
    public void initData() {
        // userId and token come from the base class and are used for the location prefill. Region
        // loads and submission read the id and key from PrefsHelper instead.
        loadProvinceInfo(userId,token);
    }

    @Override
    public void bindListeners() {
        // The four picker rows and the submit button all go to onClick, which tells them apart by
        // view id.
        provinceBookLayout.setOnClickListener(this);
        cityBookLayout.setOnClickListener(this);
        areaBookLayout.setOnClickListener(this);
        townBookLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_applyone;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Any open popup is closed first, so opening another level or submitting never leaves an
        // earlier popup on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        switch (id){
            case R.id.ly_sell_book:
                pickLevel=1;
                showRegionPopup();
                // showRegionPopup must run first, because it creates the popupWindow that is
                // anchored here below the province row.
                popupWindow.showAsDropDown(provinceLayout);
                break;
            case R.id.ly_sell_book2:
                // A toast followed by break ends the case without opening the popup. Each deeper
                // level requires every level above it to be chosen.
                if (provinceId.equals("0")){
                    Toast.makeText(this,"请选择省！",Toast.LENGTH_SHORT).show();
                    break;

                }
                pickLevel=2;
                showRegionPopup();
                popupWindow.showAsDropDown(cityLayout);
                break;
            case R.id.ly_sell_book3:
                if (provinceId.equals("0")){
                    Toast.makeText(this,"请选择省！",Toast.LENGTH_SHORT).show();
                    break;

                }
                if (cityId.equals("0")){
                    Toast.makeText(this,"请选择市！",Toast.LENGTH_SHORT).show();
                    break;

                }
                pickLevel=3;
                showRegionPopup();
                popupWindow.showAsDropDown(areaLayout);
                break;
            // The town popup needs province, city and area all chosen, because it loads the towns
            // under areaId.
            case R.id.ly_sell_book23:
                if (provinceId.equals("0")){
                    Toast.makeText(this,"请选择省！",Toast.LENGTH_SHORT).show();
                    break;

                }
                if (cityId.equals("0")){
                    Toast.makeText(this,"请选择市！",Toast.LENGTH_SHORT).show();
                    break;

                }
                if (areaId.equals("0")){
                    Toast.makeText(this,"请选择县区！",Toast.LENGTH_SHORT).show();
                    break;

                }
                pickLevel=4;
                showRegionPopup();
                popupWindow.showAsDropDown(townLayout);
                break;
            case R.id.but_returnapliy:
                // Rapid repeat taps are dropped by isFastClick. Validation stops at the first
                // empty field and shows its toast. The town is not checked, so townId may go out
                // as "0".
                if (!ViewUtils.isFastClick()) {
                    if (provinceId.equals("0")){
                        Toast.makeText(this,"请选择省！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (cityId.equals("0")){
                        Toast.makeText(this,"请选择市！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (areaId.equals("0")){
                        Toast.makeText(this,"请选择县区！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (!DateUtils.isNotEmpty(shopNameEdit.getText().toString())){
                        Toast.makeText(this,"填写书店名！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (!DateUtils.isNotEmpty(nameEdit.getText().toString())){
                        Toast.makeText(this,"填写姓名！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (!DateUtils.isNotEmpty(phoneEdit.getText().toString())){
                        Toast.makeText(this,"填写手机号！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (!DateUtils.isNotEmpty(quantityEdit.getText().toString())){
                        Toast.makeText(this,"填写数量！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    // The maximum-quantity field reuses the same toast text as the quantity field,
                    // so both report a missing quantity the same way.
                    if (!DateUtils.isNotEmpty(maxQuantityEdit.getText().toString())){
                        Toast.makeText(this,"填写数量！",Toast.LENGTH_SHORT).show();
                        break;

                    }
                    if (!DateUtils.isNotEmpty(messageView.getText().toString())){
                        Toast.makeText(this,"填写留言！",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Arguments map quantity to num, max quantity to select and the message to
                    // cont, in the order submitApply declares them.
                    submitApply(PrefsHelper.getId(this),PrefsHelper.getKey(this),sbId,shopNameEdit.getText().toString(),nameEdit.getText().toString(),phoneEdit.getText().toString(),quantityEdit.getText().toString(),maxQuantityEdit.getText().toString(),messageView.getText().toString(),provinceId,cityId,areaId,townId);
                }
                break;
            // Reached from the popup's tv_pop label, which showRegionPopup wires to this listener.
            case R.id.tv_pop:
                popupWindow.dismiss();
                break;
        }
    }
}
