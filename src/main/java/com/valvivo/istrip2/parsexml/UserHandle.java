/*
 * Parses a login response into a LoginInfo holding the Result code and the user's AccountInfo.
 * parseLoginInfo finds LstUserNest and passes its XmlPullParser to analyzezeLoginUser. That method
 * records Result and, while the code is 0, sends each LstUser to analyzezeAccountInfo. Each nested
 * method consumes events up to its own closing tag, so the caller continues from there. Unlike the
 * other two handlers, the Result code lives on the returned LoginInfo rather than on the handler.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.model.LoginInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserHandle {
	/**
	 * A fresh LoginInfo is made on each call, so nothing carries over between parses. If
	 * LstUserNest is missing, the object comes back as the constructor left it.
	 */
	public LoginInfo parseLoginInfo(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		LoginInfo loginInfo = new LoginInfo();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstUserNest")) {
					analyzezeLoginUser(xmlPullParser, loginInfo);
				}
			}
		}
		return loginInfo;
	}

	/**
	 * Returns 0 at </LstUserNest> or -1 at the end of the document; parseLoginInfo does not use
	 * the value. Tags before Result are gated by whatever iResult the new LoginInfo started with.
	 */
	private int analyzezeLoginUser(XmlPullParser parser, LoginInfo logininfo)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					// Result must be a plain integer. Empty or non-numeric text makes parseInt
					// throw NumberFormatException, which propagates out of parseLoginInfo.
					logininfo.setiResult(Integer.parseInt(parser.getText()));
				} else if (logininfo.getiResult() == 0) {
					if (parser.getName().equals("LstUser")) {// 所有子节点
						// Steps over the event right after <LstUser>, such as whitespace, before
						// the account loop starts reading.
						parser.next();
						AccountInfo account = new AccountInfo();
						analyzezeAccountInfo(parser, account);
						// Each LstUser builds a new AccountInfo, so with several entries the last
						// one read is the last passed to setLoginUser.
						logininfo.setLoginUser(account);
					}
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUserNest")) {// 父节点
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Copies known user fields until </LstUser>. Only UserID is parsed to a number; the counts,
	 * IfFriend and IfAttention stay as text, and unknown tags are skipped.
	 */
	private int analyzezeAccountInfo(XmlPullParser parser,
			AccountInfo accountinfo) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UserID")) {
					parser.next();
					accountinfo.setUserId(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("RealName")) {
					parser.next();
					accountinfo.setRealName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					accountinfo.setCityName(parser.getText());
				} else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					accountinfo.setImagPath(parser.getText());
				} else if (parser.getName().equals("NickName")) {
					parser.next();
					accountinfo.setNickName(parser.getText());
				} else if (parser.getName().equals("Sign")) {
					parser.next();
					accountinfo.setSign(parser.getText());
				} else if (parser.getName().equals("Email")) {
					parser.next();
					accountinfo.setEmail(parser.getText());
				} else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					accountinfo.setTravelCount(parser.getText());
				} else if (parser.getName().equals("TripCounts")) {
					parser.next();
					accountinfo.setTripCount(parser.getText());
				} else if (parser.getName().equals("CommentsCounts")) {
					parser.next();
					accountinfo.setCommentsCount(parser.getText());
				} else if (parser.getName().equals("IfFriend")) {
					parser.next();
					accountinfo.setIfFriend(parser.getText());
				} else if (parser.getName().equals("FansCounts")) {
					parser.next();
					accountinfo.setFansCounts(parser.getText());
				} else if (parser.getName().equals("AttentionCounts")) {
					parser.next();
					accountinfo.setAttentionCounts(parser.getText());
				} else if (parser.getName().equals("FavoriteTripCounts")) {
					parser.next();
					accountinfo.setFavoriteTripCounts(parser.getText());
				} else if (parser.getName().equals("FavoriteTravelCounts")) {
					parser.next();
					accountinfo.setFavoriteTravelCounts(parser.getText());
				} else if (parser.getName().equals("IfAttention")) {
					parser.next();
					accountinfo.setIfAttention(parser.getText());
				} else if (parser.getName().equals("Sex")) {
					parser.next();
					accountinfo.setSex(parser.getText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUser")) {
					return 0;
				}
			}
		}
		return -1;
	}
}
