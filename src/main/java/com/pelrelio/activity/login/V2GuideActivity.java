/*
 * Shows a first-run guide: one full-screen image chosen by the device locale, over a ViewPager of
 * pages picked by language. Tapping the image or reaching the third page both lead to
 * gotoLoginPage. That method clears the first-login flag in shared preferences, starts the login
 * screen and finishes. The flag and preference file name match those the splash screen reads when
 * it decides whether to show this guide.
 */
package com.pelrelio.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

public class V2GuideActivity extends BaseActivity {

    /**
     * Each set has two guide images and a third entry of 0, so the third page shows no image.
     * Selecting that page (index 2) is what leaves the guide.
     */
    private int[] guideImagesDefault =new int[]{R.drawable.v2_guide1,R.drawable.v2_guide2,0};
    private int[] guideImagesEn =new int[]{R.drawable.v2_guide1_en,R.drawable.v2_guide2_en,0};
    private int[] guideImagesJp =new int[]{R.drawable.v2_guide1_jp,R.drawable.v2_guide2_jp,0};
    private int[] guideImagesPt =new int[]{R.drawable.v2_guide1_pt,R.drawable.v2_guide2_pt,0};

    private ImageView guideImage;
    private SharedPreferences prefs;
    /**
     * commit writes the flag synchronously before the login screen starts, so the next launch
     * skips the guide.
     */
    private void gotoLoginPage(){

        prefs.edit().putBoolean("SP_KEY_FIRSTLOGIN", false).commit();
        startActivity(new Intent(V2GuideActivity.this, LoginActivity.class));
        applyExitTransition();
        finish();

    }
    /**
     * Country is checked before language, so zh_TW or zh_HK get the traditional-script image while
     * zh_CN gets the default. Any language not listed falls back to English.
     */
    private int getGuideImageForLocale(){
        Locale locale = getResources().getConfiguration().locale;
        Logger.log("AAAAA","locale.getLanguage():"+locale.getLanguage()+", "+locale.getCountry());
        if (locale.getCountry().toLowerCase().equals("hk")||locale.getCountry().toLowerCase().equals("tw")){
            return R.drawable.v2_guide1_zh_ft;
        }else if (locale.getLanguage().toLowerCase().equals("zh")){
            return R.drawable.v2_guide1;
        }else if (locale.getLanguage().toLowerCase().equals("en")){
            return R.drawable.v2_guide1_en;
        }else if (locale.getLanguage().toLowerCase().equals("ja")){
            return R.drawable.v2_guide1_jp;
        }else if (locale.getLanguage().toLowerCase().equals("pt")){
            return R.drawable.v2_guide1_pt;
        }else if (locale.getLanguage().toLowerCase().equals("ar")){
            return R.drawable.v2_guide1_ar;
        }else if (locale.getLanguage().toLowerCase().equals("de")){
            return R.drawable.v2_guide1_de;
        }else if (locale.getLanguage().toLowerCase().equals("fr")){
            return R.drawable.v2_guide1_fr;
        }else if (locale.getLanguage().toLowerCase().equals("id")||locale.getLanguage().toLowerCase().equals("in")){
            return R.drawable.v2_guide1_id;
        }else if (locale.getLanguage().toLowerCase().equals("ko")){
            return R.drawable.v2_guide1_ko;
        }else if (locale.getLanguage().toLowerCase().equals("ms")){
            return R.drawable.v2_guide1_ms;
        }else if (locale.getLanguage().toLowerCase().equals("pl")){
            return R.drawable.v2_guide1_pl;
        }else if (locale.getLanguage().toLowerCase().equals("ru")){
            return R.drawable.v2_guide1_ru;
        }else if (locale.getLanguage().toLowerCase().equals("th")){
            return R.drawable.v2_guide1_th;
        }else if (locale.getLanguage().toLowerCase().equals("vi")){
            return R.drawable.v2_guide1_vi;
        }
        else
            return R.drawable.v2_guide1_en;
    }

    /**
     * Only four languages have their own page set; any other language, including ones the single
     * image supports such as "ko", gets the English pages.
     */
    private int[] getGuidePages(){
        Locale locale = getResources().getConfiguration().locale;
       if (locale.getLanguage().equals("zh")){
            return guideImagesDefault;
        }else if (locale.getLanguage().equals("en")){
           return guideImagesEn;
        } else if (locale.getLanguage().equals("ja")){
            return guideImagesJp;
        }else if (locale.getLanguage().equals("pt")){
           return guideImagesPt;
        }else {
           return guideImagesEn;
       }
    }


    /**
     * guideViews must exist before the adapter is built, because the adapter keeps that list.
     */
    private void initViews(){
        guideViews=new ArrayList<>();
        guideImage=findViewById(R.id.img_guide);

        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLoginPage();
            }
        });

        // The locale image is shown on top, and a tap on it goes straight to login.
        guideImage.setImageResource(getGuideImageForLocale());
        guideImage.setVisibility(View.VISIBLE);
        // One LayoutParams instance is shared by every page view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int[] guideImages=getGuidePages();
        for (int i=0;i<guideImages.length;i++){
            ImageView child=new ImageView(this);
            child.setLayoutParams(layoutParams);
            child.setImageResource(guideImages[i]);
            // FIT_XY stretches each page to fill the pager, ignoring the aspect ratio.
            child.setScaleType(ImageView.ScaleType.FIT_XY);
            guideViews.add(child);
        }
        viewPager=findViewById(R.id.guide_viewpage);
        pageAdapter=new ViewPageAdapter(guideViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 2 is the blank third page, so swiping past the second image ends the
                // guide.
                if (i==2){
                    gotoLoginPage();
                    return;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    //存放引导页面的ariable
    private List<View> guideViews;
    private  ViewPageAdapter pageAdapter;
    //引导ViewPager
    private  ViewPager viewPager;


    /**
     * Each page's View is used as its own key: instantiateItem adds the view and returns it, and
     * isViewFromObject compares by identity.
     */
    private class ViewPageAdapter extends PagerAdapter {

        private List<View> pages=null;
        public ViewPageAdapter(List<View> pages) {
            this.pages=pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public int getCount() {
            // A null list yields 0 pages.
            if (pages!=null){
                return pages.size();
            }
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_v2_guide);
        // Same preference file and key that the splash screen reads.
        prefs=getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        initViews();
    }


}
