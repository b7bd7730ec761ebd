/*
 * Parses the same XML reply layout as the list parser, but fills one Travel instead of a list.
 * parseTravel creates that Travel up front and threads it through analyzeTravelList,
 * analyzeTravelSubList and analyzeTravel. These helpers share one parser, and each returns on its
 * own closing tag. If several LstTravel elements appear, each writes into the same object, so a
 * later element overwrites fields set by an earlier one. With no matching elements, or with a
 * Result other than 0, the returned Travel keeps whatever its constructor set.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelModelHandle {

	/**
	 * Holds the Result text from the reply, read through getIwebResult after parseTravel. A value
	 * of 0, which is also the default, lets MdlTravel be parsed.
	 */
	private int iwebResult;

	public int getIwebResult() {
		return iwebResult;
	}

	public Travel parseTravel(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		Travel travel = new Travel();

		XmlPullParserFactory factory;

		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTravelNest")) {

				analyzeTravelList(xmlPullParser, travel);
			}

		}

		return travel;
	}

	/**
	 * The listTravel parameter is the single Travel being filled, not a list.
	 */
	private int analyzeTravelList(XmlPullParser parser, Travel listTravel)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// A nonzero Result such as "1" makes the MdlTravel branch below skip, leaving the
				// Travel unfilled.
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlTravel")) {
					parser.next();
					analyzeTravelSubList(parser, listTravel);
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravelNest")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeTravelSubList(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// No new object is made per LstTravel here. Every match fills the caller's Travel, so
			// with two entries the second one's TravelID replaces the first one's.
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTravel")) {
				parser.next();

				analyzeTravel(parser, travel);

			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTravel")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeTravel(XmlPullParser parser, Travel travel)
			throws XmlPullParserException, IOException {
		// After a matched start tag, next() moves to its text event and getText returns the value.
		// Unmatched tags fall through, and only the LstTravel closing tag ends the loop.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				/* 组装查询结果 */
				if (parser.getName().equals("TravelID")) {
					parser.next();
					travel.setTravelID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserID")) {
					parser.next();
					travel.setCreateUserID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("CreateUserNickName")) {
					parser.next();
					travel.setCreatNickName(parser.getText());
				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					travel.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("CreateTime")) {
					parser.next();

					// The CreateTime text is converted to a Date by EncryptUtil.StringToDate
					// before it is stored.
					travel.setCreatTime(EncryptUtil
							.StringToDate(parser.getText()));
				} else if (parser.getName().equals("Content")) {
					parser.next();
					travel.setContent(parser.getText());
				} else if (parser.getName().equals("MapX")) {
					parser.next();
					travel.setMapX(parser.getText());
				} else if (parser.getName().equals("MapY")) {
					parser.next();
					travel.setMapY(parser.getText());
				} else if (parser.getName().equals("TripID")) {
					parser.next();
					travel.setTripID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TripName")) {
					parser.next();
					travel.setTripName(parser.getText());
				} else if (parser.getName().equals("CityName")) {
					parser.next();
					travel.setCityName(parser.getText());
				} else if (parser.getName().equals("Address")) {
					parser.next();
					String strAddress = parser.getText();
					// RexAddress is applied only to non-empty address text; null or empty text
					// passes through unchanged.
					if (strAddress != null && strAddress.length() > 0) {
						strAddress = EncryptUtil.RexAddress(strAddress);
					}
					travel.setAddress(strAddress);
				} else if (parser.getName().equals("SendType")) {
					parser.next();
					travel.setSendType(parser.getText());
				} else if (parser.getName().equals("IfPicture")) {
					parser.next();
					travel.setHasImag(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("PictureUrl")) {
					parser.next();
					travel.setPhotoUrl(parser.getText());
				} else if (parser.getName().equals("Comments")) {
					parser.next();
					travel.setComments(parser.getText());
				} else if (parser.getName().equals("SmallPictureUrl")) {
					parser.next();
					travel.setSmallPhotoUrl(parser.getText());
				} else if (parser.getName().equals("ShareTypeCode")) {
					parser.next();
					travel.setShareType(parser.getText());
				}

			}
			// Returns 0 on the LstTravel closing tag and leaves the parser there, so
			// analyzeTravelSubList checks that same event before advancing. A return of -1 means
			// the document ended first.
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravel")) {
				return 0;
			}
		}

		return -1;
	}

}
