/*
 * Runs a five-page onboarding pager with a row of dot indicators. initView takes the first five
 * children of llPoints as dots, so the layout must provide at least five ImageViews there. setView
 * inflates the five pages and keeps the current dot in step with the selected page. The start
 * button on the last page adds one to a counter in SharedPreferences, opens HomeTabActivity and
 * finishes this screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.adapter.GuideViewPagerAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity2 {

    String from;
    private ViewPager viewPager;
    /**
     * Must match both the number of inflated pages and the number of dots.
     */
    private final int PIC_COUNT = 5;
    private List<View> views = new ArrayList<View>();
    private LinearLayout llPoints;
    private ImageView[] imgs;
    private int curPos = 0;

    @Override
    protected void getIntentParams() {
        from = getIntent().getStringExtra("from");
    }
    @Override
    protected void setMainView() {
        setContentView(R.layout.v2_guide_new);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        llPoints = (LinearLayout) findViewById(R.id.llayout);
        imgs = new ImageView[PIC_COUNT];
        for (int i = 0; i < PIC_COUNT; i++) {
            imgs[i] = (ImageView) llPoints.getChildAt(i);
            // An enabled dot is inactive and a disabled dot marks the current page, so every dot
            // starts inactive and then dot 0 is marked.
            imgs[i].setEnabled(true);
            imgs[i].setTag(i);
        }
        // 初始状态显示第一点
        imgs[0].setEnabled(false);
    }
    @Override
    protected void setView() {
        LayoutInflater lf = LayoutInflater.from(this);
        views.add(lf.inflate(R.layout.guide_0, null));
        views.add(lf.inflate(R.layout.guide_1, null));
        views.add(lf.inflate(R.layout.guide_2, null));
        views.add(lf.inflate(R.layout.guide_3, null));
        views.add(lf.inflate(R.layout.guide_4, null));

        // 开始体验
        views.get(4).findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts each tap on the start button. commit writes the new value synchronously
                // before the next screen opens.
                SharedPreferences preferences = getSharedPreferences("guide_flow", 0);
                int count = preferences.getInt("guide_flow", 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("guide_flow", ++count);
                editor.commit();

                Intent intent = new Intent(context, HomeTabActivity.class);
                startActivity(intent);

                finish();
            }
        });
        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(views);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {// 更新当前页的指示点
                setcurrentPoint(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Moving from page 0 to page 2 re-enables dot 0, disables dot 2 and stores 2 in curPos for the
     * next change.
     */
    private void setcurrentPoint(int position) {
        imgs[curPos].setEnabled(true);
        imgs[position].setEnabled(false);
        curPos = position;
    }

}
