/*
 * Turns an XML reply string into a list of Travel records by walking nested elements with an
 * XmlPullParser. parseTravel finds each LstTravelNest element and passes the parser to
 * analyzeTravelList. That method reads Result and, when it is 0, passes MdlTravel to
 * analyzeTravelSubList, which builds one Travel per LstTravel and fills it in analyzeTravel. All
 * helpers consume events from the same parser and each returns on its own closing tag, so the
 * caller resumes right after it. The Result value stays in iwebResult, and callers read it through
 * getIwebResult after parsing.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.Travel;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelHandle {

	/**
	 * Starts at 0, so MdlTravel is read even when no Result element comes before it.
	 */
	private int iwebResult;

	public int getIwebResult() {
		return iwebResult;
	}

	public ArrayList<Travel> parseTravel(String msg)
			throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		ArrayList<Travel> travelList = new ArrayList<Travel>();

		XmlPullParserFactory factory;

		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		// Each LstTravelNest found is parsed in full before this loop moves on, because the helper
		// returns on that element's closing tag.
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTravelNest")) {

				analyzeTravelList(xmlPullParser, travelList);
			}

		}
		
		return travelList;
	}

	private int analyzeTravelList(XmlPullParser parser,
			ArrayList<Travel> listTravel) throws XmlPullParserException,
			IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Result must come before MdlTravel. With text "0" the MdlTravel block is parsed;
				// with "1" it is skipped and the list stays empty. Non-numeric text makes
				// Integer.parseInt throw NumberFormatException.
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlTravel")) {
					parser.next();
					analyzeTravelSubList(parser, listTravel);
				}
			}

			// The return values 0 (closing tag reached) and -1 (document ended first) are not used
			// by parseTravel.
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravelNest")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeTravelSubList(XmlPullParser parser,
			ArrayList<Travel> listTravel) throws XmlPullParserException,
			IOException {

		// Each LstTravel start tag yields one new Travel, which is added to the list after
		// analyzeTravel returns on its closing tag. The MdlTravel closing tag ends the block.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTravel")) {
				parser.next();
				Travel travel = new Travel();
				analyzeTravel(parser, travel);

				listTravel.add(travel);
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
		// Each known child tag is followed by next(), so getText reads the text event inside that
		// tag. Unknown tags are ignored, and Long.parseLong throws NumberFormatException for
		// non-numeric IDs.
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
					// The check skips RexAddress when there is no address text, so that text is
					// stored as it is.
					if (strAddress != null && strAddress.length() > 0) {
						strAddress = EncryptUtil.RexAddress(strAddress);
					}
					travel.setAddress(strAddress);
				} else if (parser.getName().equals("SendType")) {
					parser.next();
					travel.setSendType(parser.getText());
				} else if (parser.getName().equals("IfPicture")) {
					parser.next();
					// Boolean.parseBoolean gives true only for "true" in any letter case, and
					// false for anything else.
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
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTravel")) {
				return 0;
			}
		}

		return -1;
	}

}
