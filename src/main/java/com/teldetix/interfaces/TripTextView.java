package com.teldetix.interfaces;

import java.util.Map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情的文本：文本中的[表情名]替换为表情图片
 */
public class TripTextView extends TextView {

	public TripTextView(Context context) {
		super(context);
	}

	public TripTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TripTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param text 文本，可为null
	 * @param faceMap 表情名(带方括号)到图片名的映射，见TripSite
	 */
	public void setText(String text, Map<String, String> faceMap) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		if (faceMap != null) {
			int size = (int) (getTextSize() * 1.3f);
			int start = text.indexOf('[');
			while (start >= 0) {
				int end = text.indexOf(']', start + 1);
				if (end < 0) {
					break;
				}
				String name = faceMap.get(text.substring(start, end + 1));
				int id = 0;
				if (name != null) {
					id = getResources().getIdentifier(name, "drawable",
							getContext().getPackageName());
				}
				if (id != 0) {
					Drawable drawable = getResources().getDrawable(id);
					drawable.setBounds(0, 0, size, size);
					spannable.setSpan(new ImageSpan(drawable,
							ImageSpan.ALIGN_BOTTOM), start, end + 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					start = text.indexOf('[', end + 1);
				} else {
					// 不是表情，从下一个字符继续找
					start = text.indexOf('[', start + 1);
				}
			}
		}
		super.setText(spannable);
	}
}
