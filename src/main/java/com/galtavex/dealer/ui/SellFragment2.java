/*
 * Lets a dealer build a sell listing by picking a book, grade, subject, press and volume from
 * server-supplied lists, entering a quantity and discount, and posting it. When the host
 * activity's intent carries an "id", it instead loads that listing and posts changes to it. Each
 * picker tap sets pickerType, builds a fresh popup and runs loadOptionsTask on TaskExecutor. Every
 * network Runnable passes its reply to a handle*Response method, which turns the reply's "code"
 * into a what value for messageHandler, and the handler updates the views. The five selection ids
 * share "0" as the unset value, and pickers and the publish button refuse to go on until every
 * earlier level is set.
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
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.model.MenuModel;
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

public class SellFragment2 extends Fragment implements View.OnClickListener {
	/**
	 * Row containers used only as anchors for showAsDropDown, so each popup opens under its own
	 * row.
	 */
	private RelativeLayout bookRowAnchor, gradeRow, subjectRow, pressRow,
			volumeRow;
	/**
	 * Clickable areas that open the five pickers; subjectOnLayout opens the fifth one, the volume
	 * picker.
	 */
	private LinearLayout bookLayout, gradeLayout, subjectLayout, pressLayout,
			subjectOnLayout;
	private TextView bookText, gradeText, subjectText, subjectOnText, pressText;
	private Button publishButton;

	private EditText discountInput;
	private EditText quantityInput;

	/**
	 * Sent as "type" by publishTask only; updateTask sends "1" directly instead.
	 */
	private String sellType = "1";

	private View rootView;

	private PopupWindow popupWindow;
	private ListView popupListView;
	private List<MenuModel> menuItems;
	private PopMenuAdapter menuAdapter;
	/**
	 * Which picker is open: 1 book, 2 grade, 3 subject, 4 press, 5 volume. loadOptionsTask reads
	 * it on the worker thread, and onItemClick and handler case 0 read it later, so it must be set
	 * before showOptionPopup starts the fetch.
	 */
	private int pickerType;
	/**
	 * Each level id holds "0" until chosen, and onClick compares against "0" to enforce the order
	 * book, grade, subject, press, volume. itemId is the listing being edited; it is taken from
	 * the intent and refreshed from the detail reply.
	 */
	private String bookId = "0", bookName, gradeId = "0", subjectId = "0",
			volumeId = "0", pressId = "0", extraId = "0", extraOption = "0",
			itemId;
	
	/**
	 * Set only when onCreateView finds a non-null "id" extra; it makes publish run updateTask
	 * instead of publishTask.
	 */
	private Boolean editMode = false;

	/**
	 * Binds the views that handler messages write into, so it has to run before any reply touches
	 * bookText or the other labels.
	 */
	private void initViews() {
		bookRowAnchor = (RelativeLayout) rootView
				.findViewById(R.id.re_sell_line);
		gradeRow = (RelativeLayout) rootView.findViewById(R.id.re_sell_line2);
		subjectRow = (RelativeLayout) rootView.findViewById(R.id.re_sell_line3);
		pressRow = (RelativeLayout) rootView.findViewById(R.id.re_sell_line4);
		volumeRow = (RelativeLayout) rootView.findViewById(R.id.re_sell_line5);
		bookLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_book);
		gradeLayout = (LinearLayout) rootView.findViewById(R.id.ly_sell_grade);
		subjectLayout = (LinearLayout) rootView
				.findViewById(R.id.ly_sell_subject);
		pressLayout = (LinearLayout) rootView
				.findViewById(R.id.ly_sell_pressed);
		subjectOnLayout = (LinearLayout) rootView
				.findViewById(R.id.ly_sell_subjecton);
		publishButton = (Button) rootView.findViewById(R.id.btn_sell_fabu);
		discountInput = (EditText) rootView.findViewById(R.id.et_sell_dis);
		quantityInput = (EditText) rootView.findViewById(R.id.et_sell_num);

		bookText = (TextView) rootView.findViewById(R.id.tv_sell_book);
		gradeText = (TextView) rootView.findViewById(R.id.tv_sell_grade);
		subjectText = (TextView) rootView.findViewById(R.id.tv_sell_subject);
		subjectOnText = (TextView) rootView
				.findViewById(R.id.tv_sell_subjecton);
		pressText = (TextView) rootView.findViewById(R.id.tv_sell_pressed);

		bookLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		subjectLayout.setOnClickListener(this);
		pressLayout.setOnClickListener(this);
		subjectOnLayout.setOnClickListener(this);
		publishButton.setOnClickListener(this);

	}

	/**
	 * Builds a new popup and a new empty menuItems list on every call, so options from the
	 * previous picker are never shown; messageHandler case 0 appends the fetched options later.
	 * Callers set pickerType first and call showAsDropDown right after, relying on popupWindow
	 * being assigned here.
	 */
	private void showOptionPopup() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popuplayout2, null);

		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		popupListView = (ListView) view.findViewById(R.id.lvGroup);
		menuItems = new ArrayList<MenuModel>();
		menuAdapter = new PopMenuAdapter(getActivity(), menuItems);
		popupListView.setAdapter(menuAdapter);
		// The fetch runs in the background; the list stays empty until handler case 0 fills it and
		// notifies the adapter.
		TaskExecutor.getInstance().execute(loadOptionsTask);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Gives the PopupWindow a background so that, with outside touch enabled, a tap outside it
		// can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView pop = (TextView) view.findViewById(R.id.tv_pop);
		// tv_pop is routed to onClick, whose first step dismisses the popup.
		pop.setOnClickListener(this);
		// ListView列表点击
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped item's id and title in the level matching pickerType. For
				// example, tapping position 2 while the grade picker (2) is open sets gradeId to
				// that item's id and shows its title. Only the book picker also keeps bookName.
				switch (pickerType) {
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
					subjectId = menuItems.get(position).getId();
					break;
				case 4:
					pressText.setText(menuItems.get(position).getTitle());
					pressId = menuItems.get(position).getId();
					break;
				case 5:
					subjectOnText.setText(menuItems.get(position).getTitle());
					volumeId = menuItems.get(position).getId();
					break;
				}
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

	}
	
	/**
	 * Sends the full edited listing with itemId to updateSell. Any exception, from the call or
	 * from parsing the reply, becomes what 2 with a fixed timeout text.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("uid", PrefsHelper.getId(getActivity()));
			data.putString("key", PrefsHelper.getKey(getActivity()));
			data.putString("id", itemId);
			data.putString("book_id", bookId);
			data.putString("grade_id", gradeId);
			data.putString("dis_id", subjectId);
			data.putString("bpress_id", pressId);
			data.putString("ceshu_id", volumeId);
			data.putString("type", "1");
			data.putString("num", quantityInput.getText().toString());
			data.putString("discount", discountInput.getText().toString());
			try {
				String result = HttpUtil.submit(ApiUrls.updateSell, data);
				JSONObject resJSON = new JSONObject(result);
				handleUpdateResponse(resJSON);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Maps the server code to a handler what: 0 becomes 4 (updated, activity closes), 1, 2 and 5
	 * pass through as toasts, and 99 becomes the login broadcast. Other codes, a reply without
	 * "code", or a missing "msg" send nothing, so the user gets no feedback.
	 */
	public void handleUpdateResponse(JSONObject resJSON) {
		try {
			if (resJSON.has("code")) {
				int code = resJSON.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 4;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 5:
					msg.what = 5;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests one listing by itemId from getSell; it runs once, from onCreateView in edit mode.
	 */
	private Runnable loadDetailTask = new Runnable() {

		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("uid", PrefsHelper.getId(getActivity()));
			data.putString("key", PrefsHelper.getKey(getActivity()));
			data.putString("id", itemId);
			try {
				String result = HttpUtil.fetch(ApiUrls.getSell, data);
				JSONObject resJSON = new JSONObject(result);
				handleDetailResponse(resJSON);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Unlike the other response handlers, code 0 forwards the "data" string (the listing JSON) as
	 * what 6, and server code 3 becomes toast what 5.
	 */
	public void handleDetailResponse(JSONObject resJSON) {
		try {
			if (resJSON.has("code")) {
				int code = resJSON.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 6;
					msg.obj = resJSON.getString("data");
					messageHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 3:
					msg.what = 5;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every background task reports back through this handler with a what code: 0 option list, 3
	 * published, 4 updated, 1, 2 and 5 server message (2 also every network failure), 6 detail
	 * data, 99 login broadcast. A reply that comes after the screen has closed is dropped.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0:
				// msg.obj is the "data" string from handleOptionsResponse, a JSON array of objects
				// with "id" and "name".
				String result = (String) msg.obj;
				try {
					JSONArray optionArray = new JSONArray(result);
					for (int i = 0; i < optionArray.length(); i++) {
						JSONObject optionObject = optionArray
								.getJSONObject(i);
						MenuModel menu = new MenuModel(optionObject
								.getString("id"), optionObject
								.getString("name"));
						// Opening a picker clears every level below it. For example, reopening
						// grade (2) resets the subject, press and volume ids to "0" and their
						// labels to the prompt, so onClick demands they be picked again. The press
						// picker (4) clears only volume, and the volume picker (5) clears nothing.
						// The reset runs once per option, so an empty array clears nothing.
						switch (pickerType) {
						case 1:
							gradeId = "0";
							subjectId = "0";
							volumeId = "0";
							pressId = "0";
							gradeText.setText("请您选择");
							subjectText.setText("请您选择");
							subjectOnText.setText("请您选择");
							pressText.setText("请您选择");
							break;
						case 2:
							subjectText.setText("请您选择");
							pressText.setText("请您选择");
							subjectOnText.setText("请您选择");
							subjectId = "0";
							volumeId = "0";
							pressId = "0";
							break;
						case 3:
							pressText.setText("请您选择");
							subjectOnText.setText("请您选择");
							volumeId = "0";
							pressId = "0";
							break;
						case 4:
							subjectOnText.setText("请您选择");
							volumeId = "0";
							break;
						}
						// Appends to the menuItems list built by the latest showOptionPopup call,
						// which is the list the open popup's adapter holds.
						menuItems.add(menu);
					}
					menuAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
			case 2:
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "发布成功！", Toast.LENGTH_SHORT).show();
				// A successful publish closes the hosting activity, so the form is not left open
				// for a second submit.
				getActivity().finish();
				break;
			case 4:
				Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				break;
			case 5:
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Fills every level from the stored listing, so the "0" checks in onClick pass
				// without reopening the pickers. Each level arrives as a nested object in string
				// form and is parsed again; a missing key stops the remaining fields, leaving the
				// earlier ones filled.
				String detail = (String) msg.obj;
				Log.e("ss", detail);
				try {
					JSONObject object = new JSONObject(detail);
					itemId=object.getString("id");
					Log.e("ss", object.getString("book"));
					JSONObject bookObject = new JSONObject(object.getString("book")
							.toString());
					bookId = bookObject.getString("id");
					bookText.setText(bookObject.getString("name"));
					JSONObject gradeObject = new JSONObject(object.getString(
							"grade").toString());
					gradeId = gradeObject.getString("id");
					gradeText.setText(gradeObject.getString("name"));
					JSONObject subjectObject = new JSONObject(
							object.getString("dis").toString());
					subjectId = subjectObject.getString("id");
					subjectText.setText(subjectObject.getString("name"));

					JSONObject pressObject = new JSONObject(object.getString(
							"bpress").toString());
					pressId = pressObject.getString("id");
					pressText.setText(pressObject.getString("name"));

					JSONObject volumeObject = new JSONObject(object.getString(
							"ceshu").toString());
					volumeId = volumeObject.getString("id");
					subjectOnText.setText(volumeObject.getString("name"));

					quantityInput.setText(object.getString("num"));
					discountInput.setText(object.getString("discount"));

				} catch (JSONException e) {
					Log.e("ss", "cuol");
					e.printStackTrace();
				}
				break;
			case 99:
				// Code 99 only sends this broadcast action for a receiver elsewhere to handle; the
				// server's msg is not shown.
				Intent intent = new Intent("com.galtavex.dealer.login");
				getActivity().sendBroadcast(intent);
				break;
			}
		};
	};

	/**
	 * Chooses the endpoint from pickerType: books come from getBook, and the other levels come
	 * from getOption with an "option" name. Every request carries all four upstream ids, with "0"
	 * for levels not yet set.
	 */
	private Runnable loadOptionsTask = new Runnable() {

		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("uid", PrefsHelper.getId(getActivity()));
			data.putString("key", PrefsHelper.getKey(getActivity()));
			data.putString("book_id", bookId);
			data.putString("grade_id", gradeId);
			data.putString("dis_id", subjectId);
			data.putString("bpress_id", pressId);
			try {
				String result = null;
				switch (pickerType) {
				case 1:
					result = HttpUtil.fetch(ApiUrls.getBook, data);
					break;
				case 2:
					data.putString("option", "grade");
					result = HttpUtil.fetch(ApiUrls.getOption, data);
					break;
				case 3:
					data.putString("option", "dis");
					result = HttpUtil.fetch(ApiUrls.getOption, data);
					break;
				case 4:
					data.putString("option", "bpress");
					result = HttpUtil.fetch(ApiUrls.getOption, data);
					break;
				case 5:
					data.putString("option", "ceshu");
					result = HttpUtil.fetch(ApiUrls.getOption, data);
					break;
				}
				JSONObject resJSON = new JSONObject(result);

				handleOptionsResponse(resJSON);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Code 0 becomes what 0 carrying the "data" array, and server code 3 becomes toast what 5.
	 * Codes not listed here are dropped.
	 */
	public void handleOptionsResponse(JSONObject resJSON) {
		try {
			if (resJSON.has("code")) {
				int code = resJSON.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 0;
					msg.obj = resJSON.getString("data");
					messageHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 3:
					msg.what = 5;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new listing through addSell using sellType; it fails the same way as the other
	 * tasks, as what 2.
	 */
	private Runnable publishTask = new Runnable() {

		@Override
		public void run() {
			Bundle data = new Bundle();
			data.putString("uid", PrefsHelper.getId(getActivity()));
			data.putString("key", PrefsHelper.getKey(getActivity()));
			data.putString("book_id", bookId);
			data.putString("grade_id", gradeId);
			data.putString("dis_id", subjectId);
			data.putString("bpress_id", pressId);
			data.putString("ceshu_id", volumeId);
			data.putString("type", sellType);
			data.putString("num", quantityInput.getText().toString());
			data.putString("discount", discountInput.getText().toString());
			try {
				String result = HttpUtil.submit(ApiUrls.addSell, data);
				JSONObject resJSON = new JSONObject(result);
				handlePublishResponse(resJSON);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Code 0 becomes what 3 (published, activity closes); otherwise it mirrors
	 * handleUpdateResponse.
	 */
	public void handlePublishResponse(JSONObject resJSON) {
		try {
			if (resJSON.has("code")) {
				int code = resJSON.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 3;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 5:
					msg.what = 5;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = resJSON.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first keeps at most one popup on screen, since every picker opening creates a
		// new PopupWindow.
		int id = v.getId();
		if (popupWindow != null)
			popupWindow.dismiss();
		switch (id) {
		case R.id.ly_sell_book:
			// pickerType is set before showOptionPopup because the fetch it starts reads it.
			pickerType = 1;
			showOptionPopup();
			popupWindow.showAsDropDown(bookRowAnchor);
			break;
		case R.id.ly_sell_grade:
			// Book has no prerequisite. Each later picker checks every earlier level and reports
			// the first one missing; for example, with a book chosen but no grade, tapping press
			// shows the grade prompt.
			if (bookId.equals("0")) {
				Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
				break;
			}
			pickerType = 2;
			showOptionPopup();
			popupWindow.showAsDropDown(gradeRow);
			break;
		case R.id.ly_sell_subject:
			if (bookId.equals("0")) {
				Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
				break;
			} else if (gradeId.equals("0")) {
				Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
				break;
			}
			pickerType = 3;
			showOptionPopup();
			popupWindow.showAsDropDown(subjectRow);
			break;
		case R.id.ly_sell_pressed:
			if (bookId.equals("0")) {
				Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
				break;
			} else if (gradeId.equals("0")) {
				Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
				break;
			} else if (subjectId.equals("0")) {
				Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
				break;
			}
			pickerType = 4;
			showOptionPopup();
			popupWindow.showAsDropDown(pressRow);
			break;
		case R.id.ly_sell_subjecton:
			if (bookId.equals("0")) {
				Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
				break;
			} else if (gradeId.equals("0")) {
				Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
				break;
			} else if (subjectId.equals("0")) {
				Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
				break;
			} else if (pressId.equals("0")) {
				Toast.makeText(getActivity(), "请选择版本！", Toast.LENGTH_SHORT).show();
				break;
			}
			pickerType = 5;
			showOptionPopup();
			popupWindow.showAsDropDown(volumeRow);
			break;
		case R.id.btn_sell_fabu:
			// When isFastDoubleClick reports true the whole tap does nothing, including
			// validation.
			if (!ViewUtils.isFastDoubleClick()) {
				if (bookId.equals("0")) {
					Toast.makeText(getActivity(), "请选择书系！", Toast.LENGTH_SHORT).show();
					break;
				} else if (gradeId.equals("0")) {
					Toast.makeText(getActivity(), "请选择年级！", Toast.LENGTH_SHORT).show();
					break;
				} else if (subjectId.equals("0")) {
					Toast.makeText(getActivity(), "请选择学科！", Toast.LENGTH_SHORT).show();
					break;
				} else if (pressId.equals("0")) {
					Toast.makeText(getActivity(), "请选择版本！", Toast.LENGTH_SHORT).show();
					break;
				} else if (volumeId.equals("0")) {
					Toast.makeText(getActivity(), "请选择册数！", Toast.LENGTH_SHORT).show();
					break;
				} else if (!DateUtils.isNotEmpty(quantityInput.getText()
						.toString())) {
					Toast.makeText(getActivity(), "填写数量！", Toast.LENGTH_SHORT).show();
					break;
				} else if (!DateUtils.isNotEmpty(discountInput.getText()
						.toString())) {
					Toast.makeText(getActivity(), "填写折扣！", Toast.LENGTH_SHORT).show();
					break;
				} else {
					Log.e("", "ddaaaaaaaaaaaaaaaaaaaaaaaass");
					// Edit mode sends the changes with itemId to updateSell; otherwise addSell
					// creates a new listing.
					if(editMode){
						TaskExecutor.getInstance().execute(updateTask);
					}else{
						TaskExecutor.getInstance().execute(publishTask);
					}
					
				}
			}
			break;
		case R.id.tv_pop:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_sell_me_frament_sell,
				container, false);
		// The listing id comes from the host activity's intent, not from fragment arguments; a
		// null "id" value leaves the screen in create mode.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null && extras.containsKey("id")) {
			itemId = extras.getString("id");
			if (null != itemId) {
				editMode = true;
				// Started before initViews; the reply fills the views later through messageHandler
				// case 6.
				TaskExecutor.getInstance().execute(loadDetailTask);
			}
		}
		initViews();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the popup when the fragment pauses.
		if (popupWindow != null)
			popupWindow.dismiss();
	}

}
