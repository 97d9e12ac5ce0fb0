/*
 * Turns emoticon tags of the form (#name) in text into inline images. A single lazily created
 * instance holds map, from each tag to a drawable resource id, and imagename, the tags in the
 * order replaceFace searches for them. replaceFace wraps the text in a SpannableString and, for
 * each tag and each place it occurs, lays an ImageSpan with that drawable over the tag's
 * characters. The text is left unchanged but is drawn as pictures. Both lists have to name the
 * same tags, since each tag taken from imagename is looked up in map.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.ralsarex.mobile72.gxchild.R;

import java.util.HashMap;

/**
 * 提供表情管理
 */
public class Face {

    private static Face instance;
    public HashMap<String, Integer> map;
    public static Context context;
    public static String nickname = "";
    
    /**
     * Creates the instance on the first call and returns the same one afterwards; the constructor
     * fills map.
     */
    public static Face getinstance() {
        if (instance == null) {
            instance = new Face();
        }
        return instance;
    }

    private Face() {
        initimage();
    }

    public void initimage() {
        // Replaces map with a fresh table on each call, so any outside change to the public field
        // is undone. A tag in imagename with no entry here makes the drawable lookup in
        // replaceFace fail, and that tag then stays as plain text.
        map = new HashMap<String, Integer>();
        map.put("(#呵呵)", R.drawable.smile);
        map.put("(#嘻嘻)", R.drawable.tooth);
        map.put("(#哈哈)", R.drawable.laugh);
        map.put("(#爱你)", R.drawable.love);
        map.put("(#晕)", R.drawable.dizzy);
        map.put("(#泪)", R.drawable.sad);
        map.put("(#馋嘴)", R.drawable.cz_thumb);
        map.put("(#抓狂)", R.drawable.crazy);
        map.put("(#哼)", R.drawable.hate);
        map.put("(#抱抱)", R.drawable.bb_thumb);
        map.put("(#可爱)", R.drawable.tz_thumb);
        map.put("(#怒)", R.drawable.angry);
        map.put("(#汗)", R.drawable.sweat);
        map.put("(#困)", R.drawable.sleepy);
        map.put("(#害羞)", R.drawable.shame_thumb);
        map.put("(#睡觉)", R.drawable.sleep_thumb);
        map.put("(#钱)", R.drawable.money_thumb);
        map.put("(#偷笑)", R.drawable.hei_thumb);
        map.put("(#酷)", R.drawable.cool_thumb);
        map.put("(#衰)", R.drawable.cry);
        map.put("(#吃惊)", R.drawable.cj_thumb);
        map.put("(#闭嘴)", R.drawable.bz_thumb);
        map.put("(#鄙视)", R.drawable.bs2_thumb);
        map.put("(#挖鼻屎)", R.drawable.kbs_thumb);
        map.put("(#花心)", R.drawable.hs_thumb);
        map.put("(#鼓掌)", R.drawable.gz_thumb);
        map.put("(#失望)", R.drawable.sw_thumb);
        map.put("(#思考)", R.drawable.sk_thumb);
        map.put("(#生病)", R.drawable.sb_thumb);
        map.put("(#亲亲)", R.drawable.qq_thumb);
        map.put("(#怒骂)", R.drawable.nm_thumb);
        map.put("(#太开心)", R.drawable.mb_thumb);
        map.put("(#懒得理你)", R.drawable.ldln_thumb);
        map.put("(#右哼哼)", R.drawable.yhh_thumb);
        map.put("(#左哼哼)", R.drawable.zhh_thumb);
        map.put("(#嘘)", R.drawable.x_thumb);
        map.put("(#委屈)", R.drawable.wq_thumb);
        map.put("(#吐)", R.drawable.t_thumb);
        map.put("(#可怜)", R.drawable.kl_thumb);
        map.put("(#打哈气)", R.drawable.k_thumb);
        map.put("(#顶)", R.drawable.d_thumb);
        map.put("(#疑问)", R.drawable.yw_thumb);
        map.put("(#做鬼脸)", R.drawable.zgl_thumb);
        map.put("(#握手)", R.drawable.ws_thumb);
        map.put("(#耶)", R.drawable.ye_thumb);
        map.put("(#强)", R.drawable.good_thumb);
        map.put("(#弱)", R.drawable.sad_thumb);
        map.put("(#不要)", R.drawable.no_thumb);
        map.put("(#好的)", R.drawable.ok_thumb);
        map.put("(#赞)", R.drawable.z2_thumb);
        map.put("(#来)", R.drawable.come_thumb);
        map.put("(#蛋糕)", R.drawable.cake);
        map.put("(#心)", R.drawable.heart);
        map.put("(#伤心)", R.drawable.unheart);
        map.put("(#钟)", R.drawable.clock_thumb);
        map.put("(#猪头)", R.drawable.pig);
        map.put("(#话筒)", R.drawable.m_thumb);
        map.put("(#月亮)", R.drawable.moon);
        map.put("(#太阳)", R.drawable.sun);
        map.put("(#下雨)", R.drawable.rain);
        map.put("(#织)", R.drawable.zhi);
        map.put("(#神马)", R.drawable.shenma);
        map.put("(#浮云)", R.drawable.fuyun);
        map.put("(#给力)", R.drawable.geili);
        map.put("(#围观)", R.drawable.weiguan);
        map.put("(#威武)", R.drawable.weiwu);
        map.put("(#熊猫)", R.drawable.panda);
        map.put("(#兔子)", R.drawable.rabbit);
        map.put("(#奥特曼)", R.drawable.otm);
        map.put("(#囧)", R.drawable.j_org);
        map.put("(#互粉)", R.drawable.hufen_org);
        map.put("(#礼物)", R.drawable.liwu_org);
        map.put("(#落叶)", R.drawable.yellow_org);
        map.put("(#温暖帽子)", R.drawable.wennuanmaozi_org);
        map.put("(#手套)", R.drawable.shoutao_org);
        map.put("(#围脖)", R.drawable.weijin_org);
        map.put("(#礼花)", R.drawable.bingo_org);
        map.put("(#喜)", R.drawable.xi_org);
        map.put("(#淘气)", R.drawable.bobotiaopi_org);
        map.put("(#有爱)", R.drawable.totoyouai_org);
        map.put("(#好可怜)", R.drawable.ciya_org);
        map.put("(#呲牙)", R.drawable.kelian_org);
        map.put("(#首发)", R.drawable.shoufa_org);
        map.put("(#音乐盒)", R.drawable.yinyuehe_org);
        map.put("(#蜡烛)", R.drawable.lazu_org);
    }

    /**
     * Search order for replaceFace; each entry is expected to be a key of map as well.
     */
    public String[] imagename = new String[] { "(#呵呵)", "(#嘻嘻)", "(#哈哈)", "(#爱你)",
        "(#晕)", "(#泪)", "(#馋嘴)", "(#抓狂)", "(#哼)", "(#抱抱)", "(#可爱)", "(#怒)", "(#汗)",
        "(#困)", "(#害羞)", "(#睡觉)", "(#钱)", "(#偷笑)", "(#酷)", "(#衰)", "(#吃惊)", "(#闭嘴)",
        "(#鄙视)", "(#挖鼻屎)", "(#花心)", "(#鼓掌)", "(#失望)", "(#思考)", "(#生病)", "(#亲亲)",
        "(#怒骂)", "(#太开心)", "(#懒得理你)", "(#右哼哼)", "(#左哼哼)", "(#嘘)", "(#委屈)", "(#吐)",
        "(#可怜)", "(#打哈气)", "(#顶)", "(#疑问)", "(#做鬼脸)", "(#握手)", "(#耶)", "(#强)",
        "(#弱)", "(#不要)", "(#好的)", "(#赞)", "(#来)", "(#蛋糕)", "(#心)", "(#伤心)", "(#钟)",
        "(#猪头)", "(#话筒)", "(#月亮)", "(#太阳)", "(#下雨)", "(#织)", "(#神马)", "(#浮云)",
        "(#给力)", "(#围观)", "(#威武)", "(#熊猫)", "(#兔子)", "(#奥特曼)", "(#囧)", "(#互粉)",
        "(#礼物)", "(#落叶)", "(#温暖帽子)", "(#手套)", "(#围脖)", "(#礼花)", "(#喜)", "(#淘气)",
        "(#有爱)", "(#好可怜)", "(#呲牙)", "(#首发)", "(#音乐盒)", "(#蜡烛)" };

    /**
     * 将表情文字化为表情图像
     * @param data
     * @param res
     * @return
     */
    public SpannableString replaceFace(String data, Resources res) {
    	SpannableString ss;
    	// Null or empty data gives an empty SpannableString.
    	if(TextUtils.isEmpty(data)){
    		ss = new SpannableString("");
    	}else{
    		ss = new SpannableString(data);
	        // Rebuilds map before the scan, so lookups use the entries from initimage.
	        initimage();
	        for (int i = 0; i < imagename.length; i++) {
	            String face = imagename[i];
	            boolean searching = true;
	            int count = 0;
	            String dataStr = data.toString();
	            while (searching) {
	                // Looks for the next occurrence from count, which grows by the tag's length
	                // per hit. For "(#晕)(#晕)" with its 4-character tag, the hits are at 0 and 4,
	                // count reaches 8, and the next search returns -1.
	                int indexs = dataStr.indexOf(face, count);
	                if (indexs >= 0) {
	                    try {
	                        Drawable d = res.getDrawable(map.get(face));
	                        // Bounds run from (5,5) to the intrinsic size, so the image is drawn 5
	                        // pixels right and down and 5 pixels narrower and shorter than its
	                        // intrinsic size.
	                        d.setBounds(5, 5, d.getIntrinsicWidth(),
	                                d.getIntrinsicHeight());
	                        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
	                        // The span covers exactly the tag's characters; with
	                        // INCLUSIVE_EXCLUSIVE, text inserted at the start of the range joins
	                        // the span and text at its end does not.
	                        ss.setSpan(span, indexs, indexs + face.length(),
	                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	                        count = count + face.length();
	                    } catch (Exception e) {
	                        // A failure, such as a tag without a drawable, stops the search for
	                        // this tag only; later tags are still processed.
	                        searching = false;
	                    }
	                } else {
	                    searching = false;
	                }
	            }
	        }
    	}
        return ss;
    }
}
