/*
 * Drives the home screen for one paired wristband. It connects over Bluetooth LE through the
 * shared static BraceletDevice and shows one day's steps, calories, distance, activity time and
 * sleep. It also pulls stored history from the band into two local stores. Band packets arrive as
 * broadcasts in BroastRecevice, which either updates the live display or moves a day-by-day sync
 * loop forward (startSycData, updateAdapterData, sendTotalData, sendNextDay). dayOfHome is the
 * shared cursor for the shown day: changeDate lays out today-versus-history views from it, and
 * findTodayData reloads figures for it by showType. Connect attempts are bounded by a 30-second
 * timer, and call state and incoming SMS are forwarded when their preference flags are set.
 */
package com.jalribex.shouhuan.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.B018Cicle;
import com.jalribex.shouhuan.customview.MyColumnView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.customview.ShareDialog;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ResolveData;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Acts as its own listener for title-bar taps, view clicks and share results, so each of those
 * events is routed through the methods of this class.
 */
public class Frangmentb018 extends Fragment implements MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener, View.OnClickListener, ShareDialog.shareFinishListener {
    /**
     * Static, so one connection object is shared by every instance and outlives a recreated view;
     * onDestroy calls exitAll on it and sets it back to null, and several paths check it for null
     * before use.
     */
    public static BraceletDevice mDevice;
    private MyTitleView titleView;
    /**
     * B018 相关变量
     */
    private RelativeLayout history_goal_Layout, rl_cicle_b018;
    private B018Cicle b018Cicle;
    private TextView tv_b018_heartTop;
    private ImageView iv_next;
    private ImageView iv_pro;
    private TextView tv_date;
    private BluetoothAdapter mBluetoothAdapter;
    private TextView tv_b018_heartBottom;
    /**
     * Re-read from preferences on every call-state change, so toggling the call setting takes
     * effect without reconnecting.
     */
    public boolean isPhoneClock;
    /**
     * Re-read from preferences for every SMS broadcast, so toggling the SMS setting takes effect
     * immediately.
     */
    public boolean isSmsClock;
    private TextView tv_b018_time;
    private TextView tv_b018_caloire;
    private TextView tv_b018_step;
    private MyColumnView mColumnView;
    private ColumnChartView columnChartViewSport;
    private TextView tv_b018_goal;
    private TextView tv_b018_sleep;
    private TextView tv_b018_lightSleep;
    private TextView tv_b018_deepSleep;
    private ViewFlipper viewFlipper;
    private Button home_sleep, home_sport;
    private Drawable drawableConnect, drawableUnConnect;
    private LinearLayout sport_goal_LinearLayout, history_sleep_goal_layout;
    // 开启心率的控件
    private ShSwitchView iv_enable_heart;
    private TelephonyManager tm;
    private MyPhoneListener phoneListener;
    /**
     * Preference keys, not values: DEVICE_MAC names the stored band address and DEVICE_TYPE the
     * stored type integer compared against DEVICE_B018.
     */
    private String DEVICE_MAC = "address";
    private String DEVICE_TYPE = "device_type";
    /**
     * Shown day as produced by DateUtil.getformatDay; compared as a string with today's, moved by
     * the arrow buttons, and overwritten during sync with the date of each received day.
     */
    private String dayOfHome;
    private int showType; // 0代表运动 1代表睡眠
    private BroastRecevice mreceiver;
    /**
     * Accumulator for one day's totals: sendTotalData replaces it before each totals request,
     * sub-type 0 of the 0x07 packet fills date, steps and calorie, and sub-type 1 fills distance
     * and time, then saves it.
     */
    private SportData totalData;
    private String deviceAddress;
    private SportDetailDao detailDao;
    /**
     * Buffers the 0x43/0xf0 packets of one day until the packet whose sixth byte is 0x5f arrives
     * and the whole batch is decoded.
     */
    private ArrayList<byte[]> datas;
    /**
     * True from startSycData until sendNextDay reaches offset 0; while it is set, changeDate does
     * not switch the band into real-time mode.
     */
    private boolean isSycData;
    private ProgressDialog sycDialog; // 正在同步数据对话框
    private ProgressDialog progressDialog;
    private String spName = "jstyle_userinfo";
    /**
     * Static because the static getSwitch reads it; it is assigned in onCreateView, so getSwitch
     * can only be used after a view has been created.
     */
    private static SharePrefenceUtils spUtil;
    /**
     * Stored device type for which initDevice acts; any other stored type leaves the connection
     * untouched.
     */
    private int DEVICE_B018 = 5;
    private String SP_SMS = "jstyle_sms";
    private String SP_PHONE = "jstyle_phone";
    private LinearLayout b018_sleep, b018_sport;
    private TextView tv_Distance;
    private TextView tv_dataTips;
    private int deepSleep;
    private int lightSleep;
    private TextView tv_history_goal;
    private TextView tv_history_goal_title;
    private boolean isEnableHeart;
    private int detaileStep;
    private DbDao dbDao;
    private int sleepIndex;
    private TextView tv_history_sleep_goal; // 最近所有数据睡眠充足度
    /**
     * Holds the single pending connect timeout; startConntDialog cancels the previous timer before
     * scheduling, so at most one is armed.
     */
    private Timer timer;
    private TimerTask task;
    private static String SP_QQ = "jstyle_qq";
    private static String SP_WECHART = "jstyle_wechart";

    /**
     * Type 0 reads the flag stored under SP_QQ, any other type the flag under SP_WECHART; both go
     * through the static spUtil set in onCreateView.
     */
    public static boolean getSwitch(int type) {
        boolean result = false;
        if (type == 0) {
            result = spUtil.getSpBoolean(SP_QQ);
        } else {
            result = spUtil.getSpBoolean(SP_WECHART);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before spUtil is created, so initView and the changeDate call it ends
        // with only touch views and dates, never preferences.
        View view = inflater.inflate(R.layout.frangment_b018, null);
        initView(view);
        spUtil = new SharePrefenceUtils(getActivity(), spName);
        // With no Bluetooth manager or adapter the hosting activity is finished and the remaining
        // setup is skipped, leaving the telephony listener, both DAOs and both dialogs unset.
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(
                Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.ble_not_supported),
                    Toast.LENGTH_LONG).show();
            this.getActivity().finish();
        } else {
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.ble_not_supported),
                        Toast.LENGTH_LONG).show();
                this.getActivity().finish();
            } else {
                tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                phoneListener = new MyPhoneListener();
                // Call-state callbacks go to MyPhoneListener until onDestroy switches the listener
                // to LISTEN_NONE.
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                detailDao = new SportDetailDao(getActivity());
                dbDao = new DbDao(getActivity());
                // deviceAddress must be loaded before findTodayData, which queries both stores by
                // that address.
                deviceAddress = spUtil.getSpString(DEVICE_MAC);
                findTodayData();
                registerFilter();
                sycDialog = new ProgressDialog(getActivity());
                sycDialog.setTitle(getResources().getString(R.string.syc_data));
                // Not cancelable, so a running sync dialog is closed only by sendNextDay at offset
                // 0 or by a disconnect broadcast.
                sycDialog.setCancelable(false);
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.connectting));
                progressDialog.setCancelable(false);
                drawableConnect = getResources().getDrawable(R.drawable.refresh_hone);
                drawableUnConnect = getResources().getDrawable(R.drawable.home_bluetooth);
                // Runs last because it relies on the progress dialog and the connect/unconnect
                // drawables created just above.
                initDevice();
            }
        }
        return view;
    }

    private void registerFilter() {
        // One receiver handles band data, disconnects, the descriptor-write signal treated as a
        // completed connection, and incoming SMS; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED");
        filter.addAction("onDescriptorWrite");
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mreceiver = new BroastRecevice();
        getActivity().registerReceiver(mreceiver, filter);
    }

    /**
     * True only when the shown day is today; live heart packets change the screen only in that
     * case.
     */
    private boolean checkDate() {
        String nowDate = DateUtil.getformatDay(new Date());
        return nowDate.equals(dayOfHome);
    }

    private void initView(View view) {
        // The buffer is created here, before registerFilter runs, so packets arriving right after
        // registration always find a list.
        datas = new ArrayList<>();
        tv_b018_heartBottom = (TextView) view.findViewById(R.id.textView_b018_home_heart);
        tv_b018_heartTop = (TextView) view.findViewById(R.id.textView_b018_heartTop);
        titleView = (MyTitleView) view.findViewById(R.id.myTitleView_b018_home);
        titleView.setLeftListener(this);
        titleView.setRightListener(this);
        iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
        iv_next.setOnClickListener(this);
        iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
        iv_pro.setOnClickListener(this);
        tv_date = (TextView) view.findViewById(R.id.textView_home_date);
        // Starts on today; the changeDate call at the end of this method lays the screen out from
        // it.
        dayOfHome = DateUtil.getformatDay(new Date());
        // b018
        tv_b018_caloire = (TextView) view.findViewById(R.id.textView_b018_caloire);
        tv_b018_step = (TextView) view.findViewById(R.id.textView_b018_step);
        tv_b018_time = (TextView) view.findViewById(R.id.textView_b018_time);
        Drawable drawable = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable);
        Drawable drawableRight = getResources().getDrawable(R.drawable.home_bluetooth);
        titleView.setTitleRightDrawable(drawableRight);
        tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
        viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);
        columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_b018);
        columnChartViewSport.setZoomEnabled(false);
        mColumnView = (MyColumnView) view.findViewById(R.id.myColumnView_b018);
        home_sleep = (Button) view.findViewById(R.id.button_b018_sleep);
        home_sleep.setOnClickListener(this);
        home_sport = (Button) view.findViewById(R.id.button_b018_sport);
        home_sport.setOnClickListener(this);
        rl_cicle_b018 = (RelativeLayout) view.findViewById(R.id.rl_b018_cicle);
        b018_sleep = (LinearLayout) view.findViewById(R.id.cicle_b018_sleep);
        b018_sport = (LinearLayout) view.findViewById(R.id.cicle_b018_sport);
        tv_Distance = (TextView) view.findViewById(R.id.textView_b018_distance);
        tv_b018_sleep = (TextView) view.findViewById(R.id.textView_b018_totalSleep);
        tv_b018_lightSleep = (TextView) view.findViewById(R.id.textView_b018_light_sleep);
        tv_b018_deepSleep = (TextView) view.findViewById(R.id.textView_b018_deepSleep);
        tv_b018_goal = (TextView) view.findViewById(R.id.textView_b018_home_goal);
        view.findViewById(R.id.button_home_share).setOnClickListener(this);
        sport_goal_LinearLayout = (LinearLayout) view.findViewById(R.id.b018_sport_goal_linear);
        b018Cicle = (B018Cicle) view.findViewById(R.id.bCicle1);
        tv_history_goal_title = (TextView) view.findViewById(R.id.textView_b018_hearGoal);
        history_goal_Layout = (RelativeLayout) view.findViewById(R.id.rl_b018_cicle2);
        tv_history_goal = (TextView) view.findViewById(R.id.textView_b018_home_heartGoal);
        history_sleep_goal_layout = (LinearLayout) view.findViewById(R.id.b018_home_history_sleepgoal);
        tv_history_sleep_goal = (TextView) view.findViewById(R.id.textView_b018_sleep_pencent);
        iv_enable_heart = (ShSwitchView) view.findViewById(R.id.imageView_enable_heart);
        // The heart switch starts off; isEnableHeart only becomes true once the band answers with
        // a 0x69 packet.
        iv_enable_heart.setOn(false);
        iv_enable_heart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

            @Override
            public void onSwitchStateChange(boolean isOn) {
                // 打开测量心率
                if (isOn) {
                    // Turning the switch on with no connected band snaps it back off; turning it
                    // off sends nothing from here.
                    if (mDevice == null || !mDevice.isConnected()) {
                        iv_enable_heart.setOn(false);
                    } else {
                        enableHeart();

                    }
                }
            }
        });
        // Raises Tools.NeedMove while the switch is pressed and clears it on release; returning
        // false lets the switch still handle the same touch.
        iv_enable_heart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Tools.NeedMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        Tools.NeedMove = false;
                        break;
                }
                return false;
            }
        });
        // Lays out the today view before any data has been loaded.
        changeDate();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again it retries the connection, resets to today and
        // reloads figures, so any day chosen before hiding is dropped.
        if (!hidden) {
            // 从隐藏到显示
            initDevice();
            dayOfHome = DateUtil.getformatDay(new Date());
            changeDate();
            findTodayData();
        }

    }

    // 判断是否绑定过设备 或者是软件启动的时候提示
    private void initDevice() {
        // Nothing at all happens unless the stored device type equals DEVICE_B018.
        int type = spUtil.getSpInteger(DEVICE_TYPE);
        if (type == DEVICE_B018) {
            deviceAddress = spUtil.getSpString(DEVICE_MAC);
            // 设备未开启
            if (!mBluetoothAdapter.isEnabled()) {
                // With Bluetooth off the user is asked first; connecting continues in
                // startConnected only if they accept.
                enableBluetooth();
            } else {
                // 设备蓝牙开启
                if (deviceAddress == null) {
                    titleView.setTitleRightDrawable(drawableUnConnect);
                } else {
                    if (mDevice != null) {
                        if (!mDevice.isConnected()) {
                            // An open progress dialog means a connect attempt is already running,
                            // so a second attempt is not started and the timeout is not re-armed.
                            if (progressDialog.isShowing()) {
                                return;
                            }
                            titleView.setTitleRightDrawable(drawableUnConnect);
                            progressDialog.show();
                            mDevice.connected(deviceAddress);
                        } else {
                            // 表示设备已经连接上
                            titleView.setTitleRightDrawable(drawableConnect);
                            // Tools.isChanged is a one-shot flag: it is cleared here and the
                            // phone's time is sent to the band 500 ms later.
                            if (Tools.isChanged) {
                                Tools.isChanged = false;
                                // 把时间同步到设备
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        mDevice.sendData(SendData.sendTime());
                                    }
                                }, 500);
                            }
                        }

                    } else {
                        titleView.setTitleRightDrawable(drawableUnConnect);
                        if (progressDialog.isShowing()) {
                            return;
                        }
                        progressDialog.show();
                        // A new device object is created from the stored address; the
                        // onDescriptorWrite broadcast is what later reports the connection as
                        // done.
                        mDevice = new BraceletDevice(getActivity(), deviceAddress);
                    }
                    // Reached for connected and unconnected devices alike, unless a dialog was
                    // already showing, so the 30-second timeout is restarted on every such visit.
                    startConntDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    class BroastRecevice extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While Tools.isChoice is set, every broadcast, SMS included, is ignored.
            if (!Tools.isChoice) {
                String action = intent.getAction();
                final byte[] value = intent
                        .getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA");
                // b018

                if (action.equals("com.jstylelife.ble.service.ACTION_DATA_AVAILABLE")) {
                    // Packets are dispatched on their first byte; each branch checks the length it
                    // indexes, so packets too short for a branch are ignored.
                    if (value != null && value.length > 0) {
                        if (value[0] == 0x43) {
                            // A 0xff second byte marks a day with no detail records; the empty
                            // list still runs updateAdapterData, which moves the sync on to the
                            // totals request.
                            if (value.length > 1 && value[1] == (byte) 0xff) {
                                // 表示没有数据 就要发送总的运动数据
                                ArrayList<SportData> sportDatas = new ArrayList<>();
                                updateAdapterData(sportDatas);
                            } else if (value.length > 5 && value[1] == (byte) 0xf0) {
                                // A sixth byte of 0 starts a new day, so leftover packets are
                                // dropped before this one is kept.
                                if (value[5] == 0) {
                                    datas.clear();
                                    // B018手环
                                }
                                datas.add(value);
                                // 数据已经传送完毕，手环规则是取到该天最后一包数据就是5F开头
                                if (value[5] == 0x5f) {
                                    // The buffered packets are decoded into SportData entries for
                                    // the device address, and the buffer is emptied before the
                                    // next day begins.
                                    ArrayList<SportData> sportDatas = ResolveData
                                            .ResolveValue(datas, deviceAddress);
                                    datas.clear();
                                    updateAdapterData(sportDatas);

                                }

                            }

                        } else if (value[0] == 0x07 && value.length > 1) {

                            // Sub-type 0 carries the date and the step and calorie figures, each
                            // built from three bytes; it writes into totalData, which
                            // sendTotalData creates before asking for totals.
                            if (value[1] == 0 && value.length > 14) {
                                String date = ResolveData.getDate(value[3], value[4],
                                        value[5]);
                                int lowS = ResolveData.getLowValue(value[8]);
                                int highS = ResolveData.getHighValue(value[7]);
                                int thidS = ResolveData.getHighValue(value[6]);

                                int lowC = ResolveData.getLowValue(value[14]);
                                int highC = ResolveData.getHighValue(value[13]);
                                int thidC = ResolveData.getHighValue(value[12]);
                                int steps = lowS + highS + thidS;
                                float caloir = lowC + highC + thidC;
                                totalData.setDate(date);
                                totalData.setSteps(steps);
                                // Calorie arrives in hundredths: a raw sum of 12345 becomes 123.45
                                // before Tools.getBigDecimal cuts it to one decimal place.
                                BigDecimal ca = Tools.getBigDecimal(caloir / 100, 1);
                                totalData.setCalorie(ca.floatValue());
                            } else if (value[1] == 1 && value.length > 10) {
                                int lowD = ResolveData.getLowValue(value[8]);
                                int highD = ResolveData.getHighValue(value[7]);
                                int thidD = ResolveData.getHighValue(value[6]);

                                int lowT = ResolveData.getLowValue(value[10]);
                                int highT = ResolveData.getHighValue(value[9]);
                                int distance = lowD + highD + thidD;
                                int time = lowT + highT;
                                byte b = value[2];
                                totalData.setDistance(distance);
                                totalData.setTime(time);
                                detailDao.insertSportData(totalData);
                                sendNextDay();
                            }
                        } else if (value[0] == 0x01) {
                            // A packet starting with 0x01 starts a full history sync from the
                            // band.
                            startSycData();

                        } else if (value[0] == 0x69 && value.length > 1) {
                            // 心率开启成功
                            isEnableHeart = true;
                            // The flag is set for any shown day, but the value circle only appears
                            // when today is shown; changeDate reveals it later on return to today.
                            if (checkDate()) {
                                iv_enable_heart.setVisibility(View.INVISIBLE);
                                rl_cicle_b018.setVisibility(View.VISIBLE);
                                tv_b018_heartBottom.setText(ResolveData.getLowValue(
                                        value[1]) + "");
                            }
                        } else if (value[0] == 0x09) {
                            // 表示更新计步查看
                            if (showType != 1 && checkDate() && value.length > 14) {
                                int steps = ResolveData.getValue(value[1])
                                        + ResolveData.getHighValue(value[2])
                                        + ResolveData.getLowValue(value[3]);
                                int cal = ResolveData.getValue(value[7])
                                        + ResolveData.getHighValue(value[8])
                                        + ResolveData.getLowValue(value[9]);
                                int km = ResolveData.getValue(value[10])
                                        + ResolveData.getHighValue(value[11])
                                        + ResolveData.getLowValue(value[12]);
                                int activityTime = ResolveData.getHighValue(value[13])
                                        + ResolveData.getLowValue(value[14]);
                                // Calories are converted from hundredths here, while km stays raw
                                // and is divided by 100 inside updateDisplay.
                                updateDisplay(cal / 100f, steps, km, activityTime);
                            }

                        } else if (value[0] == 0x62) {
                            // A packet starting with 0x62 is answered by switching the band into
                            // real-time mode.
                            mDevice.sendData(SendData.startRealTimeMeterMode());
                        } else if (value[0] == 0x6A) {
                            // 心率关闭成功
                            isEnableHeart = false;
                            // Turning the switch off and blanking the value happen for any shown
                            // day; only the visibility swap is limited to today.
                            iv_enable_heart.setOn(false);
                            tv_b018_heartBottom
                                    .setText("_ _");
                            if (checkDate()) {
                                iv_enable_heart.setVisibility(View.VISIBLE);
                                rl_cicle_b018.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else if (action.equals("com.jstylelife.ble.service.ACTION_GATT_DISCONNECTED")) {
                    // A disconnect clears the heart state, cancels the connect timeout, closes
                    // both dialogs and restores the unconnected icon before telling the user.
                    isEnableHeart = false;
                    iv_enable_heart.setOn(false);
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.home_bluetooth);
                    titleView.setTitleRightDrawable(drawableRight);

                    progressDialog.dismiss();
                    if (timer != null)
                        timer.cancel();
                    if (sycDialog != null)
                        sycDialog.dismiss();
                    if (checkDate()) {
                        iv_enable_heart.setVisibility(View.VISIBLE);
                        rl_cicle_b018.setVisibility(View.INVISIBLE);
                    }
                    tv_b018_heartBottom.setText("_ _");
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.Bluetooth_Disconnected),
                            Toast.LENGTH_SHORT).show();
                } else if (action.equals("onDescriptorWrite")) {
                    // The descriptor write is handled as connection success: the timeout is
                    // cancelled, the dialog closed, and the phone's time pushed to the band.
                    if (timer != null)
                        timer.cancel();
                    progressDialog.dismiss();
                    Drawable drawableRight = getResources().getDrawable(
                            R.drawable.refresh_hone);
                    titleView.setTitleRightDrawable(drawableRight);
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.connected_success),
                            Toast.LENGTH_SHORT).show();
                    mDevice.sendData(SendData.sendTime());

                } else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
                    // Both the SMS flag and the device type are read fresh for each incoming
                    // message.
                    isSmsClock = spUtil.getSpBoolean(SP_SMS);
                    int type = spUtil.getSpInteger(DEVICE_TYPE);
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                    // Each PDU is forwarded on its own, and each notice carries only the sender's
                    // address, not the message text.
                    for (Object object : pdus) {
                        // 获取短信信息
                        SmsMessage smsMessage = SmsMessage
                                .createFromPdu((byte[]) object);
                        String sender = smsMessage.getDisplayOriginatingAddress();
                        if (mDevice != null && mDevice.isConnected() && isSmsClock) {
                            // 发送数据到手环
                            mDevice.sendData(Tools.getSendMessageValue(1, type, sender,
                                    Frangmentb018.this.getActivity()));
                        }
                    }

                }
            }
        }
    }

    /**
     * Stores the decoded day and moves dayOfHome to its date so the screen follows the sync, then
     * asks for that day's totals; an empty list skips the date change but still requests totals.
     */
    public void updateAdapterData(ArrayList<SportData> sportDatas) {
        dbDao.insertDatas(sportDatas);
        if (sportDatas.size() != 0) {
            String date = sportDatas.get(0).getDate();
            // A first entry without a date returns here, so no totals request is sent for that
            // day.
            if (TextUtils.isEmpty(date))
                return;
            sycDialog.setMessage(getResources().getString(R.string.Sync_the_data_on) + date);
            dayOfHome = date;
            changeDate();
        }
        sendTotalData();
    }

    /**
     * Offset of the day being synced, counting down to 0; startSycData sets it, and the detail and
     * totals requests for one day use the same value.
     */
    private int sendDay = 14;

    // 发送下一天的数据
    private void sendNextDay() {
        // The shown day is reloaded after each saved total, so the figures track the sync as it
        // runs.
        findTodayData();
        // At 0 the sync ends: the flag and dialog are reset and enableSleep(1) is sent. Otherwise
        // the offset drops by one, e.g. 3 to 2, and the next detail request goes out.
        if (sendDay == 0) {
            isSycData = false;
            sycDialog.dismiss();
            mDevice.sendData(SendData.enableSleep(1));
        } else {
            sendDay--;
            mDevice.sendData(SendData.OneDayDetailData(sendDay));
        }
    }

    private void sendTotalData() {
        // Without a connected device no request is sent, and totalData keeps its previous object.
        if (mDevice != null && mDevice.isConnected()) {
            totalData = new SportData();
            totalData.setAddress(deviceAddress);
            mDevice.sendData(SendData.OneDayTotalData(sendDay));
        }
    }

    // 开启蓝牙
    private void enableBluetooth() {
        // Cancelling leaves Bluetooth off, and no connection attempt is made.
        new AlertDialog.Builder(getActivity())
                .setMessage(
                        getResources().getString(R.string.Whether_to_open_the_bluetooth))
                .setTitle(getResources().getString(R.string.enable_bluetooth))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startConnected();

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();
    }

    private void startConnected() {
        // With no stored address, Bluetooth is still switched on but no connection is attempted.
        mBluetoothAdapter.enable();
        if (deviceAddress != null) {
            // 避免蓝牙没有启动成功而发送数据出错
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mDevice != null) {
                        if (!mDevice.isConnected()) {
                            progressDialog.show();
                            mDevice.connected(deviceAddress);
                            startConntDialog();
                        }
                    } else {
                        progressDialog.show();
                        mDevice = new BraceletDevice(getActivity(), deviceAddress);
                        startConntDialog();
                    }

                }
            }, 1000);
        }
    }

    /**
     * Arms a 30-second connect timeout; the task runs on the Timer thread and reaches the UI only
     * through handler message 9.
     */
    private void startConntDialog() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                progressDialog.dismiss();
                if (progressDialog.isShowing()) {
                    if (mDevice != null && !mDevice.isConnected()) {
                        handler.sendEmptyMessage(9);
                    }
                }

            }
        };
        timer.schedule(task, 30000);
    }

    /**
     * Message 9 is the connect timeout: if the device is still unconnected, its attempt is dropped
     * and the user is told.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                if (!mDevice.isConnected()) {
                    progressDialog.dismiss();
                    mDevice.disconnectedDevice();
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.disonnected),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    // 更新运动数据显示

    private void updateDisplay(float cal, int steps, float km, int activityTime) {
        // cal is already in kcal here and is shown with one decimal place.
        tv_b018_caloire.setText(Tools.getBigDecimal(cal, 1) + "\nKcal");

        tv_b018_step.setText(String.valueOf(steps));
        // km arrives in hundredths, so 325 is shown as 3.25 KM.
        String distanceS = Tools.getBigDecimal(km / 100, 2) + "\nKM";
        tv_Distance.setText(distanceS);

        // activityTime is in minutes: 45 becomes 2700 seconds before Tools.sec2Time formats it.
        tv_b018_time.setText(Tools.sec2Time(activityTime * 60));
        // The goal percent assumes 10,000 steps: 4,250 steps gives 42 and a 0.42 ring, while
        // 12,000 steps gives 120, which is capped to 100.
        int goal = steps / 100;
        if (goal > 100) {
            goal = 100;
        }
        float progress = goal / 100f;
        if (progress > 1) {
            progress = 1f;
        }
        b018Cicle.startAnim(progress);

        tv_b018_goal.setText(goal + "\n" + "%");
        tv_history_goal.setText(String.valueOf(goal));
    }

    private void findTodayData() {
        SportData data;
        // Sport mode reads the day's totals from detailDao; sleep mode leaves the totals on screen
        // unchanged.
        if (showType == 0) {
            // 说明是运动
            data = detailDao.findDetailData(deviceAddress, dayOfHome);
            updateDisplay(data.getCalorie(), data.getSteps(), data.getDistance(), data.getTime());
        }
        ArrayList<SportData> sleepData = new ArrayList<>();
        // A night runs noon to noon: records of the shown day at or after 12:00, plus records of
        // the next day before 12:00. So 23:30 on the shown day and 06:00 on the next day count,
        // but 09:00 on the shown day does not.
        if (showType == 1) {
            // 说明是睡眠
            ArrayList<SportData> datas = dbDao.queryData(deviceAddress, dayOfHome);
            ArrayList<SportData> data2 = dbDao.queryData(deviceAddress,
                    DateUtil.getNextDay(dayOfHome));
            for (SportData sportData : datas) {
                String time = sportData.getTime_bucket();
                // Date.compareTo returns -1 only for an earlier time, so a record stamped exactly
                // 12:00 is kept.
                if (DateUtil.getTimeDate(time).compareTo(
                        DateUtil.getTimeDate("12:00")) != -1)
                    sleepData.add(sportData);
            }
            for (SportData sportData : data2) {
                String time = sportData.getTime_bucket();
                if (DateUtil.getTimeDate(time).before(DateUtil.getTimeDate("12:00")))
                    sleepData.add(sportData);
            }


        } else {
            // In sport mode the hourly chart uses the dbDao records of the shown day.
            sleepData = dbDao.queryData(deviceAddress, dayOfHome);
        }
        showSportView(sleepData);
    }

    // 展示运动或睡眠视图
    private void showSportView(ArrayList<SportData> sportDatas) {
        // Sleep mode fills the custom column view and the sleep totals; sport mode builds the
        // hourly step chart.
        if (showType == 1) {
            mColumnView.updateData(sportDatas);
            generateSleepChartData(sportDatas);

        } else {
            tv_history_goal_title.setText(getResources().getString(R.string.Daily_Goal));
            columnChartViewSport.setColumnChartData(generateLineChartData(sportDatas));
        }
    }

    /**
     * Sums deep and light sleep minutes over the records, shows them in hours, and turns the
     * deep-sleep share into a percent string for the ring and both goal labels.
     */
    private void generateSleepChartData(ArrayList<SportData> sportDatas) {
        int numColumns = sportDatas.size();
        int totalLightSleep = 0;
        int totalDeepSleep = 0;
        for (int i = 0; i < numColumns; i++) {
            if (sportDatas != null && sportDatas.size() != 0) {
                SportData data = sportDatas.get(i);
                if (data != null) {
                    totalDeepSleep = totalDeepSleep + data.getDeepSleep();
                    totalLightSleep = totalLightSleep + data.getLightSleep();
                }
            }
        }

        float sleep = totalDeepSleep + totalLightSleep;
        // Minutes are converted to hours, so 450 minutes shows as 7.5.
        float totalSleep = sleep / 60;
        String timeS = Tools.getBigDecimal(totalSleep, 1) + "\n" + getResources().getString(R.string.history_hour);
        tv_b018_sleep.setText(timeS);
        float fLight = totalLightSleep / 60f;
        String timeLight = Tools.getBigDecimal(fLight, 1) + "\n" + getResources().getString(R.string.history_hour);
        tv_b018_lightSleep.setText(timeLight);
        float fDeep = totalDeepSleep / 60f;
        String timeDeep = Tools.getBigDecimal(fDeep, 1) + "\n" + getResources().getString(R.string.history_hour);
        tv_b018_deepSleep.setText(timeDeep);
        float p = 0;
        // Zero total sleep leaves the share at 0 instead of dividing by zero.
        if (sleep != 0) {
            p = totalDeepSleep / sleep;
        }
        String progressS;
        if (p == 0) {
            progressS = "0";
        } else if (p == 1) {
            progressS = "100";
        } else {
            // The percent is cut from the decimal text of p: 0.05 gives "5", 0.25 gives "25", 0.5
            // gives "50", and 0.123 gives "12" because later digits are dropped.
            if (p < 0.1) {
                progressS = String.valueOf(p).substring(3, 4);
            } else if (String.valueOf(p).length() >= 4) {
                progressS = new StringBuilder().append(String.valueOf(p).substring(2, 4)).toString();
            } else {
                progressS = new StringBuilder().append(String.valueOf(p).substring(2)).append("0").toString();
            }
        }
        tv_history_sleep_goal.setText(progressS + "\n" + "%");
        tv_history_goal.setText(progressS);
        tv_history_goal_title.setText(getResources().getString(R.string.Quality_Sleep));
        // The ring reuses the deep-sleep share as its fill fraction.
        b018Cicle.startAnim(p);
    }

    /**
     * Swaps button states, flipper page and info panel for the chosen mode, then reloads the shown
     * day.
     */
    private void showTodayData() {
        if (showType == 1) {
            home_sleep.setBackgroundResource(R.drawable.home_sleep_pressed);
            home_sport.setBackgroundResource(R.drawable.home_sport_nomal);
            viewFlipper.setDisplayedChild(1);
            b018_sleep.setVisibility(View.VISIBLE);
            tv_dataTips.setVisibility(View.GONE);
            b018_sport.setVisibility(View.GONE);
        } else {
            home_sleep.setBackgroundResource(R.drawable.home_sleep_nomal);
            home_sport.setBackgroundResource(R.drawable.home_sport_pressed);
            viewFlipper.setDisplayedChild(0);
            b018_sleep.setVisibility(View.GONE);
            b018_sport.setVisibility(View.VISIBLE);
        }
        findTodayData();
    }

    private SpannableString getSpannableString(int start, int end, String text, int type) {
        SpannableString sp = new SpannableString(text);
        if (type == 1) {
            sp.setSpan(new TextAppearanceSpan(getActivity(),
                            R.style.style_b018_sleep), start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(new TextAppearanceSpan(getActivity(),
                            R.style.style_b018_sport), start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Builds 24 hourly columns, each summing four consecutive records: column 2 sums entries 8 to
     * 11. Indexes past the end of the list are skipped, so a short list leaves the later columns
     * at 0.
     */
    private ColumnChartData generateLineChartData(ArrayList<SportData> sportDatas) {
        // The no-data tip stays visible unless at least one record has non-zero steps.
        tv_dataTips.setVisibility(View.VISIBLE);
        int numColumns = 24;
        List<Column> columns = new ArrayList<>();
        ArrayList<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < numColumns; ++i) {
            axisValues.add(new AxisValue(i).setLabel((i + "").toCharArray()));

            List<ColumnValue> values = new ArrayList<>();
            if (sportDatas != null && sportDatas.size() != 0) {
                int step = 0;
                for (int j = i * 4; j < (i + 1) * 4 && j < sportDatas.size(); j++) {
                    SportData data = sportDatas.get(j);
                    if (data != null) {
                        if (data.getSteps() != 0) {
                            step = step + data.getSteps();
                            tv_dataTips.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Every column holds exactly one value, even when its sum is 0, so the chart
                // always shows 24 bars.
                values.add(new ColumnValue(step, Color
                        .parseColor("#75ffffff")));
            } else {
                values.add(new ColumnValue(0, Color.parseColor("#75ffffff")));
            }
            Column column = new Column(values);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
        }
        ColumnChartData data = new ColumnChartData(columns);
        Axis axisX = new Axis();
        axisX.setValues(axisValues);
        axisX.setTextColor(Color.parseColor("#ef5132"));
        Axis axisY = new Axis().setHasLines(true);
        axisY.setHasLeftLines(false);
        axisY.setTextColor(Color.parseColor("#ef5132"));
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        return data;
    }

    @Override
    public void leftOnclick() {
        // Opens or closes the sliding menu found in the hosting activity.
        SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
        menu.toggle();
    }

    @Override
    public void rightOnclick() {
        // 开启蓝牙 设备未开启
        if (deviceAddress == null) {
            // Without a paired address only a toast is shown, and Bluetooth is not touched.
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.not_pair_device),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            enableBluetooth();
        } else {
            // When already connected, the title button starts a history sync instead of
            // reconnecting.
            if (mDevice != null && mDevice.isConnected()) {
                startSycData();
                return;
            }
            // Otherwise it reconnects or creates the device and arms the 30-second timeout, as
            // startConnected does.
            if (mDevice != null) {
                if (!mDevice.isConnected()) {
                    progressDialog.show();
                    mDevice.connected(deviceAddress);
                    startConntDialog();
                }
            } else {
                progressDialog.show();
                mDevice = new BraceletDevice(getActivity(), deviceAddress);
                startConntDialog();
            }
        }
    }

    private void startSycData() {
        // The start offset comes from the dates already saved for this device and is capped at 14,
        // so at most 15 days (offsets 14 down to 0) are fetched in one sync.
        ArrayList<String> saveTime = dbDao.getSaveDate(deviceAddress);
        sendDay = SendData.getSendDate(saveTime);
        if (sendDay > 14) {
            sendDay = 14;
        }
        mDevice.sendData(SendData.OneDayDetailData(sendDay));
        isSycData = true;
        sycDialog.show();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and call listener, stops the timeout, closes the dialog and
        // drops pending handler work, then shuts down the shared device so the next instance
        // starts without it.
        super.onDestroy();
        if (mreceiver != null) {
            getActivity().unregisterReceiver(mreceiver);
        }
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        if (mDevice != null) {
            mDevice.exitAll();
            mDevice = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Mode buttons set showType before reloading; arrow buttons move dayOfHome by one day and
        // then refresh both the layout and the figures.
        switch (v.getId()) {
            case R.id.button_b018_sport:
                showType = 0;
                showTodayData();
                break;
            case R.id.button_b018_sleep:
                showType = 1;
                showTodayData();
                break;
            case R.id.button_home_share:
                ShareDialog dialog = new ShareDialog(getActivity(), R.style.tipsDialog_style, this);
                // The share dialog is given a screenshot of the current screen without the status
                // bar.
                dialog.setShotPath(ScreenUtils.snapShotWithoutStatusBar(getActivity()));
                dialog.show();
                break;
            case R.id.imageView_home_left:
                dayOfHome = DateUtil.getYesterday(dayOfHome);
                changeDate();
                findTodayData();
                break;
            case R.id.imageView_home_right:
                dayOfHome = DateUtil.getNextDay(dayOfHome);
                changeDate();
                findTodayData();
                break;
            default:
                break;
        }
    }

    // 开启手环测试心率
    private void enableHeart() {
        if (mDevice != null) {
            // Asks the band to start heart measurement with argument 5; the 0x69 reply is what
            // updates the screen.
            mDevice.sendData(SendData.enableHeart(true, 5));
        }
    }

    /**
     * Returns true when the shown day is today. Today shows the live goal and heart areas and
     * disables the next arrow; a past day shows the history goal instead.
     */
    private boolean changeDate() {
        boolean result = true;
        String nowDate = DateUtil.getformatDay(new Date());
        if (nowDate.equals(dayOfHome)) {
            tv_date.setText(getResources().getString(R.string.home_today));
            iv_next.setEnabled(false);
            sport_goal_LinearLayout.setVisibility(View.VISIBLE);
            history_goal_Layout.setVisibility(View.GONE);
            if (isEnableHeart) {
                rl_cicle_b018.setVisibility(View.VISIBLE);
                iv_enable_heart.setVisibility(View.INVISIBLE);
            } else {
                rl_cicle_b018.setVisibility(View.INVISIBLE);
                iv_enable_heart.setVisibility(View.VISIBLE);
            }
            history_sleep_goal_layout.setVisibility(View.VISIBLE);
            // Real-time mode is requested only when no sync is running and the band is connected.
            if (!isSycData && mDevice != null && mDevice.isConnected()) {
                mDevice.sendData(SendData.startRealTimeMeterMode());
            }
        } else {
            result = false;
            history_goal_Layout.setVisibility(View.VISIBLE);
            history_sleep_goal_layout.setVisibility(View.GONE);
            sport_goal_LinearLayout.setVisibility(View.GONE);
            iv_enable_heart.setVisibility(View.INVISIBLE);
            rl_cicle_b018.setVisibility(View.GONE);
            iv_next.setEnabled(true);
            // When the first two characters of the shown and current dates match, only the text
            // from index 3 onward is shown.
            if (dayOfHome.substring(0, 2).equals(nowDate.substring(0, 2))) {
                tv_date.setText(dayOfHome.substring(3));
            } else {
                tv_date.setText(dayOfHome);
            }
        }
        return result;
    }

    /**
     * Forwards call events to the band, but only when the phone preference flag is set and a band
     * is connected.
     */
    class MyPhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
            // Hang-up and answer both send this same fixed 16-byte packet; ringing instead sends a
            // packet built from the caller's number and the device type.
            byte[] phone = new byte[16];
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: // 挂断
                    phone[0] = 0x4d;
                    phone[1] = 0x04;
                    phone[15] = 0x51;
                    if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
                        mDevice.sendData(phone);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                    phone[0] = 0x4d;
                    phone[1] = 0x04;
                    phone[15] = 0x51;
                    if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
                        mDevice.sendData(phone);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:// 来电
                    int type = spUtil.getSpInteger(DEVICE_TYPE);
                    if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
                        phone = Tools.getSendMessageValue(0, type, incomingNumber, Frangmentb018.this.getActivity());
                        mDevice.sendData(phone);
                    }
                    break;
            }
        }
    }

    /**
     * Share results need no further action on this screen.
     */
    @Override
    public void shareSuccess() {

    }

    @Override
    public void shareCancel() {

    }

}
