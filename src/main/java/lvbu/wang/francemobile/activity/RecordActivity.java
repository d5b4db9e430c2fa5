/*
 * Shows eight riding statistics in a grid and fills them from a record read over Bluetooth LE.
 * init builds one RecordBean per icon, with a placeholder value and an explanation text. Depending
 * on the intent extra "type", it then queries either the total record ("sum") or the current trip
 * ("current"); the current trip also gets a toolbar button that clears the trip after the user
 * confirms. Queries and the clear command run on the ThreadPool worker. The one-argument
 * answerProcessNewProtocol splits each answer and the three-argument one decodes it, overwriting
 * the bean values in place and posting notifyDataSetChanged to the UI thread.
 */
package lvbu.wang.francemobile.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lvbu.wang.francemobile.R;
import lvbu.wang.francemobile.adapter.RecordAdapter;
import lvbu.wang.francemobile.bean.RecordBean;
import lvbu.wang.francemobile.bean.SendCommandResult;
import lvbu.wang.francemobile.core.BaseActivity;
import lvbu.wang.francemobile.manager.ThreadPool;
import lvbu.wang.francemobile.ping.utils.L;
import lvbu.wang.francemobile.services.BluetoothLEService;
import lvbu.wang.francemobile.utils.CommandUtils;
import lvbu.wang.francemobile.utils.CommonUtil;
import lvbu.wang.francemobile.utils.FormatUtil;
import lvbu.wang.francemobile.utils.StringHelper;

public class RecordActivity extends BaseActivity {
    private GridView mGvRecord;
    private RecordAdapter recordAdapter;
    private List<RecordBean> mRecordBeanList;

    /**
     * Icons, placeholder values and explanation texts are matched by index, so each array must
     * hold at least as many entries as mImgSrc (eight). The order is average speed, top speed,
     * mileage, uphill mileage, riding time, uphill riding time, heat, uphill heat.
     */
    private int[] mImgSrc = new int[]{R.mipmap.ic_average_velocity, R.mipmap.ic_top_speed,R.mipmap.ic_total_mileage,R.mipmap.ic_upslope_mileage,
            R.mipmap.ic_total_time,R.mipmap.ic_total_time,R.mipmap.ic_total_heat_consumption,R.mipmap.ic_uphill_heat_consumption};
    /**
     * Placeholders shown until the first answer is decoded; if the query fails they stay.
     */
    private String[] mValue = new String[]{"0", "0", "0","0",
            "0", "0", "0","0"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void init() {
        setLeftReturn();

        mGvRecord = findViewById(R.id.gvRecord);
        // 取得值的说明
        String[] explains = getExplain();
        // RecordBean泛型的数据，做成列表ArrayList
        mRecordBeanList = new ArrayList<>();
        // 图标、值以及说明，所有的全部做成列表
        for (int i = 0; i < mImgSrc.length; i++) {
            RecordBean recordBean = new RecordBean();
            recordBean.setImgSrc(mImgSrc[i]);
            recordBean.setValue(mValue[i]);
            recordBean.setExplain(explains[i]);
            mRecordBeanList.add(recordBean);
        }
        recordAdapter = new RecordAdapter(this, mRecordBeanList);
        mGvRecord.setAdapter(recordAdapter);
        // A missing or unknown type sends no query, so the grid keeps its placeholders.
        String type = getIntent().getStringExtra("type");
        if ("sum".equals(type)) {
            //总记录
            getRecord("C8");
            setToolbarStyle2(R.mipmap.ic_comm_return, getString(R.string.setting_totalMileage));
        }
        if ("current".equals(type)) {
            //当前路程记录
            getRecord("B1");
            setToolbarStyle4(R.mipmap.ic_comm_return, getString(R.string.setting_currentRecord), getString(R.string.record_clear));
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String message = getString(R.string.record_clearRecordTip);
                    final AlertDialog alertDialog = new AlertDialog.Builder(RecordActivity.this)
                            .setTitle(getString(R.string.record_clearRecord))
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.xml_comm_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Clearing is a set command with an empty value. Its reply
                                    // arrives as key 0BA8, where a success triggers a fresh B1
                                    // query so the grid shows the reset values.
                                    ThreadPool.getInstance().addTask(new Runnable() {
                                        @Override
                                        public void run() {
                                            //清空当前路程
                                            String command = "0B" + "A8";
                                            SendCommandResult sendResult = BluetoothLEService.sendCommandByBluetooth(command, CommandUtils.getSetCommand("A8", ""));
                                            if (sendResult.isResult()) {
                                                //解析返回内容
                                                answerProcessNewProtocol(sendResult.getAnswerContent());
                                            } else {
                                                answerErrorNewProtocol(command, sendResult.getErrorMessage());
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getString(R.string.xml_comm_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * 返回各个对应的说明，存在列表中
     */
    private String[] getExplain() {
        // 获取系统语言
        String language = getResources().getConfiguration().locale.getLanguage();
        // Chooses the explanation texts by the system locale's language: zh and fr get their own
        // arrays, and every other language, es included, gets the EN array.
        if ("zh".equals(language)) {
            return getResources().getStringArray(R.array.recordExplainCN);
        }
        if ("fr".equals(language)) {
            return getResources().getStringArray(R.array.recordExplainFR);
        }
        if ("es".equals(language)) {
            return getResources().getStringArray(R.array.recordExplainEN);
        }
        return getResources().getStringArray(R.array.recordExplainEN);
    }

    /**
     * params is the register code; it forms both the key ("0C" + params) and the query itself. A
     * failed send has no else branch, so no message is shown and the grid keeps its current
     * values.
     */
    private void getRecord(final String params){
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                SendCommandResult sendResult = BluetoothLEService.sendCommandByBluetooth("0C" + params, CommandUtils.getInquireCommand(new String[]{params}));
                if (sendResult.isResult()) {
                    //解析返回内容
                    answerProcessNewProtocol(sendResult.getAnswerContent());
                }
            }
        });
    }

    //解析新协议
    private void answerProcessNewProtocol(String answerContent) {
        L.e("mainRecord", " answerContent = " + answerContent);
        // Same answer layout as elsewhere: chars 4–6 are the command head and 6–8 the status; a 0B
        // answer has its register at 8–10 and its value up to four chars before the end.
        String commandHead = StringHelper.subString(answerContent, 4, 6);
        String status = StringHelper.subString(answerContent, 6, 8);
        String key = "";
        String value = "";
        if ("0B".equals(commandHead)) {
            key = commandHead + StringHelper.subString(answerContent, 8, 10);
            value = StringHelper.subString(answerContent, 10, answerContent.length() - 4);
            L.e("mainNewProtocol", "key = " + key + " value = " + value);
            answerProcessNewProtocol(key, value, status);
        } else if ("0C".equals(commandHead)) {
            HashMap inquireMap = CommandUtils.getInquireMap(answerContent);
            for (Object inquireKey : inquireMap.keySet()) {
                key = "0C" + inquireKey.toString();
                value = String.valueOf(inquireMap.get(inquireKey));
                answerProcessNewProtocol(key, value, status);
            }
        }
    }

    private void answerProcessNewProtocol(String key, String value, String status) {
        switch (key) {
            // The total record and the current trip share one value layout, so both are decoded by
            // the same code.
            case "0CB1":
            case "0CC8":
                L.e( "mainRecord","value = "+  value);
                if ("01".equals(status)) {

                    // 最高速度
                    Float topSpeed_Float = FormatUtil.str2Float(StringHelper.subString(value, 0, 4), 1);

                    try {
                        // Six one-byte length fields follow at chars 4–16. Each holds a byte
                        // count, which is doubled to get a hex char count; for example, "04" means
                        // 4 bytes, which is 8 chars.
                        int currentMileageQuantity =  Integer.parseInt(StringHelper.subString(value, 4, 6),16)*2;  //当前里程字节数
                        int uphillMileageQuantity =  Integer.parseInt(StringHelper.subString(value, 6, 8),16)*2;  //上坡里程字节数
                        int ridingTimeQuantity =  Integer.parseInt(StringHelper.subString(value, 8, 10),16)*2;  //骑行时间字节数
                        int uphillRidingTimeQuantity =  Integer.parseInt(StringHelper.subString(value, 10, 12),16)*2;  //上坡骑行时间字节数
                        int consumeJouleQuantity =  Integer.parseInt(StringHelper.subString(value, 12, 14),16)*2;  //骑行消耗字节数
                        int uphillConsumeJouleQuantity =  Integer.parseInt(StringHelper.subString(value, 14, 16),16)*2;  //上坡骑行消耗字节数
                        L.e("mainRecord", "currentMileageNum = " + currentMileageQuantity + " upHillMileageNum = " + uphillMileageQuantity + " ridingTimeNum = " + ridingTimeQuantity + " upHillRidingTimeNum = " + uphillRidingTimeQuantity + " consumeJouleNum = " + consumeJouleQuantity + " upHillRidingJouleNum = " + uphillConsumeJouleQuantity);
                        
                        // The fields then follow back to back from char 16, each starting where
                        // the previous one ended. Example with every length 04: mileage 16–24,
                        // uphill mileage 24–32, riding time 32–40, uphill time 40–48, heat 48–56,
                        // uphill heat 56–64.
                        String currentMileage_str = StringHelper.subString(value, 16, 16 + currentMileageQuantity);
                        L.e("mainRecord", "currentMileage = " + currentMileage_str);
                        long currentMileage_long = CommonUtil.parseLongErrorWithZero(currentMileage_str,16);  //当前里程Long

                        String uphillMileage_str = StringHelper.subString(value, 16 + currentMileageQuantity, 16 + currentMileageQuantity + uphillMileageQuantity);
                        L.e("mainRecord", "currentMileage = " + currentMileage_str);
                        long uphillMileage_long = CommonUtil.parseLongErrorWithZero(uphillMileage_str,16);  //上坡里程Long

                        // 骑行时长
                        String ridingTime_str = StringHelper.subString(value, 16 + currentMileageQuantity + uphillMileageQuantity, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity);
                        L.e("mainRecord", "ridingTime = " + ridingTime_str);
                        long ridingTime_long = CommonUtil.parseLongErrorWithZero(ridingTime_str,16);

                        // 上坡骑行时间
                        String uphillRidingTime_str = StringHelper.subString(value, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity + uphillRidingTimeQuantity);
                        L.e("mainRecord", "uphillRidingTime = " + uphillRidingTime_str);
                        long uphillRidingTime_long = CommonUtil.parseLongErrorWithZero(uphillRidingTime_str,16);

                        // 骑行热量
                        String consumeJoule_str = StringHelper.subString(value, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity + uphillRidingTimeQuantity, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity + uphillRidingTimeQuantity + consumeJouleQuantity);
                        L.e("mainRecord", "consumeJoule = " + consumeJoule_str);
                        long consumeJoule_long = CommonUtil.parseLongErrorWithZero(consumeJoule_str,16);

                        // 上坡骑行热量
                        String uphillConsumeJoule_str = StringHelper.subString(value, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity + uphillRidingTimeQuantity + consumeJouleQuantity, 16 + currentMileageQuantity + uphillMileageQuantity + ridingTimeQuantity + uphillRidingTimeQuantity + consumeJouleQuantity+uphillConsumeJouleQuantity);
                        L.e("mainRecord", "uphillConsumeJoule = " + uphillConsumeJoule_str);
                        long uphillConsumeJoule_long = CommonUtil.parseLongErrorWithZero(uphillConsumeJoule_str,16);

                        // 平均速度
                        float averageSpeed = CommonUtil.getAverageSpeed(currentMileage_long,ridingTime_long);
                        L.e("mainRecord", "averageSpeed = " + averageSpeed + " topSpeed_Float = " + topSpeed_Float + " currentMileage_long = " + currentMileage_long + " uphillMileage_long = " + uphillMileage_long +" ridingTime_long = " + ridingTime_long+" uphillRidingTime_long = " + uphillRidingTime_long+"consumeJoule_long = " + consumeJoule_long+ " uphillConsumeJoule_long = " + uphillConsumeJoule_long);
                        //平均速度、最高速度、总里程、上坡里程、
                        String[] values = new String[]{CommonUtil.showSpeed(averageSpeed),CommonUtil.showSpeed(topSpeed_Float), CommonUtil.showTripDist(currentMileage_long),CommonUtil.showTripDist(uphillMileage_long), CommonUtil.showTripTime(ridingTime_long), CommonUtil.showTripTime(uphillRidingTime_long),CommonUtil.showCalorie(consumeJoule_long),CommonUtil.showCalorie(uphillConsumeJoule_long)};
                        // The beans are changed on the worker thread; only the adapter
                        // notification is posted to the UI thread.
                        for (int i = 0; i < mRecordBeanList.size(); i++) {
                            mRecordBeanList.get(i).setValue(values[i]);

                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // A parse failure inside the try, such as a non-hex length field, is only
                        // logged. The grid keeps its previous values, because the beans are
                        // written only after every field has decoded.
                        L.e("mainRecord", "error = " + e.toString());
                    }

                }
                break;
            case "0BA8":
                if ("01".equals(status)) {
                    // Reads the current trip again so the cleared values appear.
                    getRecord("B1");
                } else {
                    showToastMsg(getString(R.string.record_clearRecordFail));
                }
                break;
        }
    }

    /**
     * Only the clear command reports send failures here; query failures never reach this method
     * because getRecord has no error branch.
     */
    private void answerErrorNewProtocol(String key, String errorMessage) {
        switch (key) {
            case "0BA8":
                showToastMsg(errorMessage);
                break;
        }
    }
}
