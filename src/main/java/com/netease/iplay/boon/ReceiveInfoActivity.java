/*
 * Shows the prize for an exchange code passed in the intent and collects the recipient's name,
 * area, street address and phone before submitting them through ExchangeTask. Each input's text
 * watcher sets one filled flag and calls updateSubmitState, which enables the submit button only
 * when all four flags are set. The area comes from a three-level province, city and district
 * picker built from AreaManager data; writing its selection into the area text also flips that
 * field's flag. Submitting disables the button and shows progress until the exchange listener
 * restores them, and the screen closes on success or when the code was already exchanged.
 */
package com.netease.iplay.boon;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.bean.category.Category;
import com.netease.iplay.bean.category.CategoryGroup;
import com.netease.iplay.bean.category.CategoryItem;
import com.netease.iplay.boon.entity.ExchangeData;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.util.AreaManager;
import com.netease.iplay.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReceiveInfoActivity extends BaseActivity {

    private TextView titleView;
    private ImageButton closeButton;

    private ImageView boonImage;
    private TextView boonNameView;
    private TextView endTimeView;

    private EditText nameEdit;
    private TextView addressView;
    private TextView detailAddressView;
    private EditText phoneEdit;

    private View addressArea;

    private View progressBar;
    private View contentContainer;

    private View ensureButton;

    private ExchangeInfo exchangeInfo; //兑换码实体

    private InputMethodManager inputMethodManager;

    private OptionsPickerView<String> pickerView;
    /**
     * These three lists are parallel: cities.get(p) holds the cities of provinces.get(p), and
     * districts.get(p).get(c) holds the districts of that city, so picker indices index straight
     * into them.
     */
    private ArrayList<String> provinces;
    private ArrayList<ArrayList<String>> cities;
    private ArrayList<ArrayList<ArrayList<String>>> districts;

    /**
     * There is one flag per required input, each kept in step by its text watcher; all four start
     * false, which matches the submit button starting disabled.
     */
    private boolean nameFilled = false;
    private boolean addressFilled = false;
    private boolean detailFilled = false;
    private boolean phoneFilled = false;

    private ExchangeTask.OnExchangeFinishedListener exchangeListener = new ExchangeTask.OnExchangeFinishedListener() {

        @Override
        public void onFinished(STATUS status) {
            // The button and progress bar are restored for every status, so the user can try again
            // after a failure; only success or an already-exchanged code closes the screen.
            ensureButton.setClickable(true);
            progressBar.setVisibility(View.GONE);
            if (status == STATUS.EXCHANGE_SUCCESS
                    || (status == STATUS.HAS_EXCHANGED)) {
                finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_info);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        titleView = (TextView) findViewById(R.id.titleText);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        titleView.setText(getString(R.string.rcvinfo));
        boonImage = (ImageView) findViewById(R.id.boonImg);
        boonNameView = (TextView) findViewById(R.id.boonName);
        endTimeView = (TextView) findViewById(R.id.boonEndTime);

        nameEdit = (EditText) findViewById(R.id.personName);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, so text made only of spaces still counts as filled.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    nameFilled = false;
                } else {
                    nameFilled = true;
                }
                updateSubmitState();
            }
        });
        addressView = (TextView) findViewById(R.id.address);
        addressView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher fires when the picker writes a selection as well as on any other
                // change, so choosing an area is what sets addressFilled.
                if (TextUtils.isEmpty(addressView.getText().toString())) {
                    addressFilled = false;
                } else {
                    addressFilled = true;
                }
                updateSubmitState();
            }
        });
        detailAddressView = (TextView) findViewById(R.id.detailAddress);
        detailAddressView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(detailAddressView.getText().toString())) {
                    detailFilled = false;
                } else {
                    detailFilled = true;
                }
                updateSubmitState();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.telephone);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneFilled = false;
                    updateSubmitState();
                } else {
                    phoneFilled = true;
                    // A number not starting with 1 is wiped and a toast shown. The setText("")
                    // call fires this watcher again with empty text, which clears phoneFilled and
                    // updates the button. For example, typing "2" leaves the field empty and
                    // submit disabled.
                    if (phoneNum.startsWith("1")) {
                        updateSubmitState();
                    } else {
                        phoneEdit.setText("");
                        Toaster.showNetworkFailTextToast(ReceiveInfoActivity.this, getString(R.string.phonenumerr));
                    }
                }
            }
        });
        addressArea = findViewById(R.id.addressArea);

        progressBar = findViewById(R.id.progressBar1);

        contentContainer = findViewById(R.id.contentContainer);

        contentContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the content area hide the keyboard and are consumed by returning
                // true.
                hideKeyboard();
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addressArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                pickerView.show();
                // Each opening re-attaches a listener on the outermost container so a tap there
                // dismisses the picker; the null check covers a layout without that view.
                View viewOutmost = ReceiveInfoActivity.this.findViewById(R.id.outmost_container);//默认为最外层布局
                if (viewOutmost != null) {
                    viewOutmost.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pickerView.dismiss();
                        }
                    });
                }
            }
        });


        exchangeInfo = (ExchangeInfo) getIntent().getSerializableExtra("exchangeInfo");
        // Without the exchange info from the query task the screen closes, and neither the submit
        // button nor the picker is set up.
        if (exchangeInfo == null) {
            finish();
        } else {
            ImageLoader.getInstance().display(exchangeInfo.getPicture(), boonImage);
            boonNameView.setText(exchangeInfo.getWelfare());
            endTimeView.setText(exchangeInfo.getLast_exchange_time());

            ensureButton = findViewById(R.id.ensureExchange);
            ensureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the length is checked here, while the phone watcher enforces the
                    // leading 1. For example, a 10-digit entry shows the phone error and sends
                    // nothing.
                    if (phoneEdit.getText().toString().length() != 11) {
                        Toaster.showNetworkFailTextToast(ReceiveInfoActivity.this, getString(R.string.phonenumerr));
                    } else {
                        // Disabling clicks until the listener fires stops a second request from
                        // being sent while one is pending.
                        ensureButton.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);

                        // The area and street are sent as one address joined by a space, so
                        // "A/B/C" and "No. 5" become "A/B/C No. 5".
                        ExchangeData exchangeData = new ExchangeData(exchangeInfo.getExchange_code(),
                                    nameEdit.getText().toString(),
                                    addressView.getText().toString() + " "
                                    + detailAddressView.getText().toString(),
                                    phoneEdit.getText().toString(),
                                    exchangeInfo);
                        ExchangeTask task = new ExchangeTask(ReceiveInfoActivity.this);
                        task.setListener(exchangeListener);
                        task.execute(exchangeData);
                    }
                }
            });
            // The button starts disabled because all four filled flags are still false at this
            // point.
            ensureButton.setEnabled(false);
            initCityPicker();
        }
    }

    /**
     * Recomputes the button state from the four flags after each input change; it relies on
     * ensureButton, which is found only when the intent carried exchange info.
     */
    private void updateSubmitState() {
        if (nameFilled && addressFilled && detailFilled && phoneFilled) {
            ensureButton.setEnabled(true);
        } else {
            ensureButton.setEnabled(false);
        }
    }

    /**
     * 初始化城市选择控件
     */
    private void initCityPicker() {
        pickerView = new OptionsPickerView<>(this);

        provinces = new ArrayList<String>();
        cities = new ArrayList<ArrayList<String>>();
        districts = new ArrayList<ArrayList<ArrayList<String>>>();

        // Each category is treated as a province, each group as a city and each item as a
        // district; one pass fills all three lists in the same order, so their indices line up.
        List<Category> categoryList = AreaManager.getInstance().getCategories();
        for (Category category : categoryList) {
            List<CategoryGroup> groupList = category.getGroups();
            ArrayList<String> cityList = new ArrayList<String>();
            ArrayList<ArrayList<String>> districtList = new ArrayList<ArrayList<String>>();
            for (CategoryGroup group : groupList) {
                cityList.add(group.getName());
                List<CategoryItem> itemList = group.getItems();
                ArrayList<String> disList = new ArrayList<String>();
                for (CategoryItem item : itemList) {
                    disList.add(item.getName());
                }
                districtList.add(disList);
            }
            cities.add(cityList);
            districts.add(districtList);
            provinces.add(category.getName());
        }

        //省市区三级联动
        pickerView.setPicker(provinces, cities, districts, true);

        pickerView.setTitle(getString(R.string.chooseCity));
        pickerView.setCyclic(false, false, false);//设置不循环
        pickerView.setSelectOptions(0, 0, 0);//设置默认选中
        //条目选择监听器
        pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String province = provinces.get(options1);
                String city = cities.get(options1).get(option2);
                String district = districts.get(options1).get(option2).get(options3);
                // When a city has the same name as its province, the city part is dropped:
                // province "X", city "X" and district "Y" give "X/Y", while a different city "C"
                // gives "X/C/Y".
                if (province.equals(city)) {
                    addressView.setText(province + "/" + district);
                } else {
                    addressView.setText(province + "/" + city + "/" + district);
                }
            }
        });
    }

    @OnClick(R.id.closeBtn)
    protected void closeBtnClick() {
        // Routes through onBackPressed so that an open picker is dismissed before the screen
        // closes.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an open picker and leaves the screen only when none is showing.
        if (pickerView.isShowing()) {
            pickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    public void hideKeyboard() {
        View viewFocus = getCurrentFocus();//找到生成的焦点view
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (viewFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(viewFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
