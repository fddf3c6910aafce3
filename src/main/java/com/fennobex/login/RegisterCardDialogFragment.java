/*
 * Shows a modal dialog where the user enters a registration card number and password. The yes
 * button checks that both fields are non-empty and posts them through VolleyRequest to
 * URL_CHECKCARD. Code 000000 stores the returned token and closes the dialog, codes 300002 and
 * 300004 get their own toasts, and any other code reports failure. The no button and the back key
 * both finish the host activity, not just the dialog.
 */
package com.fennobex.login;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.fennobex.R;
import com.fennobex.comm.constants.UrlConstants;
import com.fennobex.comm.preference.MyPreference;
import com.fennobex.comm.utils.ToastUtils;
import com.fennobex.comm.web.volley.VolleyInterface;
import com.fennobex.comm.web.volley.VolleyRequest;
import com.fennobex.model.login.RegisterCardResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * （注册卡校验）
 */

public class RegisterCardDialogFragment extends DialogFragment implements View.OnClickListener {
    private EditText cardName, cardPwd;
    private Context context;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request callbacks use context, so sendRequest relies on onCreateView having run
        // first.
        context = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.register_card_dialog_fragment, null, false);
        cardName = (EditText) rootView.findViewById(R.id.rcdf_cardName);
        cardPwd = (EditText) rootView.findViewById(R.id.rcdf_cardPwd);
        TextView yes = (TextView) rootView.findViewById(R.id.rcdf_yes);
        TextView no = (TextView) rootView.findViewById(R.id.rcdf_no);
        // A non-cancelable dialog is not dismissed by back or by touches outside it, and back is
        // handled by the key listener below instead.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are forwarded, so one back press reaches onKeyDown once and
                // is not repeated on key-up.
                return event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event);
            }
        });
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        return rootView;
    }

    private void sendRequest() {
        // Only exactly empty text is rejected, so whitespace-only input is still sent.
        if ("".equals(cardName.getText().toString())) {
            ToastUtils.showToast(getActivity(), "卡号不能为空");
        } else if ("".equals(cardPwd.getText().toString())) {
            ToastUtils.showToast(getActivity(), "卡密不能为空");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("cardName", cardName.getText().toString());
            map.put("cardPwd", cardPwd.getText().toString());
            VolleyRequest.postStringRegister(context, UrlConstants.URL_CHECKCARD, null, this, map, new VolleyInterface(context) {

                @Override
                public void onError(VolleyError error) {
                    ToastUtils.showToast(context, getString(R.string.net_error));
                }

                @Override
                public void onSuccess(String response) {
                    RegisterCardResponse value = JSON.parseObject(response, RegisterCardResponse.class);
                    switch (value.getCode()) {
                        case "000000":
                            String token = value.getData().getToken();
                            // The token is saved with key token under the USERTOKEN name in
                            // MyPreference.
                            new MyPreference().saveData("USERTOKEN", "token", token);
                            RegisterCardDialogFragment.this.dismiss();
                            ToastUtils.showToast(context, "注册卡校验成功");
                            break;
                        case "300002":
                            ToastUtils.showToast(context, "注册卡不存在");
                            break;
                        case "300004":
                            ToastUtils.showToast(context, "注册卡密码错误");
                            break;
                        default:
                            ToastUtils.showToast(context, "注册失败");
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rcdf_yes:
                // Clears any error markers left on the fields, since sendRequest reports problems
                // only through toasts.
                cardName.setError(null);
                cardPwd.setError(null);
                sendRequest();
                break;
            case R.id.rcdf_no:
                getActivity().finish();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero ignores auto-repeat from a held back key, so finish runs once,
        // and returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            getActivity().finish();
            return true;
        }
        return false;
    }
}
