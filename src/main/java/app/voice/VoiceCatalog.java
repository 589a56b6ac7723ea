/*
 * Builds three static lookup tables keyed by a voice id string such as "aiqi": display names,
 * display titles and drawable icon ids. The static initializer fills them once when the class
 * loads, running initVoiceNames before initVoiceTitles. The two methods share voiceIcons, so an id
 * named in one method may get its icon from the other. Each table is a LinkedHashMap, so iterating
 * it yields ids in the order they were first put. The two text tables hold overlapping but
 * different sets of ids.
 */
package app.voice;

import com.dalmeren.ui.R;

import java.util.LinkedHashMap;

public class VoiceCatalog {
    /**
     * Filled only by initVoiceTitles. It holds ids absent from voiceNames, such as stella or
     * tomoka, and lacks some that voiceNames has, such as aiting.
     */
    public static LinkedHashMap<String, String> voiceTitles = new LinkedHashMap<>();
    /**
     * Drawable resource ids written by both init methods. An id such as chuangirl is named only in
     * initVoiceNames but finds its icon here because initVoiceTitles put it, so icon lookups
     * depend on both methods having run. get returns null for an id with no entry, and unboxing
     * that null into an int throws NullPointerException.
     */
    public static LinkedHashMap<String, Integer> voiceIcons = new LinkedHashMap<>();
    /**
     * Filled only by initVoiceNames, in the order listed there. Some entries hold a
     * name-dash-style label and others only the style, e.g. xiaoyun maps to 优质女声.
     */
    public static LinkedHashMap<String, String> voiceNames = new LinkedHashMap<>();

    static {
        // Runs once per class load. Names go first, so when voiceIcons is iterated, the ids given
        // icons by initVoiceNames come before those added by initVoiceTitles.
        initVoiceNames();
        initVoiceTitles();
    }

    /**
     * Puts every name, and for some ids the icon too, as two statements on one line. The method is
     * public and may be called again: LinkedHashMap.put on an existing key replaces the value
     * without moving the entry, so size and order stay the same.
     */
    public static void initVoiceNames() {
        voiceNames.put("aiting", "艾婷-电台女声"); voiceIcons.put("aiting", R.drawable.text_voice_wennuannvsheng);
        voiceNames.put("aifan", "艾凡-情感女声");voiceIcons.put("aifan", R.drawable.aida);
        voiceNames.put("aixiang", "艾祥-磁性男声");voiceIcons.put("aixiang", R.drawable.mashu);
        voiceNames.put("aimo", "艾墨-情感男声");voiceIcons.put("aimo", R.drawable.text_voice_youzhinansheng);
        voiceNames.put("aiye", "艾晔-青年男声");voiceIcons.put("aiye", R.drawable.aicheng);
        // No icon is put here; chuangirl and the other ids in this method without one get their
        // icon later from initVoiceTitles.
        voiceNames.put("chuangirl", "小玥-四川话女声");
        voiceNames.put("aishuo", "艾硕-自然男声");
        voiceNames.put("aide", "艾德-新闻男声");voiceIcons.put("aide", R.drawable.text_voice_qinggannansheng);
        voiceNames.put("ainan", "艾楠-广告男声");voiceIcons.put("ainan", R.drawable.text_voice_putongnansheng);
        voiceNames.put("aihao", "艾浩-资讯男声");voiceIcons.put("aihao", R.drawable.text_voice_qinhenansheng);
        voiceNames.put("aiming", "艾茗-诙谐男声");voiceIcons.put("aiming", R.drawable.xiaogang);
        voiceNames.put("aixiao", "艾笑-文学场景");voiceIcons.put("aixiao", R.drawable.text_voice_youzhinansheng);
        voiceNames.put("aichu", "艾厨-舌尖男声");voiceIcons.put("aichu", R.drawable.text_voice_qinhenansheng);
        voiceNames.put("aiqian", "艾倩-资讯女声");voiceIcons.put("aiqian", R.drawable.text_voice_qinhenvsheng);
        voiceNames.put("zhilun", "知伦-悬疑解说");
        voiceNames.put("ailun", "艾伦-悬疑解说");
        voiceNames.put("zhixiang", "知祥-磁性男声");voiceIcons.put("zhixiang", R.drawable.mashu);
        voiceNames.put("zhinan", "知楠-广告男声");voiceIcons.put("zhinan", R.drawable.text_voice_youzhinansheng);
        voiceNames.put("zhiqian", "知倩-资讯女声");voiceIcons.put("zhiqian", R.drawable.ninger);
        voiceNames.put("zhiru", "知茹-新闻女声");voiceIcons.put("zhiru", R.drawable.text_voice_youzhinvsheng);
        voiceNames.put("zhide", "知德-新闻男声");voiceIcons.put("zhide", R.drawable.text_voice_putongnansheng);
        voiceNames.put("zhifei", "知飞-激昂解说");
        voiceNames.put("aifei", "艾飞-激昂解说");
        voiceNames.put("yaqun", "亚群-卖场广播");
        voiceNames.put("qiaowei", "巧薇-卖场广播");
        // From here through aijia the names hold only the style text, without the name prefix used
        // on the lines above.
        voiceNames.put("xiaoyun", "优质女声");
        voiceNames.put("xiaogang", "标准男声");
        voiceNames.put("ruoxi", "温暖女声");
        voiceNames.put("siqi", "亲和女声");
        voiceNames.put("sijia", "亲和男声");
        voiceNames.put("sicheng", "优质男声");
        voiceNames.put("aiqi", "情感女声");
        voiceNames.put("aijia", "标准女声");
        voiceNames.put("aicheng", "艾诚-标准男声");
        voiceNames.put("aida", "艾达-标准男声");
        voiceNames.put("ninger", "宁儿-标准女声");
        voiceNames.put("siyue", "思悦-温柔女声");
        voiceNames.put("aiya", "艾雅-严厉女声");
        voiceNames.put("aixia", "艾夏-亲和女声");
        voiceNames.put("aiyu", "艾雨-自然女声");
        voiceNames.put("xiaomei", "小美-甜美女声");
        voiceNames.put("aina", "艾娜-浙普女声");
        voiceNames.put("yina", "伊娜-浙普女声");
        voiceNames.put("sitong", "思彤-儿童音");
        voiceNames.put("xiaobei", "小北-萝莉女声");
        voiceNames.put("aitong", "艾彤-儿童音");
        voiceNames.put("aiwei", "艾薇-萝莉女声");
        voiceNames.put("emily", "Emily-英音女声");voiceIcons.put("emily", R.drawable.ninger);
        voiceNames.put("harry", "Harry-英音男声");voiceIcons.put("harry", R.drawable.text_voice_putongnansheng);
        voiceNames.put("eric", "Eric-英音男声");voiceIcons.put("eric", R.drawable.text_voice_qinggannansheng);
        voiceNames.put("abby", "Abby-美音女声");voiceIcons.put("abby", R.drawable.text_voice_wennuannvsheng);
        voiceNames.put("andy", "Andy-美音男声");voiceIcons.put("andy", R.drawable.text_voice_qinhenansheng);
        voiceNames.put("shanshan", "姗姗-粤语女声");
        voiceNames.put("aiyuan", "艾媛-知心姐姐");
        // The first statement finishes aiyuan's entry by putting its icon; the second begins
        // aiying, whose icon is put on the next line.
        voiceIcons.put("aiyuan", R.drawable.aijia);voiceNames.put("aiying", "艾颖-软萌童声");
        voiceIcons.put("aiying", R.drawable.sitong);
        voiceNames.put("qingqing", "青青-台湾话女声");
        voiceNames.put("cuijie", "翠姐-东北话女声");
        voiceNames.put("xiaoze", "小泽-湖南重口音男声");
        voiceNames.put("jiajia", "佳佳-粤语女声");
        voiceNames.put("xiaoxian", "小仙-亲切女声");
        voiceNames.put("yuer", "悦儿-儿童剧女声");
        voiceNames.put("maoxiaomei", "猫小美-活力女声");
        voiceNames.put("dahu", "大虎-东北话男声");
        voiceNames.put("ava", "ava-美语女声");voiceIcons.put("ava", R.drawable.ninger);
        voiceNames.put("jielidou", "杰力豆-治愈童声");
        voiceNames.put("zhiwei", "知薇-萝莉女声");voiceIcons.put("zhiwei", R.drawable.ruilin);
        voiceNames.put("laotie", "老铁-东北老铁");
        voiceNames.put("laomei", "老妹-吆喝女声");
        voiceNames.put("aikan", "艾侃-天津话男声");
        voiceNames.put("zhitian", "知甜-甜美女声");voiceIcons.put("zhitian", R.drawable.text_voice_wennuannvsheng);
        voiceNames.put("zhiqing", "知青-台湾话女生");voiceIcons.put("zhiqing", R.drawable.aiqi);
        voiceNames.put("becca", "Becca-美语客服女声");
        voiceIcons.put("becca", R.drawable.text_voice_youzhinvsheng);
    }

    /**
     * Puts each title together with its icon on the same line, so every id in voiceTitles also
     * gets a voiceIcons entry. A repeated call re-puts the same values and leaves the order
     * unchanged, as with initVoiceNames.
     */
    public static void initVoiceTitles() {
        voiceTitles.put("xiaogang", "标准男声");voiceIcons.put("xiaogang", R.drawable.text_voice_putongnansheng);
        voiceTitles.put("ruoxi", "温暖女声");voiceIcons.put("ruoxi", R.drawable.text_voice_wennuannvsheng);
        voiceTitles.put("sicheng", "优质男声");voiceIcons.put("sicheng", R.drawable.text_voice_youzhinansheng);
        voiceTitles.put("xiaoyun", "优质女声");voiceIcons.put("xiaoyun", R.drawable.text_voice_youzhinvsheng);
        voiceTitles.put("sijia", "亲和男声");voiceIcons.put("sijia", R.drawable.text_voice_qinhenansheng);
        voiceTitles.put("siqi", "亲和女声");voiceIcons.put("siqi", R.drawable.text_voice_qinhenvsheng);
        // The key starts with a capital X, and map lookups compare strings exactly, so only
        // "Xiaowei" finds this entry.
        voiceTitles.put("Xiaowei", "情感男声");voiceIcons.put("Xiaowei", R.drawable.text_voice_qinggannansheng);
        voiceTitles.put("aiqi", "情感女声");voiceIcons.put("aiqi", R.drawable.text_voice_qinggannvsheng);
        // Here the title carries the 艾佳 prefix, unlike the bare 标准女声 that voiceNames holds for the
        // same id.
        voiceTitles.put("aijia", "艾佳-标准女声");voiceIcons.put("aijia", R.drawable.aijia);
        voiceTitles.put("aicheng", "艾诚-标准男声");voiceIcons.put("aicheng", R.drawable.aicheng);
        voiceTitles.put("aida", "艾达-标准男声");voiceIcons.put("aida", R.drawable.aida);
        voiceTitles.put("ninger", "宁儿-标准女声");voiceIcons.put("ninger", R.drawable.ninger);
        voiceTitles.put("ruilin", "瑞琳-标准女声");voiceIcons.put("ruilin", R.drawable.ruilin);
        voiceTitles.put("guijie", "柜姐-亲切女声");voiceIcons.put("guijie", R.drawable.sijia);
        voiceTitles.put("mashu", "马树-儿童剧男声");voiceIcons.put("mashu", R.drawable.mashu);
        voiceTitles.put("yuer", "悦儿-儿童剧女声");voiceIcons.put("yuer", R.drawable.yuer);
        // The drawable name need not match the id: siyue is shown with R.drawable.aida.
        voiceTitles.put("siyue", "思悦-温柔女声");voiceIcons.put("siyue", R.drawable.aida);
        voiceTitles.put("aiya", "艾雅-严厉女声");voiceIcons.put("aiya", R.drawable.aijia);
        voiceTitles.put("aixia", "艾夏-亲和女声");voiceIcons.put("aixia", R.drawable.aiqi);
        voiceTitles.put("aimei", "艾美-甜美女声");voiceIcons.put("aimei", R.drawable.ninger);
        voiceTitles.put("aiyu", "艾雨-自然女声");voiceIcons.put("aiyu", R.drawable.ruilin);
        voiceTitles.put("aiyue", "艾悦-温柔女声");voiceIcons.put("aiyue", R.drawable.ruoxi);
        voiceTitles.put("aijing", "艾婧-严厉女声");voiceIcons.put("aijing", R.drawable.sijia);
        voiceTitles.put("xiaomei", "小美-甜美女声");voiceIcons.put("xiaomei", R.drawable.siqi);
        voiceTitles.put("aina", "艾娜-浙普女声");voiceIcons.put("aina", R.drawable.xiaoyun);
        voiceTitles.put("yina", "伊娜-浙普女声");voiceIcons.put("yina", R.drawable.yuer);
        voiceTitles.put("sijing", "思婧-严厉女声");voiceIcons.put("sijing", R.drawable.aiqi);
        voiceTitles.put("aishuo", "艾硕-自然男声");voiceIcons.put("aishuo", R.drawable.aida);
        voiceTitles.put("sitong", "思彤-儿童音");voiceIcons.put("sitong", R.drawable.sitong);
        voiceTitles.put("xiaobei", "小北-萝莉女声");voiceIcons.put("xiaobei", R.drawable.xiaobei);
        voiceTitles.put("aitong", "艾彤-儿童音");voiceIcons.put("aitong", R.drawable.aitong);
        voiceTitles.put("aiwei", "艾薇-萝莉女声");voiceIcons.put("aiwei", R.drawable.aiwei);
        voiceTitles.put("aibao", "艾宝-萝莉女声");voiceIcons.put("aibao", R.drawable.aibao);
        voiceTitles.put("jielidou", "杰力豆-治愈童声");voiceIcons.put("jielidou", R.drawable.jielidou);
        voiceTitles.put("stella", "Stella-知性女声");voiceIcons.put("stella", R.drawable.ruoxi);
        voiceTitles.put("stanley", "Stanley-沉稳男声");voiceIcons.put("stanley", R.drawable.aida);
        voiceTitles.put("shanshan", "姗姗-粤语女声");voiceIcons.put("shanshan", R.drawable.aiqi);
        voiceTitles.put("chuangirl", "小玥-四川话女声");voiceIcons.put("chuangirl", R.drawable.ninger);
        voiceTitles.put("qingqing", "青青-台湾话女声");voiceIcons.put("qingqing", R.drawable.ruilin);
        voiceTitles.put("cuijie", "翠姐-东北话女声");voiceIcons.put("cuijie", R.drawable.ruoxi);
        voiceTitles.put("xiaoze", "小泽-湖南重口音男声");voiceIcons.put("xiaoze", R.drawable.aicheng);
        voiceTitles.put("jiajia", "佳佳-粤语女声");voiceIcons.put("jiajia", R.drawable.sijia);
        voiceTitles.put("taozi", "桃子-粤语女声");voiceIcons.put("taozi", R.drawable.siqi);
        voiceTitles.put("dahu", "大虎-东北话男声");voiceIcons.put("dahu", R.drawable.mashu);
        voiceTitles.put("aikan", "艾侃-天津话男声");voiceIcons.put("aikan", R.drawable.xiaogang);
        voiceTitles.put("tomoka", "智香-日语女声");voiceIcons.put("tomoka", R.drawable.aida);
        voiceTitles.put("tomoya", "智也-日语男声");voiceIcons.put("tomoya", R.drawable.aicheng);
        voiceTitles.put("indah", "Indah-印尼语女声");voiceIcons.put("indah", R.drawable.aijia);
        voiceTitles.put("farah", "Farah-马来语女声");voiceIcons.put("farah", R.drawable.aiqi);
        voiceTitles.put("tala", "Tala-菲律宾语女声");voiceIcons.put("tala", R.drawable.ninger);
        voiceTitles.put("tien", "Tien-越南语女声");voiceIcons.put("tien", R.drawable.ruilin);
        voiceTitles.put("xiaoxian", "小仙-亲切女声");voiceIcons.put("xiaoxian", R.drawable.ruoxi);
        voiceTitles.put("maoxiaomei", "猫小美-活力女声");voiceIcons.put("maoxiaomei", R.drawable.sijia);
        voiceTitles.put("aifei", "艾飞-激昂解说");voiceIcons.put("aifei", R.drawable.xiaogang);
        voiceTitles.put("yaqun", "亚群-卖场广播");voiceIcons.put("yaqun", R.drawable.aicheng);
        voiceTitles.put("qiaowei", "巧薇-卖场广播");voiceIcons.put("qiaowei", R.drawable.siqi);
        voiceTitles.put("ailun", "艾伦-悬疑解说");voiceIcons.put("ailun", R.drawable.aicheng);
        voiceTitles.put("laotie", "老铁-东北老铁");voiceIcons.put("laotie", R.drawable.mashu);
        voiceTitles.put("laomei", "老妹-吆喝女声");voiceIcons.put("laomei", R.drawable.sijia);
        voiceTitles.put("zhifei", "知飞-激昂解说");voiceIcons.put("zhifei", R.drawable.xiaogang);
        voiceTitles.put("zhilun", "知伦-悬疑解说");voiceIcons.put("zhilun", R.drawable.jielidou);

    }

}
