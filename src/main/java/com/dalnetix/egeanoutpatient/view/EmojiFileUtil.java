/*
 * Supplies the chat emoji list as strings made of a file name, a comma and a bracketed label.
 * getEmojiFiles returns a built-in list of 89 entries and falls back to the asset file "emoji"
 * through getEmojiFile only if building that list throws. getEmojiFile returns one entry per line
 * of the asset, or null when it cannot be read.
 */
package com.dalnetix.egeanoutpatient.view;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 获得Emoji图标、表情
 * 
 *
 */
public class EmojiFileUtil {

	/**
	 * 得到 Emoji chat
	 * 
	 * @param c
	 * @return
	 */
	public static List<String>  getEmojiFiles(Context c) {
		List<String> icons;
		try {
			// Each entry joins a png name and its bracketed tag with a comma, e.g.
			// "emoji_3.png,[囧]", so splitting at the first comma gives the file and the tag.
			icons = new ArrayList<>();
			icons.add("emoji_1.png,[可爱]");
			icons.add("emoji_2.png,[笑脸]");
			icons.add("emoji_3.png,[囧]");
			icons.add("emoji_4.png,[生气]");
			icons.add("emoji_5.png,[鬼脸]");
			icons.add("emoji_6.png,[花心]");
			icons.add("emoji_7.png,[害怕]");
			icons.add("emoji_8.png,[我汗]");
			icons.add("emoji_9.png,[尴尬]");
			icons.add("emoji_10.png,[哼哼]");
			// File numbers skip here and in later runs, so list position differs from the number
			// in the name: index 10 holds emoji_12.png.
			icons.add("emoji_12.png,[呲牙]");
			icons.add("emoji_13.png,[媚眼]");
			icons.add("emoji_14.png,[累]");
			icons.add("emoji_15.png,[苦逼]");
			icons.add("emoji_16.png,[瞌睡]");
			icons.add("emoji_17.png,[哎呀]");
			icons.add("emoji_18.png,[刺瞎]");
			icons.add("emoji_19.png,[哭]");
			icons.add("emoji_20.png,[激动]");
			icons.add("emoji_21.png,[难过]");
			icons.add("emoji_22.png,[害羞]");
			icons.add("emoji_23.png,[高兴]");
			icons.add("emoji_24.png,[愤怒]");
			icons.add("emoji_25.png,[亲]");
			icons.add("emoji_26.png,[飞吻]");
			icons.add("emoji_27.png,[得意]");
			icons.add("emoji_28.png,[惊恐]");
			icons.add("emoji_29.png,[口罩]");
			icons.add("emoji_30.png,[惊讶]");
			icons.add("emoji_31.png,[委屈]");
			icons.add("emoji_32.png,[生病]");
			icons.add("emoji_33.png,[红心]");
			icons.add("emoji_34.png,[心碎]");
			icons.add("emoji_35.png,[玫瑰]");
			icons.add("emoji_36.png,[花]");
			icons.add("emoji_37.png,[外星人]");
			icons.add("emoji_51.png,[男孩]");
			icons.add("emoji_52.png,[女孩]");
			icons.add("emoji_53.png,[嘴唇]");
			icons.add("emoji_54.png,[爸爸]");
			icons.add("emoji_55.png,[妈妈]");
			icons.add("emoji_56.png,[衣服]");
			icons.add("emoji_57.png,[皮鞋]");
			icons.add("emoji_58.png,[照相]");
			icons.add("emoji_63.png,[滑雪]");
			icons.add("emoji_64.png,[高尔夫]");
			icons.add("emoji_65.png,[网球]");
			icons.add("emoji_66.png,[棒球]");
			icons.add("emoji_67.png,[冲浪]");
			icons.add("emoji_68.png,[足球]");
			icons.add("emoji_69.png,[小鱼]");
			icons.add("emoji_179.png,[顶]");
			icons.add("emoji_180.png,[写字]");
			icons.add("emoji_181.png,[衬衫]");
			icons.add("emoji_183.png,[郁金香]");
			icons.add("emoji_184.png,[向日葵]");
			icons.add("emoji_186.png,[椰树]");
			icons.add("emoji_187.png,[仙人掌]");
			icons.add("emoji_188.png,[气球]");
			icons.add("emoji_189.png,[炸弹]");
			icons.add("emoji_190.png,[喝彩]");
			icons.add("emoji_192.png,[蝴蝶结]");
			icons.add("emoji_194.png,[铃声]");
			icons.add("emoji_195.png,[女帽]");
			icons.add("emoji_196.png,[裙子]");
			icons.add("emoji_197.png,[理发店]");
			icons.add("emoji_198.png,[和服]");
			icons.add("emoji_199.png,[比基尼]");
			icons.add("emoji_200.png,[拎包]");
			icons.add("emoji_201.png,[拍摄]");
			icons.add("emoji_202.png,[铃铛]");
			icons.add("emoji_203.png,[音乐]");
			icons.add("emoji_204.png,[心星]");
			icons.add("emoji_205.png,[粉心]");
			icons.add("emoji_206.png,[丘比特]");
			icons.add("emoji_207.png,[吹气]");
			icons.add("emoji_208.png,[口水]");
			icons.add("emoji_211.png,[绿茶]");
			icons.add("emoji_212.png,[面包]");
			icons.add("emoji_213.png,[面条]");
			icons.add("emoji_214.png,[咖喱饭]");
			icons.add("emoji_215.png,[饭团]");
			icons.add("emoji_216.png,[麻辣烫]");
			icons.add("emoji_217.png,[寿司]");
			icons.add("emoji_218.png,[苹果]");
			icons.add("emoji_219.png,[橙子]");
			icons.add("emoji_220.png,[草莓]");
			icons.add("emoji_221.png,[西瓜]");
			// The last entry, at index 88.
			icons.add("emoji_222.png,[柿子]");
		} catch (Exception e) {
			e.printStackTrace();
			// The asset fallback runs only when filling the built-in list throws, and its result
			// replaces the list entirely.
			icons = getEmojiFile(c);
			// An empty asset result is turned into null, so callers get either a non-empty list or
			// null.
			if(icons == null || icons.size() == 0){
				icons = null;
			}
		}
		return icons;
	}
	/**
	 * 从assets中的emoji文件按行读取表情
	 *
	 * @param c
	 * @return
	 */
	public static List<String> getEmojiFile(Context c) {
		List<String> icons ;
		try {
			icons = new ArrayList<>();
			// A missing asset makes open throw IOException, which ends in a null result below.
			InputStream in = c.getResources().getAssets().open("emoji");
			// Try-with-resources closes the reader, and the wrapped asset stream with it, even if
			// readLine throws; lines are decoded as UTF-8.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
				String str;
				while ((str = br.readLine()) != null) {
					// Each line becomes one entry exactly as read, blank lines included, with no
					// check of the file,tag format.
					icons.add(str);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any read failure discards the lines already collected, so a partial read also yields
			// null.
			icons = null;
		}
		return icons;
	}

}
