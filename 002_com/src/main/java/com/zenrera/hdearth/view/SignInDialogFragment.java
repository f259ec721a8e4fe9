/*
 * Shows a dialog with a seven-day sign-in grid and a sign-in button, built from a today-signed
 * flag and a streak count passed in through newInstance. onCreate reads those arguments, and
 * onCreateView builds the grid through loadSignInData and locks the button if today is already
 * signed. A tap on the button posts the sign-in request in commitSignin. On success, loadSignData
 * fetches fresh status, saves it to preferences, signals the shared view model and refills the
 * same item list the adapter holds. The reward branch instead opens a second dialog whose button
 * switches the main activity's fragment.
 */
package com.zenrera.hdearth.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.MainActivity;
import com.zenrera.hdearth.adapter.SigninAdapter;
import com.zenrera.hdearth.entity.SignData;
import com.zenrera.hdearth.entity.SigninData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class SignInDialogFragment extends DialogFragment {
    private RecyclerView recyclerView_signin;
    private Button bt_signin;
    private TextView txt_signdays;
    /**
     * Holds the seven grid cells; the adapter keeps this same list, so loadData refills it in
     * place rather than replacing it.
     */
    private List<SigninData> sign_items;
    private SigninAdapter signinAdapter;
    /**
     * 1 means today is already signed; any other value lets the button send a sign-in.
     */
    private int todaySign;
    /**
     * Streak length, which loadData uses as the number of cells marked signed.
     */
    private int continuousDate;
    private SharedPreferencesManager spm;
    private SharedViewModel viewModel;

    /**
     * The values go into the arguments Bundle so they survive the fragment being recreated;
     * onCreate copies them back into fields.
     */
    public static SignInDialogFragment newInstance(int todaySign, int continuousDate) {
        SignInDialogFragment fragment = new SignInDialogFragment();
        Bundle args = new Bundle();
        args.putInt("todaySign", todaySign);
        args.putInt("continuousDate", continuousDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spm = new SharedPreferencesManager(getContext());
        // Without arguments both fields keep 0, so the grid shows no signed days and the button
        // stays active.
        if (getArguments() != null) {
            todaySign = getArguments().getInt("todaySign");
            continuousDate = getArguments().getInt("continuousDate");
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign_in, container, false);
        // Scoped to the activity, so fragments of the same activity share this instance; it must
        // be set before any callback calls selectItem.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        recyclerView_signin = view.findViewById(R.id.recyclerView_signin);
        ImageButton closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> {
            dismiss();  // 关闭DialogFragment
        });
        txt_signdays = view.findViewById(R.id.txt_signdays);
        // txt_signdays must be found before this call, because loadData writes the streak text
        // into it.
        loadSignInData();
        bt_signin = view.findViewById(R.id.bt_signin);
        // When today is signed, the button is disabled and made unclickable; the listener below
        // still checks todaySign and only shows a tip in that case.
        if(todaySign==1){
            bt_signin.setText("明日再来");
            bt_signin.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bt_signin));
            bt_signin.setEnabled(false);
            bt_signin.setClickable(false);
        }
        bt_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(todaySign==1){
                    ToolUtils.showTipInCenter(requireContext(),"今天已签到，请明天再来");
                }else{
                    commitSignin();
                }
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog gets its content view, so it
        // is set here, right after the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 设置无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // 宽度占满屏幕，高度根据内容自适应
            int width = ViewGroup.LayoutParams.MATCH_PARENT; // 全屏幕宽度
            int height = ViewGroup.LayoutParams.WRAP_CONTENT; // 内容自适应高度
            // The window size is applied in onStart, once the dialog window exists; the
            // transparent background lets the inflated layout's own background show.
            dialog.getWindow().setLayout(width, height);
            // 背景透明
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void loadData() {
        // On the first call the list is created; later calls clear the existing one so the
        // adapter, which holds this list, sees the new cells after notifyDataSetChanged.
        if (sign_items == null) {
            sign_items = new ArrayList<>();
        } else {
            sign_items.clear();  // 确保列表被清空
        }
        int daysSigned = continuousDate;
        // For continuousDate 3, cells 1–3 are signed with colour code 0, cell 4 reads 第4天 with
        // code 1, and cells 5–7 get code 2. A streak of 7 or more marks all seven signed, and no
        // cell gets code 1.
        for (int i = 0; i < 7; i++) {
            SigninData item = new SigninData();
            if (i < daysSigned) {
                item.setIs_signin(true);
                item.setsDays("已签到");
                item.setsColors(0);
            } else if(i == daysSigned){
                item.setsColors(1);
                item.setIs_signin(false);
                item.setsDays("第" + (i + 1) + "天");
            }else{
                item.setsColors(2);
                item.setIs_signin(false);
                item.setsDays("第" + (i + 1) + "天");
            }
            sign_items.add(item);
        }
        // The text shows the raw streak count, even when it exceeds the seven cells.
        txt_signdays.setText("已连续签到" + daysSigned + "天");
    }

    /**
     * Data must be loaded before the adapter is made, because both the adapter and the span lookup
     * take sign_items or its size when they are constructed.
     */
    private void loadSignInData() {
        loadData();  // 加载数据
        int numberOfColumns = 4;  // 四列
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        signinAdapter = new SigninAdapter(sign_items);
        // The lookup receives the column count and the item count as they are now, 7. loadData
        // always produces seven cells, so later refreshes keep that count.
        CustomSpanSizeLookup lookup = new CustomSpanSizeLookup(numberOfColumns, signinAdapter.getItemCount());
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView_signin.setLayoutManager(layoutManager);
        recyclerView_signin.setAdapter(signinAdapter);
    }

    private void commitSignin(){
        JSONObject jsonObject = new JSONObject();
        // The request body is an empty JSON object; the call carries only the stored token and the
        // path.
        RequestBody body =  RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/signIn", "POST", null, body,new ApiManager.ApiCallback(){
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject data = json.getJSONObject("data");
                    String msg = data.getString("msg");
                    int giveVip = data.getInt("giveVip");
                    // giveVip 0 locks the button, refreshes the status and shows the server's
                    // message. giveVip 1 refreshes the status, opens the reward dialog and closes
                    // this one. Any other value changes nothing.
                    if(giveVip==0){
                        bt_signin.setText("明日再来");
                        bt_signin.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bt_signin));
                        bt_signin.setEnabled(false);
                        bt_signin.setClickable(false);
                        loadSignData();
                        ToolUtils.showTipInCenter(getContext(),msg);
                    }else if(giveVip==1){
                        loadSignData();
                        showCustomDialog();
                        dismiss();
                    }
                } catch (Exception e) {
                    // Parsing failures, such as a missing data, msg or giveVip key, are only
                    // printed, and the button stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures are only logged; no tip is shown and the button stays enabled.
                Log.e("API", "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Builds a reward dialog from the custom_dialog layout; its button runs goToSettingFragment
     * and then closes the reward dialog.
     */
    private void showCustomDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog); // 使用自定义的样式
        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null); // 获取布局视图
        dialogBuilder.setView(dialogView); // 设置布局到对话框

        TextView title = dialogView.findViewById(R.id.dialogTitle);
        TextView message = dialogView.findViewById(R.id.dialogMessage);
        Button button = dialogView.findViewById(R.id.dialogButton);

        // 创建对话框并显示
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSettingFragment();
                alertDialog.dismiss();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The dialog is 85% of the screen width, so a 1080-pixel-wide screen gives a 918-pixel
        // dialog; its height follows the content.
        int width = metrics.widthPixels;

        Window window = alertDialog.getWindow();
        if (window != null) {
            // 设置宽度为屏幕宽度的85%，高度为自适应内容大小
            window.setLayout((int) (width * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void goToSettingFragment(){
        // Posts -2 to the shared view model before asking MainActivity to switch to fragment 3.
        viewModel.selectItem(-2);
        MainActivity.switchToFragment(3);
    }

    /**
     * Fetches the current sign status with an empty GET parameter map. It copies showSignIn,
     * todaySign and continuousDate into the fields and into a SignData saved through the
     * preferences manager.
     */
    private void loadSignData() {
        HashMap<String, Object> params = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/signInit", "GET", params, null,new ApiManager.ApiCallback(){
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject data = json.getJSONObject("data");
                    int showSignIn = data.getInt("showSignIn");
                    todaySign = data.getInt("todaySign");
                    continuousDate = data.getInt("continuousDate");
                    SignData sd = new SignData();
                    sd.setShowSignIn(showSignIn);
                    sd.setTodaySign(todaySign);
                    sd.setContinuousDate(continuousDate);
                    spm.saveSignData(sd);
                    // Signals -1 through the shared view model only after the new status has been
                    // saved.
                    viewModel.selectItem(-1);
                    // loadData rewrites the list and the streak text from the updated
                    // continuousDate. The adapter refresh is posted to the RecyclerView, so it
                    // runs on the main thread.
                    loadData();  // 加载最新的数据
                    recyclerView_signin.post(new Runnable() {
                        @Override
                        public void run() {
                            signinAdapter.notifyDataSetChanged(); // 确保视图更新在主线程执行
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        });
    }
}
