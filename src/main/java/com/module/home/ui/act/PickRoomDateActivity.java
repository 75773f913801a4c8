/*
 * Lets the user book one unbroken run of half-hour slots in a room on a single day and hands the
 * choice back to the calling screen. The room data and its booked schedule arrive through the
 * intent. initParametersDependsOnDate rebuilds the selection, the slot-status table and the
 * date-to-schedule map. refresh then marks booked slots disabled and repaints the 28 slot views.
 * Slot taps update timeTable, pickedTimeIndexList and the view together, the date dialog reruns
 * the rebuild and refresh for a new day, and submit returns the result through setResult.
 * Parameters must be set before the views are built, and both before refresh.
 */
package com.module.home.ui.act;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alanyan.utils.ListUtils;
import com.common.ui.BaseActivity;
import com.common.utils.DateFormatUtils;
import com.solvinia.chuangkebang.R;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for back, submit and the date container; showInfoDialog, used for
 * every refusal message, is not declared here and comes from BaseActivity.
 */
public class PickRoomDateActivity extends BaseActivity implements View.OnClickListener {

    // 选中
    private static final int TIME_SLOT_STATUS_PICKED = 0x01;

    // 已占用
    private static final int TIME_SLOT_STATUS_DISABLED = 0x02;

    // 未选中
    private static final int TIME_SLOT_STATUS_UNPICKED = 0x00;

    /**
     * Maps each half-hour boundary label to a slot index. There are 29 keys for 28 slots, so
     * "22:00" (28) only ever serves as an exclusive end. Hours carry no leading zero, and a
     * schedule time written any other way is not found here.
     */
    public static Map<String, Integer> timeToIndexMap = new HashMap<String, Integer>();

    static {
        timeToIndexMap.put("8:00", 0);
        timeToIndexMap.put("8:30", 1);
        timeToIndexMap.put("9:00", 2);
        timeToIndexMap.put("9:30", 3);
        timeToIndexMap.put("10:00", 4);
        timeToIndexMap.put("10:30", 5);
        timeToIndexMap.put("11:00", 6);
        timeToIndexMap.put("11:30", 7);
        timeToIndexMap.put("12:00", 8);
        timeToIndexMap.put("12:30", 9);
        timeToIndexMap.put("13:00", 10);
        timeToIndexMap.put("13:30", 11);
        timeToIndexMap.put("14:00", 12);
        timeToIndexMap.put("14:30", 13);
        timeToIndexMap.put("15:00", 14);
        timeToIndexMap.put("15:30", 15);
        timeToIndexMap.put("16:00", 16);
        timeToIndexMap.put("16:30", 17);
        timeToIndexMap.put("17:00", 18);
        timeToIndexMap.put("17:30", 19);
        timeToIndexMap.put("18:00", 20);
        timeToIndexMap.put("18:30", 21);
        timeToIndexMap.put("19:00", 22);
        timeToIndexMap.put("19:30", 23);
        timeToIndexMap.put("20:00", 24);
        timeToIndexMap.put("20:30", 25);
        timeToIndexMap.put("21:00", 26);
        timeToIndexMap.put("21:30", 27);
        timeToIndexMap.put("22:00", 28);
    }

    /**
     * Key for the room-info extra; onCreate reads it back with getSerializableExtra, so both sides
     * must use this constant.
     */
    private static final String EXTRA_DATA = "date";

    /**
     * pickedIndexes and pickDay are the picked_index and use_date values this screen returned last time.
     * Request code 1 identifies the result to the caller.
     */
    public static void startPickRoomDateActivityForResult(Activity activity, BaseCMDStub.CMDBaseRoomInfoResponse roomInfo, String pickDay, ArrayList<Integer> pickedIndexes) {
        Intent intent = new Intent(activity, PickRoomDateActivity.class);
        intent.putExtra(EXTRA_DATA, roomInfo);
        // 上次选中的时间段
        intent.putExtra("picked_index", pickedIndexes);

        intent.putExtra("day", pickDay);
        // Only the submit branch calls setResult(RESULT_OK, ...); the layout's back button
        // finishes without setting a result.
        activity.startActivityForResult(intent, 1);
    }

    // 缓存上次值，在重新选择完日期后可能恢复原来的值
    private ArrayList<Integer> lastPickedTimeIndexList;
    // 缓存上次选中的日期
    private String lastPickDay;

    // 当前选中的时间段
    private ArrayList<Integer> pickedTimeIndexList;
    // 今天
    private String today;
    // 选中的日期
    private String pickedDate;
    // 时间表缓存
    private Map<Integer, UseTime> timeTable;

    /**
     * Read again on submit, for the room-level free hours when the chosen day has no schedule
     * entry.
     */
    private BaseCMDStub.CMDBaseRoomInfoResponse roomInfoResponse;

    private TextView dateView;
    private TextView pickedDateView;
    // 时间表中的时间段的View
    private List<TextView> timeTableItemView;

    /**
     * Looked up with pickedDate, which this screen builds as zero-padded yyyy-MM-dd; a day whose
     * use date is written another way is never found, so all its slots show as free.
     */
    private Map<String, BaseCMDStub.BaseRoomSetUseDate> scheduleMap;

    /**
     * Mutable holder for one slot's status; the slot click listeners and notifyTimeTableChanged
     * read and write its field directly.
     */
    public class UseTime {
        // 状态
        private int status;

        public UseTime(int status) {
            this.status = status;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pick_meeting_room_date);
        // initScheduleMap dereferences this value, so the caller must always supply the room info.
        roomInfoResponse = (BaseCMDStub.CMDBaseRoomInfoResponse) getIntent().getSerializableExtra(EXTRA_DATA);
        // Unchecked cast; the value is null if the caller passed no list.
        lastPickedTimeIndexList = (ArrayList<Integer>) getIntent().getSerializableExtra("picked_index");
        lastPickDay = getIntent().getStringExtra("day");

        // Uses the same pattern as the dates built in the date dialog, so equals in
        // notifyTimeTableChanged and compareTo in onDateSet compare strings of the same form.
        today = DateFormatUtils.getFormatedDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        // Reopening with a day chosen earlier restores that day and its picks; otherwise the
        // screen starts on today.
        if (!TextUtils.isEmpty(lastPickDay)) {
            initParametersDependsOnDate(lastPickDay);
        } else {
            initParametersDependsOnDate(today);
        }
        // initParametersDependsOnDate has already filled timeTable and scheduleMap; refresh also
        // needs dateView and the slot views, so initViews must come between them.
        initViews();
        refresh();
    }

    private void initParametersDependsOnDate(String pickDay) {
        // Earlier picks come back only for the exact day they were made on; any other day starts
        // empty. The list object is shared, not copied, so taps on that day also change
        // lastPickedTimeIndexList.
        if (lastPickDay != null) {
            if (lastPickDay.equals(pickDay)) {
                pickedTimeIndexList = lastPickedTimeIndexList;
            } else {
                pickedTimeIndexList = new ArrayList<Integer>();
            }
        } else {
            pickedTimeIndexList = new ArrayList<Integer>();
        }
        // Must follow the assignment of pickedTimeIndexList, because initTimeTable reads it to
        // mark picked slots. A fresh table is built on every date change, so the previous day's
        // statuses are dropped.
        timeTable = initTimeTable();
        // Rebuilt from the same room info on every call; the result does not depend on pickDay.
        scheduleMap = initScheduleMap(roomInfoResponse);
        this.pickedDate = pickDay;
    }

    private void refresh() {
        // With no schedule for the day, organiseTimeTable(null) changes nothing. Otherwise booked
        // ranges are laid over the table and replace even a restored pick with disabled.
        if (scheduleMap.get(pickedDate) == null) {
            organiseTimeTable(null);
        } else {
            organiseTimeTable(scheduleMap.get(pickedDate));
        }
        notifyTimeTableChanged();
    }

    private Map<String, BaseCMDStub.BaseRoomSetUseDate> initScheduleMap(BaseCMDStub.CMDBaseRoomInfoResponse roomInfo) {
        Map<String, BaseCMDStub.BaseRoomSetUseDate> map = new HashMap<String, BaseCMDStub.BaseRoomSetUseDate>();
        // Entries that share a use date overwrite each other, so the last one in the list wins.
        if (!ListUtils.isEmpty(roomInfo.getSetUseDateListList())) {
            for (BaseCMDStub.BaseRoomSetUseDate date : roomInfo.getSetUseDateListList()) {
                map.put(date.getUseDate(), date);
            }
        }
        return map;
    }

    /*
    *
    * 初始化界面组件
    *
    * */
    private void initViews() {
        // Must run before the loop below, which fetches the slot views by position.
        timeTableItemView = initTimeTableView();
        dateView = (TextView) findViewById(R.id.date);
        pickedDateView = (TextView) findViewById(R.id.picked_date);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.pick_date_container).setOnClickListener(this);
        // 28 matches the view list and the timeTable keys 0 to 27; i is both the view position and
        // the table key.
        for (int i = 0; i < 28; i++) {
            final int index = i;

            final TextView currentView = timeTableItemView.get(i);
            currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // timeTable is replaced whenever the date changes, so the status is looked up
                    // through the field at tap time rather than captured when the listener is
                    // created.
                    switch (timeTable.get(index).status) {
                        case TIME_SLOT_STATUS_UNPICKED:
                            // 与已选时间段相邻才可选
                            boolean canPick = false;
                            // A free slot is accepted only if it touches an end of the current
                            // selection. With {3,4} picked, tapping 5 matches 4+1 and is accepted,
                            // while tapping 7 matches nothing and is refused. Starting from a
                            // contiguous selection, the picks therefore stay one unbroken run.
                            if (!ListUtils.isEmpty(pickedTimeIndexList)) {
                                for (Integer i : pickedTimeIndexList) {
                                    if ((i - 1 == index || i + 1 == index)) {
                                        canPick = true;
                                        break;
                                    } else {
                                        canPick = false;
                                    }
                                }
                            } else {
                                // 尚无选中的时间段，直接可选
                                canPick = true;
                            }
                            // Status, view and list change together. The list keeps tap order, not
                            // sorted order, which is why min and max are searched for further
                            // down.
                            if (canPick) {
                                timeTable.get(index).status = TIME_SLOT_STATUS_PICKED;
                                toPicked(currentView);
                                pickedTimeIndexList.add(index);
                            } else {
                                showInfoDialog("请选择连续的时间段进行预订");
                            }
                            break;
                        case TIME_SLOT_STATUS_PICKED:
                            // A picked slot can be released only if it is not in the middle of the
                            // run. With {3,4,5}, tapping 4 finds both 5 (index+1) and 3 (index-1)
                            // and is refused, while tapping 3 or 5 finds one neighbour and is
                            // released.
                            boolean canUnPick = false;
                            boolean isTopTimePicked = false;
                            boolean isDownTimePicked = false;
                            for (Integer i : pickedTimeIndexList) {
                                // Once a flag is set, later elements never clear it; the loop
                                // stops as soon as both neighbours are found.
                                if (!isTopTimePicked) {
                                    if (index + 1 == i) {
                                        isTopTimePicked = true;
                                    } else {
                                        isTopTimePicked = false;
                                    }
                                }

                                if (!isDownTimePicked) {
                                    if (index - 1 == i) {
                                        isDownTimePicked = true;
                                    } else {
                                        isDownTimePicked = false;
                                    }
                                }

                                if (isTopTimePicked && isDownTimePicked) {
                                    break;
                                }
                            }

                            //有上下两个时间段是断开
                            if (isTopTimePicked && isDownTimePicked) {
                                canUnPick = false;
                            } else {
                                canUnPick = true;
                            }

                            if (canUnPick) {
                                // Removes by value. Integer.valueOf is needed because remove(int)
                                // would remove by position.
                                pickedTimeIndexList.remove(Integer.valueOf(index));
                                timeTable.get(index).status = TIME_SLOT_STATUS_UNPICKED;
                                toUnPicked(currentView);
                            } else {
                                showInfoDialog("请选择连续的时间段进行预订");
                            }
                            break;
                        case TIME_SLOT_STATUS_DISABLED:
                            showInfoDialog("选择的时间段已被占用");
                            break;
                    }

                    // Runs after every tap, refused ones included. Releasing the last picked slot
                    // clears the summary and shows the prompt.
                    if (ListUtils.isEmpty(pickedTimeIndexList)) {
                        pickedDateView.setText("");
                        showInfoDialog("请选择时间段");
                    } else {
                        // Example: picks {3,2,4} give min 2 and max 4, so the start tag is "9:00"
                        // and the end tag is "10:30". 3 × 0.5 gives "9:00-10:30,共1.5小时"; because
                        // the run is contiguous, the count matches the span.
                        int max = pickedTimeIndexList.get(0);
                        int min = pickedTimeIndexList.get(0);
                        for (Integer i : pickedTimeIndexList) {
                            if (i > max) {
                                max = i;
                            }
                            if (i < min) {
                                min = i;
                            }
                        }

                        String start = (String) timeTableItemView.get(min).getTag(R.id.id_start_time);
                        String end = (String) timeTableItemView.get(max).getTag(R.id.id_end_time);
                        pickedDateView.setText(start + "-" + end + ",共" + pickedTimeIndexList.size() * 0.5 + "小时");
                    }
                }
            });
        }
    }

    /**
     * Used by both the tap handler and notifyTimeTableChanged, so a state looks the same whichever
     * path paints it.
     */
    private void toPicked(TextView textView) {
        textView.setBackgroundColor(Color.parseColor("#D9FDB0"));
        textView.setTextColor(Color.parseColor("#6BC30D"));
        textView.setText("已选用");
    }

    private void toDisabled(TextView textView) {
        textView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setText("已占用");
    }

    /**
     * Clearing the text is what removes the picked label when a slot is released.
     */
    private void toUnPicked(TextView textView) {
        textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setText("");
    }

    // 标记时间表
    private void organiseTimeTable(BaseCMDStub.BaseRoomSetUseDate baseRoomSetUseDate) {
        // Null when the chosen day has no schedule entry, and the table is then left as
        // initTimeTable built it.
        if (baseRoomSetUseDate != null) {
            for (BaseCMDStub.BaseRoomSetUseTime time : baseRoomSetUseDate.getSetUseTimeListList()) {
                String startTime = time.getBeginTime();
                // A time missing from timeToIndexMap yields null, and that whole range is skipped
                // below. This happens when the time is off a half-hour boundary, outside 8:00 to
                // 22:00, or written with a leading zero.
                Integer startValue = timeToIndexMap.get(startTime);
                String endTime = time.getEndTime();
                Integer endValue = timeToIndexMap.get(endTime);

                if (startValue != null && endValue != null) {
                    // The end is exclusive: begin "9:00" (2) and end "10:30" (5) mark slots 2, 3
                    // and 4. An end of "22:00" maps to 28, so slot 27 can still be marked. A new
                    // UseTime replaces any picked status.
                    for (int i = startValue; i < endValue; i++) {
                        timeTable.put(i, new UseTime(TIME_SLOT_STATUS_DISABLED));
                    }
                }
            }
        }
    }

    private void notifyTimeTableChanged() {
        // 选择日期的改变
        if (pickedDate.equals(today)) {
            dateView.setText("今天");
        } else {
            dateView.setText(pickedDate);
        }

        // 时间表更新
        for (int i = 0; i < timeTableItemView.size(); i++) {
            if (timeTable.get(i).status == TIME_SLOT_STATUS_UNPICKED) {
                toUnPicked(timeTableItemView.get(i));
            } else if (timeTable.get(i).status == TIME_SLOT_STATUS_PICKED) {
                toPicked(timeTableItemView.get(i));
            } else if (timeTable.get(i).status == TIME_SLOT_STATUS_DISABLED) {
                toDisabled(timeTableItemView.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.submit:
                // Submitting with nothing picked only shows the prompt and keeps the screen open.
                if (ListUtils.isEmpty(pickedTimeIndexList)) {
                    showInfoDialog("请选择时间段");
                }else {
                    // This is the same min/max search as in the tap handler. For picks {6,5}, min
                    // 5 gives start "10:30", max 6 gives end "11:30", and count is 2.
                    int max = pickedTimeIndexList.get(0);
                    int min = pickedTimeIndexList.get(0);

                    for (Integer index : pickedTimeIndexList) {
                        if (index > max) {
                            max = index;
                        }

                        if (index < min) {
                            min = index;
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("use_date", pickedDate);
                    intent.putExtra("start_time", (String) timeTableItemView.get(min).getTag(R.id.id_start_time));
                    intent.putExtra("end_time", (String) timeTableItemView.get(max).getTag(R.id.id_end_time));
                    intent.putExtra("count", pickedTimeIndexList.size());
                    // 扔回上个页面的选中时间段
                    intent.putExtra("picked_index", pickedTimeIndexList);
                    // A day with no schedule entry falls back to the room-level free hours;
                    // otherwise the day's remaining value is used, narrowed to int.
                    if (scheduleMap.get(pickedDate) == null) {
                        // 当天还没有被预订过
                        intent.putExtra("remain_free_hour", roomInfoResponse.getRoomFreeHour());
                    } else {
                        intent.putExtra("remain_free_hour", (int) scheduleMap.get(pickedDate).getRemainFreeHour());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.pick_date_container:
                // The dialog always opens on the current date, not on pickedDate.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // 选择的时间
                        String y = String.valueOf(year);
                        // DatePicker months are zero-based, so month 2 becomes "03". Padding month
                        // and day to two digits makes string order match date order, which the
                        // compareTo check below depends on.
                        String m = (month + 1 < 10) ? "0" + (month + 1) : "" + (month + 1);
                        String d = (day < 10) ? "0" + day : "" + day;
                        String formatedDate = y + "-" + m + "-" + d;
                        // delta is measured from the current instant, not from the start of today.
                        long pickStamp = DateFormatUtils.getStamp(formatedDate, "yyyy-MM-dd");

                        long nowStamp = Calendar.getInstance().getTimeInMillis();
                        long delta = pickStamp - nowStamp;
                        // Dates before today are refused, as are dates whose stamp is at least
                        // MAX_MILLI_TIMES after the current time. That constant is
                        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms and still fits in an int.
                        if (formatedDate.compareTo(today) < 0) {
                            showInfoDialog("请选择晚于当前时间的时间段");
                        } else if (delta >= MAX_MILLI_TIMES) {
                            showInfoDialog("只能提前一周预定会议室");
                        } else {
                            // Picking the day already shown also passes through here. Its current
                            // picks are kept only if that day equals lastPickDay; otherwise they
                            // are dropped.
                            initParametersDependsOnDate(formatedDate);
                            refresh();
                        }
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
                break;
        }
    }

    // 获取30分钟选择按钮
    private List<TextView> initTimeTableView() {
        // Adding order must match slot index. Item i's start tag maps to i in timeToIndexMap and
        // its end tag maps to i+1. The tags are used only for the summary text and the result
        // extras, while organiseTimeTable works from timeToIndexMap.
        List<TextView> timeTableItemView = new ArrayList<TextView>();
        TextView currentView;
        currentView = (TextView) findViewById(R.id.time_item_0);
        currentView.setTag(R.id.id_start_time, "8:00");
        currentView.setTag(R.id.id_end_time, "8:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_1);
        currentView.setTag(R.id.id_start_time, "8:30");
        currentView.setTag(R.id.id_end_time, "9:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_2);
        currentView.setTag(R.id.id_start_time, "9:00");
        currentView.setTag(R.id.id_end_time, "9:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_3);
        currentView.setTag(R.id.id_start_time, "9:30");
        currentView.setTag(R.id.id_end_time, "10:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_4);
        currentView.setTag(R.id.id_start_time, "10:00");
        currentView.setTag(R.id.id_end_time, "10:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_5);
        currentView.setTag(R.id.id_start_time, "10:30");
        currentView.setTag(R.id.id_end_time, "11:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_6);
        currentView.setTag(R.id.id_start_time, "11:00");
        currentView.setTag(R.id.id_end_time, "11:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_7);
        currentView.setTag(R.id.id_start_time, "11:30");
        currentView.setTag(R.id.id_end_time, "12:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_8);
        currentView.setTag(R.id.id_start_time, "12:00");
        currentView.setTag(R.id.id_end_time, "12:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_9);
        currentView.setTag(R.id.id_start_time, "12:30");
        currentView.setTag(R.id.id_end_time, "13:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_10);
        currentView.setTag(R.id.id_start_time, "13:00");
        currentView.setTag(R.id.id_end_time, "13:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_11);
        currentView.setTag(R.id.id_start_time, "13:30");
        currentView.setTag(R.id.id_end_time, "14:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_12);
        currentView.setTag(R.id.id_start_time, "14:00");
        currentView.setTag(R.id.id_end_time, "14:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_13);
        currentView.setTag(R.id.id_start_time, "14:30");
        currentView.setTag(R.id.id_end_time, "15:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_14);
        currentView.setTag(R.id.id_start_time, "15:00");
        currentView.setTag(R.id.id_end_time, "15:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_15);
        currentView.setTag(R.id.id_start_time, "15:30");
        currentView.setTag(R.id.id_end_time, "16:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_16);
        currentView.setTag(R.id.id_start_time, "16:00");
        currentView.setTag(R.id.id_end_time, "16:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_17);
        currentView.setTag(R.id.id_start_time, "16:30");
        currentView.setTag(R.id.id_end_time, "17:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_18);
        currentView.setTag(R.id.id_start_time, "17:00");
        currentView.setTag(R.id.id_end_time, "17:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_19);
        currentView.setTag(R.id.id_start_time, "17:30");
        currentView.setTag(R.id.id_end_time, "18:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_20);
        currentView.setTag(R.id.id_start_time, "18:00");
        currentView.setTag(R.id.id_end_time, "18:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_21);
        currentView.setTag(R.id.id_start_time, "18:30");
        currentView.setTag(R.id.id_end_time, "19:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_22);
        currentView.setTag(R.id.id_start_time, "19:00");
        currentView.setTag(R.id.id_end_time, "19:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_23);
        currentView.setTag(R.id.id_start_time, "19:30");
        currentView.setTag(R.id.id_end_time, "20:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_24);
        currentView.setTag(R.id.id_start_time, "20:00");
        currentView.setTag(R.id.id_end_time, "20:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_25);
        currentView.setTag(R.id.id_start_time, "20:30");
        currentView.setTag(R.id.id_end_time, "21:00");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_26);
        currentView.setTag(R.id.id_start_time, "21:00");
        currentView.setTag(R.id.id_end_time, "21:30");
        timeTableItemView.add(currentView);
        currentView = (TextView) findViewById(R.id.time_item_27);
        currentView.setTag(R.id.id_start_time, "21:30");
        currentView.setTag(R.id.id_end_time, "22:00");
        timeTableItemView.add(currentView);
        return timeTableItemView;
    }

    /**
     * Builds 28 free slots and then marks each index in pickedTimeIndexList as picked. Because it
     * reads that field, the field must be set first, as initParametersDependsOnDate does. An empty
     * list leaves every slot free.
     */
    public Map<Integer, UseTime> initTimeTable() {
        Map<Integer, UseTime> usedtimeMap = new HashMap<Integer, UseTime>();
        usedtimeMap.put(0, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(1, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(2, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(3, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(4, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(5, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(6, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(7, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(8, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(9, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(10, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(11, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(12, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(13, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(14, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(15, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(16, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(17, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(18, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(19, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(20, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(21, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(22, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(23, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(24, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(25, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(26, new UseTime(TIME_SLOT_STATUS_UNPICKED));
        usedtimeMap.put(27, new UseTime(TIME_SLOT_STATUS_UNPICKED));

        if (!ListUtils.isEmpty(pickedTimeIndexList)) {
            for (Integer index : pickedTimeIndexList) {
                usedtimeMap.put(index, new UseTime(TIME_SLOT_STATUS_PICKED));
            }
        }
        return usedtimeMap;
    }

    // 一周毫秒数
    public static final long MAX_MILLI_TIMES = 7 * 24 * 60 * 60 * 1000;
}
