/*
 * Shows eight ride statistics in a grid, either totals or the current record, depending on the
 * type extra. initView fills the grid with zeros and sends a C8 or B1 query as a queued
 * SendCommandTask; for the current record it also adds a clear action. Replies reach
 * handleResponse as hex frames and go key by key to handleRecordReply. That method decodes the
 * length-prefixed record fields, formats them, writes them into the shared records list and
 * refreshes the grid on the UI thread. A successful clear reply sends a new B1 query.
 */
package lvbu.wang.lvbuforeignmobile.activity;

import android.os.Bundle;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lvbu.wang.common.utils.LogUtils;
import lvbu.wang.lvbuforeignmobile.R;
import lvbu.wang.lvbuforeignmobile.adapter.RecordGridAdapter;
import lvbu.wang.lvbuforeignmobile.bean.RecordBean;
import lvbu.wang.lvbuforeignmobile.constant.AppConstants;
import lvbu.wang.lvbuforeignmobile.core.BaseActivity;
import lvbu.wang.lvbuforeignmobile.task.TaskManager;
import lvbu.wang.lvbuforeignmobile.utils.CommandParser;
import lvbu.wang.lvbuforeignmobile.utils.MetaDataUtils;
import lvbu.wang.lvbuforeignmobile.utils.NumberUtils;
import lvbu.wang.lvbuforeignmobile.utils.StringUtils;

public class RecordActivity extends BaseActivity {

    RecordGridAdapter recordAdapter;
    private List<RecordBean> records;
    private GridView recordGrid;

    /**
     * Icons in grid order. Index i goes with valueTexts[i], the i-th explain text and the i-th
     * formatted value built in handleRecordReply, so all of these must keep the same order.
     */
    private int[] iconIds = new int[]{
            R.mipmap.ic_average_velocity,
            R.mipmap.ic_top_speed,
            R.mipmap.ic_total_mileage,
            R.mipmap.ic_upslope_mileage,
            R.mipmap.ic_total_time,
            R.mipmap.ic_total_time,
            R.mipmap.ic_total_heat_consumption,
            R.mipmap.ic_uphill_heat_consumption,
    };
    /**
     * Zeros shown until a reply with real values arrives.
     */
    private String[] valueTexts = new String[]{
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
    }


    @Override
    protected void initView() {
        initBaseView();
        this.recordGrid = (GridView) findViewById(R.id.gvRecord);
        String[] explainTexts = getExplainTexts();
        this.records = new ArrayList<>();
        // The loop length comes from iconIds, so each explain array needs at least eight entries;
        // a shorter one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < iconIds.length; i++) {
            RecordBean bean = new RecordBean();
            bean.setImgSrc(iconIds[i]);
            bean.setValue(valueTexts[i]);
            bean.setExplain(explainTexts[i]);
            records.add(bean);
        }
        recordAdapter = new RecordGridAdapter(this, records);
        recordGrid.setAdapter(recordAdapter);
        // Only sum and current send a query and set a title bar; any other type, or no type,
        // leaves the grid at zeros with no title set here.
        String type = getIntent().getStringExtra("type");
        if ("sum".equals(type)) {
            sendCommand("C8");
            setTitleBar(R.mipmap.ic_comm_return, getString(R.string.setting_totalMileage));
        }
        if ("current".equals(type)) {
            sendCommand("B1");
            setTitleBarWithRightText(R.mipmap.ic_comm_return, getString(R.string.setting_currentRecord),
                    getString(R.string.record_clear));
            setRightTextClickListener(new RecordClearListener(this));
        }
    }

    private void sendCommand(String cmd) {
        // The command is not sent directly; it is queued on TaskManager as a SendCommandTask.
        TaskManager.getInstance().addTask(new SendCommandTask(this, cmd));
    }

    final void handleResponse(String data) {
        LogUtils.e("mainRecord", " answerContent = " + data);
        // Chars 4-6 are the command type and chars 6-8 the status; 0B frames carry one key at 8-10
        // and a value that ends 4 chars before the end of the frame.
        String cmdType = StringUtils.subString(data, 4, 6);
        String status = StringUtils.subString(data, 6, 8);
        if ("0B".equals(cmdType)) {
            String key = cmdType + StringUtils.subString(data, 8, 10);
            String value = StringUtils.subString(data, 10, data.length() - 4);
            LogUtils.e("mainNewProtocol", "key = " + key + " value = " + value);
            handleRecordReply(key, value, status);
        } else if ("0C".equals(cmdType)) {
            // 0C frames can hold several entries; each key gets the 0C prefix, so answers to the
            // C8 and B1 queries are matched as 0CC8 and 0CB1.
            HashMap<String, String> mapInfo = CommandParser.getInquireMap(data);
            for (Object key : mapInfo.keySet()) {
                handleRecordReply("0C" + key.toString(), String.valueOf(mapInfo.get(key)), status);
            }
        }
    }

    /**
     * Only key 0BA8 has an effect: its value is shown as a toast.
     */
    private void handleAck(String key, String value) {
        switch (key) {
            case "0BA8":
                showToast(value);
                break;
            default:
                break;
        }
    }

    private void handleRecordReply(String key, String value, String status) {
        switch (key) {
            case "0CC8":
            // Both queries share one payload layout, so totals and the current record are decoded
            // the same way.
            case "0CB1":
                LogUtils.e("mainRecord", "value = " + value);
                if ("01".equals(status)) {
                    // Chars 0-4 hold the top speed, read by str2Float with one decimal place.
                    String topSpeedStr = StringUtils.subString(value, 0, 4);
                    Float topSpeed_Float = NumberUtils.str2Float(topSpeedStr, 1);
                    try {
                        // Chars 4-16 are six one-byte hex lengths, each giving the byte count of
                        // one field; doubling turns bytes into hex characters. Example: lengths 02
                        // 01 03 01 02 02 give 4, 2, 6, 2, 4 and 4 characters.
                        int currentMileageNum = Integer.parseInt(StringUtils.subString(value, 4, 6), 16) * 2;
                        int upHillMileageNum = Integer.parseInt(StringUtils.subString(value, 6, 8), 16) * 2;
                        int ridingTimeNum = Integer.parseInt(StringUtils.subString(value, 8, 10), 16) * 2;
                        int upHillRidingTimeNum = Integer.parseInt(StringUtils.subString(value, 10, 12), 16) * 2;
                        int consumeJouleNum = Integer.parseInt(StringUtils.subString(value, 12, 14), 16) * 2;
                        int upHillRidingJouleNum = Integer.parseInt(StringUtils.subString(value, 14, 16), 16) * 2;
                        LogUtils.e("mainRecord", "currentMileageNum = " + currentMileageNum +
                                " upHillMileageNum = " + upHillMileageNum +
                                " ridingTimeNum = " + ridingTimeNum +
                                " upHillRidingTimeNum = " + upHillRidingTimeNum +
                                " consumeJouleNum = " + consumeJouleNum +
                                " upHillRidingJouleNum = " + upHillRidingJouleNum);
                        // The fields follow one another from char 16. With the example lengths,
                        // mileage is chars 16-20, uphill mileage 20-22, riding time 22-28, uphill
                        // riding time 28-30, energy 30-34 and uphill energy 34-38, each read as
                        // base 16.
                        String currentMileage = StringUtils.subString(value, 16, 16 + currentMileageNum);
                        LogUtils.e("mainRecord", "currentMileage = " + currentMileage);
                        long currentMileage_long = MetaDataUtils.parseLongErrorWithZero(currentMileage, 16);
                        String up_hill_mileage = StringUtils.subString(value, 16 + currentMileageNum,
                                16 + currentMileageNum + upHillMileageNum);
                        LogUtils.e("mainRecord", "currentMileage = " + currentMileage);
                        long uphillMileage_long = MetaDataUtils.parseLongErrorWithZero(up_hill_mileage, 16);
                        String ridingTime = StringUtils.subString(value,
                                16 + currentMileageNum + upHillMileageNum,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum);
                        LogUtils.e("mainRecord", "ridingTime = " + ridingTime);
                        long ridingTime_long = MetaDataUtils.parseLongErrorWithZero(ridingTime, 16);
                        String upridingTime = StringUtils.subString(value,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum +
                                        upHillRidingTimeNum);
                        LogUtils.e("mainRecord", "uphillRidingTime = " + upridingTime);
                        long uphillRidingTime_long = MetaDataUtils.parseLongErrorWithZero(upridingTime, 16);
                        String joule = StringUtils.subString(value,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum +
                                        upHillRidingTimeNum,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum +
                                        upHillRidingTimeNum + consumeJouleNum);
                        LogUtils.e("mainRecord", "consumeJoule = " + joule);
                        long consumeJoule_long = MetaDataUtils.parseLongErrorWithZero(joule, 16);
                        String up_hill_joule = StringUtils.subString(value,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum +
                                        upHillRidingTimeNum + consumeJouleNum,
                                16 + currentMileageNum + upHillMileageNum + ridingTimeNum +
                                        upHillRidingTimeNum + consumeJouleNum + upHillRidingJouleNum);
                        LogUtils.e("mainRecord", "uphillConsumeJoule = " + up_hill_joule);
                        long uphillConsumeJoule_long = MetaDataUtils.parseLongErrorWithZero(up_hill_joule, 16);
                        // Average speed is worked out from mileage and riding time; it is not a
                        // field of the payload.
                        float averageSpeed = MetaDataUtils.getAverageSpeed(currentMileage_long,
                                ridingTime_long);
                        LogUtils.e("mainRecord", "averageSpeed = " + averageSpeed +
                                " topSpeed_Float = " + topSpeed_Float +
                                " currentMileage_long = " + currentMileage_long +
                                " uphillMileage_long = " + uphillMileage_long +
                                " ridingTime_long = " + ridingTime_long +
                                " uphillRidingTime_long = " + uphillRidingTime_long +
                                "consumeJoule_long = " + consumeJoule_long +
                                " uphillConsumeJoule_long = " + uphillConsumeJoule_long);
                        // Must follow the iconIds order: average speed, top speed, mileage, uphill
                        // mileage, riding time, uphill riding time, energy, uphill energy.
                        String[] rec = new String[]{
                                MetaDataUtils.showSpeed(averageSpeed),
                                MetaDataUtils.showSpeed(topSpeed_Float),
                                MetaDataUtils.showTripDist(currentMileage_long),
                                MetaDataUtils.showTripDist(uphillMileage_long),
                                MetaDataUtils.showTripTime(ridingTime_long),
                                MetaDataUtils.showTripTime(uphillRidingTime_long),
                                MetaDataUtils.showCalorie(consumeJoule_long),
                                MetaDataUtils.showCalorie(uphillConsumeJoule_long),
                        };
                        // Values are written into the same RecordBean objects the adapter holds,
                        // and then the grid is refreshed on the UI thread.
                        for (int index = 0; index < records.size(); index++) {
                            records.get(index).setValue(rec[index]);
                        }
                        this.runOnUiThread(new RecordRefreshRunnable(this));
                    } catch (Exception e) {
                        LogUtils.e("mainRecord", "error = " + e.toString());
                    }
                }
                break;
            case "0BA8":
                // Status 01 means the clear succeeded; the current record is queried again with B1
                // so the grid shows the cleared values.
                if ("01".equals(status)) {
                    sendCommand("B1");
                } else {
                    showToast(getString(R.string.record_clearRecordFail));
                }
                break;
            default:
                break;
        }
    }

    private String[] getExplainTexts() {
        // Only a locale language equal to the first entry of AppConstants.LANGUAGES selects the CN
        // explain texts; every other language gets the EN ones.
        String language = getResources().getConfiguration().locale.getLanguage();
        if (AppConstants.LANGUAGES[0].equals(language)) {
            return getResources().getStringArray(R.array.recordExplainCN);
        } else {
            return getResources().getStringArray(R.array.recordExplainEN);
        }
    }
}
