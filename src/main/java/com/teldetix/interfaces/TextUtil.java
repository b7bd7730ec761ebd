package com.teldetix.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * 表情文本工具
 */
public class TextUtil {

	/**
	 * 把表情名(如"[微笑]")变成显示为表情图片的文本，文本内容仍是表情名本身
	 */
	public static CharSequence formatImage(String faceName, Activity activity) {
		if (faceName == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(faceName);
		String name = new TripSite().getFaceMap().get(faceName);
		if (name == null) {
			return spannable;
		}
		int id = activity.getResources().getIdentifier(name, "drawable",
				activity.getPackageName());
		if (id != 0) {
			Drawable drawable = activity.getResources().getDrawable(id);
			int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					0, faceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
