/*
 * Holds a fixed table of bracketed face tokens and maps each token to a face identifier. faceNames
 * lists the tokens in order. The constructor fills faceMap so that each token's position in
 * faceNames matches its identifier number. getFaceMap returns the map itself rather than a copy,
 * so callers see and can change this instance's entries.
 */
package com.teldetix.interfaces;

import java.util.HashMap;
import java.util.Map;

public class TripSite {
    /**
     * 46 tokens; position i corresponds to identifier "face" + (223 + i) in faceMap, so adding or
     * reordering an entry here needs the matching put in initFaceMap.
     */
    public static String[] faceNames={"[无辜]","[鼓掌]","[压力]","[发怒]",
									   "[色]","[哈欠]","[大晕]","[困]",
									   "[囧]","[微笑]","[呲牙]","[憨笑]",
                                      "[飞吻]","[小晕]","[流泪]","[饥饿]",
									   "[抓狂]","[受伤]","[可爱]","[发烧]",
									   "[流汗]","[害羞]","[睡]","[财迷]",
									   "[偷笑]","[酷]","[衰]","[惊讶]",
									   "[闭嘴]","[鄙视]","[抠鼻]","[拜拜]",
									   "[得意]","[难过]","[思考]","[恶心]",
									   "[亲亲]","[咒骂]","[拜年]","[糗了]",
									   "[右哼]","[左哼]","[嘘]","[委屈]",
									   "[大吐]","[可怜]"};

	/**
	 * Filled by the constructor, once per instance; each TripSite gets its own map.
	 */
	protected Map<String, String> faceMap = new HashMap<String, String>();
	public TripSite(){
		this.initFaceMap();//初始化表情映射
	}
	public Map<String, String> getFaceMap() {
		return faceMap;
	}
	/**
	 * 初始化表情名称到表情图片名的映射
	 * */
	private void initFaceMap() {
		// Example: [微笑] is at index 9 in faceNames and maps to face232, which is 223 + 9; the last
		// token, [可怜] at index 45, maps to face268.
		faceMap.put("[无辜]", "face223");
        faceMap.put("[鼓掌]", "face224");
        faceMap.put("[压力]", "face225");
        faceMap.put("[发怒]", "face226");
        faceMap.put("[色]", "face227");
        faceMap.put("[哈欠]", "face228");
        faceMap.put("[大晕]", "face229");
        faceMap.put("[困]", "face230");
        faceMap.put("[囧]", "face231");
        faceMap.put("[微笑]", "face232");
        faceMap.put("[呲牙]", "face233");
        faceMap.put("[憨笑]", "face234");
        faceMap.put("[飞吻]", "face235");
        faceMap.put("[小晕]", "face236");
        faceMap.put("[流泪]", "face237");
        faceMap.put("[饥饿]", "face238");
        faceMap.put("[抓狂]", "face239");
        faceMap.put("[受伤]", "face240");
        faceMap.put("[可爱]", "face241");
        faceMap.put("[发烧]", "face242");
        faceMap.put("[流汗]", "face243");
        faceMap.put("[害羞]", "face244");
        faceMap.put("[睡]", "face245");
        faceMap.put("[财迷]", "face246");
        faceMap.put("[偷笑]", "face247");
        faceMap.put("[酷]", "face248");
        faceMap.put("[衰]", "face249");
        faceMap.put("[惊讶]", "face250");
        faceMap.put("[闭嘴]", "face251");
        faceMap.put("[鄙视]", "face252");
        faceMap.put("[抠鼻]", "face253");
        faceMap.put("[拜拜]", "face254");
        faceMap.put("[得意]", "face255");
        faceMap.put("[难过]", "face256");
        faceMap.put("[思考]", "face257");
        faceMap.put("[恶心]", "face258");
        faceMap.put("[亲亲]", "face259");
        faceMap.put("[咒骂]", "face260");
        faceMap.put("[拜年]", "face261");
        faceMap.put("[糗了]", "face262");
        faceMap.put("[右哼]", "face263");
        faceMap.put("[左哼]", "face264");
        faceMap.put("[嘘]", "face265");
        faceMap.put("[委屈]", "face266");
        faceMap.put("[大吐]", "face267");
        faceMap.put("[可怜]", "face268");
	}

}
