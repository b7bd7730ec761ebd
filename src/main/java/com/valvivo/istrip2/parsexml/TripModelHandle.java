/*
 * Turns an XML response string into a Trip with its list of TripPlan entries, using one
 * XmlPullParser shared by a chain of nested methods. parseTrip finds LstTripAddPlanNest and hands
 * the parser to analyzeTripModel. That method reads Result and sends MdlTrip to analyzeTrip and
 * MdlTripPlan to analyzePlanList, which calls analyzeTripPlan for each LstTripPlan. Each method
 * advances the same parser up to its own closing tag, so the caller resumes just after that
 * element. The Result code stays in iwebResult for reading after parsing.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.model.TripPlan;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripModelHandle {
	/**
	 * Starts at 0, so data elements before any Result are parsed. It keeps the last Result across
	 * parseTrip calls on the same instance, so a nonzero code from an earlier response makes a
	 * later one skip MdlTrip and MdlTripPlan until its own Result is read.
	 */
	private int iwebResult;

	public int getIwebResult() {
		return iwebResult;
	}

	/**
	 * Returns a new Trip even when no LstTripAddPlanNest is found. Several such elements would all
	 * fill this same Trip.
	 */
	public Trip parseTrip(String msg) throws XmlPullParserException, IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		Trip trip = new Trip();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");

		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals("LstTripAddPlanNest")) {
					analyzeTripModel(xmlPullParser, trip);
				}
			}
		}
		return trip;
	}

	/**
	 * Returns 0 at </LstTripAddPlanNest> and -1 if the document ends first; parseTrip ignores the
	 * value, and unrecognized tags are stepped over.
	 */
	private int analyzeTripModel(XmlPullParser parser, Trip trip)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Result")) {
					// Moves from the start tag to its text. An empty element leaves the parser on
					// the end tag instead, and parseInt then throws NumberFormatException, which
					// propagates out of parseTrip.
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0) {
					if (parser.getName().equals("MdlTrip")) {
						// This next() steps over the single event right after <MdlTrip>, such as
						// whitespace between tags, so analyzeTrip's loop starts from the event
						// after it.
						parser.next();
						analyzeTrip(parser, trip);
					} else if (parser.getName().equals("MdlTripPlan")) {
						parser.next();
						// Plans are appended to the list the Trip already holds, so plans from
						// several MdlTripPlan elements accumulate.
						analyzePlanList(parser, trip.getListPlan());
					}
				}
			}
			// This check also sees the end tag a nested call stopped on, such as </MdlTrip>, which
			// does not match, so the loop goes on.
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstTripAddPlanNest")) {
					return 0;
				}
			}
		}
		return -1;
	}

	private int analyzePlanList(XmlPullParser parser, List<TripPlan> lstPlan)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("LstTripPlan")) {
					parser.next();
					TripPlan plan = new TripPlan();
					analyzeTripPlan(parser, plan);
					// The plan is added after analyzeTripPlan returns, whether it stopped at
					// </LstTripPlan> or at the end of the document.
					lstPlan.add(plan);
				}
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("MdlTripPlan")) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * PLANTIME and CREATETIME stay raw text here, unlike on Trip. Only the two OIDs are parsed as
	 * long, so non-numeric text throws NumberFormatException.
	 */
	private int analyzeTripPlan(XmlPullParser parser, TripPlan tripPlan)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("PLANOID")) {
					parser.next();
					tripPlan.setPlanOid(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TRIPOID")) {
					parser.next();
					tripPlan.setTripOid(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TRIPNAME")) {
					parser.next();
					tripPlan.setTripName(parser.getText());
				} else if (parser.getName().equals("CONTENT")) {
					parser.next();
					tripPlan.setContent(parser.getText());
				} else if (parser.getName().equals("PLANTIME")) {
					parser.next();
					tripPlan.setPlanTime(parser.getText());
				} else if (parser.getName().equals("CITYNAME")) {
					parser.next();
					tripPlan.setCityName(parser.getText());
				} else if (parser.getName().equals("PLANTYPENAME")) {
					parser.next();
					tripPlan.setPlanTypeName(parser.getText());
				} else if (parser.getName().equals("TRANSPORTNAME")) {
					parser.next();
					tripPlan.setTransportname(parser.getText());
				} else if (parser.getName().equals("NICKNAME")) {
					parser.next();
					tripPlan.setNickName(parser.getText());
				} else if (parser.getName().equals("CREATETIME")) {
					parser.next();
					tripPlan.setCreateTime(parser.getText());
				} 
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("LstTripPlan")) {
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Fills trip from the leaf elements of MdlTrip until </MdlTrip>; a repeated tag overwrites the
	 * earlier value.
	 */
	private int analyzeTrip(XmlPullParser parser, Trip trip)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("OID")) {
					parser.next();
					trip.setTripOID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TITLE")) {
					parser.next();
					trip.setTripName(parser.getText());
				} else if (parser.getName().equals("PICTUREURL1")) {
					parser.next();
					trip.setUrl1(parser.getText());
				} else if (parser.getName().equals("PICTUREURL2")) {
					parser.next();
					trip.setUrl2(parser.getText());
				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					trip.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("STARTIME")) {
					parser.next();
					trip.setStrStartTime(parser.getText());
					// The raw string is stored first, and the Date is then built from that stored
					// string by EncryptUtil.StringToDateForTrip.
					Date startDate = EncryptUtil.StringToDateForTrip(trip.getStrStartTime());
					trip.setStartTime(startDate);
				} else if (parser.getName().equals("ENDTIME")) {
					parser.next();
					trip.setStrEndTime(parser.getText());
					Date endDate = EncryptUtil.StringToDateForTrip(trip.getStrEndTime());
					trip.setEndTime(endDate);
				} else if (parser.getName().equals("DEPARTURE")) {
					parser.next();
					trip.setDeparture(parser.getText());
				} else if (parser.getName().equals("DESTINATION")) {
					parser.next();
					trip.setDestination(parser.getText());
				} else if (parser.getName().equals("SHARETYPECODE")) {
					parser.next();
					trip.setShareType(parser.getText());
				} else if (parser.getName().equals("SENDTYPECODE")) {
					parser.next();
					trip.setSendType(parser.getText());
				} else if (parser.getName().equals("CREATEUSER")) {
					parser.next();
					trip.setCreatUserID(parser.getText());
				} else if (parser.getName().equals("USERNICKNAME")) {
					parser.next();
					trip.setUserNickName(parser.getText());
				} else if (parser.getName().equals("CREATETIME")) {
					parser.next();
					String strCreateTime = parser.getText();
					// CREATETIME goes through EncryptUtil.StringToDate instead, and only the Date
					// is kept.
					Date createTime = EncryptUtil.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
				} else if (parser.getName().equals("COMMENTS")) {
					parser.next();
					trip.setComments(parser.getText());
				} else if (parser.getName().equals("TRAVELCOUNT")) {
					parser.next();
					trip.setTravelCounts(parser.getText());
				} else if (parser.getName().equals("PLANCOUNT")) {
					parser.next();
					trip.setPlanCounts(parser.getText());
				} else if (parser.getName().equals("ISDEFAULT")) {
					parser.next();
					// parseBoolean gives true only for "true" in any letter case; "1" or "yes"
					// give false.
					trip.setDefault(Boolean.parseBoolean(parser.getText()));
				} 
			}
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				if (parser.getName().equals("MdlTrip")) {
					return 0;
				}
			}
		}
		return -1;
	}
}
