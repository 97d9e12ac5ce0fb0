/*
 * Builds the calls and messages hub, showing or hiding rows according to ChmobileApplication.mUser
 * and routing row taps to the message screens, with the fragment itself as the click listener.
 * setView needs mUser to be non-null, and onClick relies on setView having hidden the class-space
 * row when the user has no classes.
 */
package com.ralsarex.mobile72.js.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.ClassDynamicActivity;
import com.ralsarex.mobile72.js.activity_new.SmsActivity;
import com.ralsarex.mobile72.js.activity_new.WriteSmsActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

/**
 * 通话页面集成类
 */
public class TAPFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_tap_layout, container, false);
    }

    @Override
    protected void setView() {
        // Type 1 gets the three sending rows with listeners and the 家长来信 label; any other type
        // hides those rows and their dividers and shows 老师来信.
        if(ChmobileApplication.mUser.type == 1) {
            findViewById(R.id.rl_fzy).setOnClickListener(this);
            findViewById(R.id.rl_ftz).setOnClickListener(this);
            findViewById(R.id.rl_bgdx).setOnClickListener(this);
            TextView tv_ljhqk = (TextView) findViewById(R.id.tv_jzlx);
            tv_ljhqk.setText("家长来信");
        }else{
            findViewById(R.id.rl_fzy).setVisibility(View.GONE);
            findViewById(R.id.rl_ftz).setVisibility(View.GONE);
            findViewById(R.id.rl_bgdx).setVisibility(View.GONE);
            findViewById(R.id.fzy_divider).setVisibility(View.INVISIBLE);
            findViewById(R.id.ftz_divider).setVisibility(View.GONE);
            findViewById(R.id.bgdx_divider).setVisibility(View.GONE);
            TextView tv_ljhqk = (TextView) findViewById(R.id.tv_jzlx);
            tv_ljhqk.setText("老师来信");
        }
        // With no classes the rl_bjkj row and its divider are hidden; a gone row takes no taps, so
        // the clazz.get(0) call in onClick runs only when at least one class exists.
        if(ChmobileApplication.mUser.clazz==null || ChmobileApplication.mUser.clazz.size() == 0){
            findViewById(R.id.rl_bjkj).setVisibility(View.GONE);
            findViewById(R.id.bjkj_divider).setVisibility(View.GONE);
            if(ChmobileApplication.mUser.type != 1) {
                findViewById(R.id.ftz_divider_down).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.rl_group_talk).setOnClickListener(this);
        findViewById(R.id.rl_jzlx).setOnClickListener(this);
        findViewById(R.id.rl_bjkj).setOnClickListener(this);





    }

    @Override
    public void onClick(View v) {
        // SmsActivity gets start_type 1 from rl_jzlx and 2 from rl_bgdx; WriteSmsActivity gets
        // send_type 3 from rl_fzy and 4 from rl_ftz; rl_bjkj opens the first class's dynamic page.
        switch (v.getId()){
            case R.id.rl_jzlx:
                startActivity(new Intent(getActivity(), SmsActivity.class).putExtra("start_type", 1));
                break;
            case R.id.rl_bgdx:
                startActivity(new Intent(getActivity(), SmsActivity.class).putExtra("start_type", 2));
                break;
            case R.id.rl_fzy:
                startActivity(new Intent(getActivity(), WriteSmsActivity.class).putExtra("send_type", 3));
                break;

            case R.id.rl_ftz:
                startActivity(new Intent(getActivity(), WriteSmsActivity.class).putExtra("send_type", 4));
                break;
            case R.id.rl_bjkj:
                ClassDynamicActivity.start(context, ChmobileApplication.mUser.clazz.get(0).id);
                break;

        }

    }
}
