/*
 * Parses a user-profile response into one AccountInfo and keeps the Result code in the handler.
 * parseFriend finds LstUserNest and passes a single XmlPullParser to analyzeFriendResult. That
 * method reads Result and, while it is 0, hands each LstUser to analyzeFriend. Each method reads
 * up to its own closing tag and returns, so the caller continues from there. The code can be read
 * from getIwebResult once parseFriend returns.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.AccountInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserModelHandle {

	/**
	 * Starts at 0 and keeps the last Result across parseFriend calls on the same instance. A
	 * nonzero code from an earlier response makes a later one skip LstUser until its own Result is
	 * read.
	 */
	private int iwebResult;

	public int getIwebResult() {
		return iwebResult;
	}

	public AccountInfo parseFriend(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		// Every LstUser entry writes into this one object, so later values overwrite earlier ones.
		AccountInfo friend = new AccountInfo();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstUserNest")) {
					analyzeFriendResult(xmlPullParser, friend);
				}
			}
		}
		return friend;
	}

	private int analyzeFriendResult(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0) {
					{
						if (parser.getName().equals("LstUser")) {// 所有子节点
							// Steps over the event right after <LstUser> before analyzeFriend
							// starts its own loop.
							parser.next();
							analyzeFriend(parser, friend);
						}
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
	 * Fills the account fields until </LstUser>. UserID is parsed as long, the counts stay as
	 * text, and unmatched tags such as FansCounts are skipped.
	 */
	private int analyzeFriend(XmlPullParser parser, AccountInfo friend)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("UserID")) {
					parser.next();
					friend.setUserId(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("RealName")) {
					parser.next();
					friend.setRealName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					friend.setCityName(parser.getText());
				} else if (parser.getName().equals("UserImgPath")) {
					parser.next();
					friend.setImagPath(parser.getText());
				} else if (parser.getName().equals("NickName")) {
					parser.next();
					friend.setNickName(parser.getText());
				} else if (parser.getName().equals("Sign")) {
					parser.next();
					friend.setSign(parser.getText());
				} else if (parser.getName().equals("Email")) {
					parser.next();
					friend.setEmail(parser.getText());
				} else if (parser.getName().equals("TravelCounts")) {
					parser.next();
					friend.setTravelCount(parser.getText());
				} else if (parser.getName().equals("TripCounts")) {
					parser.next();
					friend.setTripCount(parser.getText());
				} else if (parser.getName().equals("CommentsCounts")) {
					parser.next();
					friend.setCommentsCount(parser.getText());
				} else if (parser.getName().equals("IfFriend")) {
					parser.next();
					// IfFriend is read as an integer where 0 means friend: "0" sets true, "1" or
					// "2" set false, and non-numeric text throws NumberFormatException.
					int friendFlag = Integer.valueOf(parser.getText());
					if (friendFlag == 0) {
						friend.setFriend(true);
					} else {
						friend.setFriend(false);
					}
				} else if (parser.getName().equals("Sex")) {
					parser.next();
					friend.setSex(parser.getText());
				} else if (parser.getName().equals("FriendsCounts")) {
					parser.next();
					friend.setFriendCount(parser.getText());
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstUser")) {// 父节点
					return 0;
				}
			}
		}
		return -1;
	}
}
